/*
 * RecyclerView asks for each child's offsets during layout. The offsets come only from the adapter
 * position and the column count, so no per-item state is kept.
 */
package unnamed;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Even gaps of spacing pixels around and between the cells of a grid with spanCount columns.
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int spanCount;
    private final int spacing;

    public SpacingItemDecoration(int spanCount, int spacing) {
        this.spanCount = spanCount;
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A child that has no adapter position (-1, as while it is being removed) gets no offsets
        // set here.
        if (position < 0) {
            return;
        }
        int column = position % spanCount;
        // Example with spanCount 3 and spacing 30: column 0 gets 30 and 10, column 1 gets 20 and
        // 20, column 2 gets 10 and 30. Every gap between cells is therefore 10+20 or 20+10, which
        // is 30, the same as the outer edges; when spacing is not divisible by spanCount, integer
        // division can shift a pixel.
        outRect.left = spacing - column * spacing / spanCount;
        outRect.right = (column + 1) * spacing / spanCount;
        // Only the first row gets a top gap, and every row gets a bottom one, so each gap between
        // rows is counted once.
        if (position < spanCount) {
            outRect.top = spacing;
        }
        outRect.bottom = spacing;
    }
}
