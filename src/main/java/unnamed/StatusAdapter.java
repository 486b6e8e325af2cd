/*
 * Binds each StatusItem to a thumbnail cell and routes taps either to a preview screen or to
 * selection toggling, depending on the shared selectionMode flag. Selection lives in the items
 * themselves, so a recycled cell always redraws its check box from its item. The adapter tells the
 * owning StatusSaverActivity when selection starts and whenever it changes. Nothing in this class
 * sets selectionMode back to false.
 */
package unnamed;

import android.content.Intent;
import android.support.design.statussaver.R;
import android.support.design.statussaver.activity.StatusImagePreActivity;
import android.support.design.statussaver.activity.StatusSaverActivity;
import android.support.design.statussaver.activity.StatusVideoPreActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.image.ImageLoader;

/**
 * The status grid. A tap opens the preview of the status (video or image); a long press starts the selection
 * mode, in which a tap selects or unselects a status for a bulk save.
 */
public class StatusAdapter extends RecyclerView.Adapter<StatusAdapter.Holder> {
    private final StatusSaverActivity activity;
    private final List<StatusItem> statuses;
    /**
     * Public so the activity can read and change it. After a change the grid must be rebound, for
     * example with notifyDataSetChanged, because check box visibility is only set during binding.
     */
    public boolean selectionMode;

    public StatusAdapter(StatusSaverActivity activity, List<StatusItem> statuses) {
        this.activity = activity;
        this.statuses = statuses;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(activity).inflate(R.layout.status_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        final StatusItem item = statuses.get(position);
        ImageLoader.with(activity).load(item.getPath()).centerCrop().into(holder.thumb);
        // The play badge and the choice of preview screen both follow the file extension through
        // StatusScanner.isVideo.
        holder.play.setVisibility(StatusScanner.isVideo(item.getFileName()) ? View.VISIBLE : View.GONE);
        holder.check.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
        holder.check.setChecked(item.isSelected());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectionMode) {
                    item.setSelected(!item.isSelected());
                    // The position is read at click time because the item may have moved since
                    // this cell was bound.
                    notifyItemChanged(holder.getAdapterPosition());
                    activity.onStatusSelectionChanged();
                } else {
                    Class<?> preview = StatusScanner.isVideo(item.getFileName())
                            ? StatusVideoPreActivity.class : StatusImagePreActivity.class;
                    Intent intent = new Intent(activity, preview);
                    // StatusItem is Serializable through StatusRecord, so the preview receives a
                    // serialized value that includes the selected flag.
                    intent.putExtra("record", item);
                    activity.startActivity(intent);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (selectionMode) {
                    // Returning false while already selecting leaves the long press unconsumed, so
                    // Android treats it as an ordinary tap, and the tap toggles this item.
                    return false;
                }
                // The pressed item becomes the first selection. The whole grid is rebound because
                // every cell must now show its check box.
                selectionMode = true;
                item.setSelected(true);
                notifyDataSetChanged();
                activity.enterSelectionMode();
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return statuses.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView thumb;
        final ImageView play;
        final CheckBox check;

        Holder(View view) {
            super(view);
            thumb = (ImageView) view.findViewById(R.id.status_thumb);
            play = (ImageView) view.findViewById(R.id.status_play);
            check = (CheckBox) view.findViewById(R.id.status_check);
        }
    }
}
