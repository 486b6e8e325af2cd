/*
 * Lets a floating view be dragged with the finger inside a vertical band of the screen and reports
 * single taps through a callback. attachDragListener installs one touch listener on the content
 * view. Each event first goes to a GestureDetector whose listener claims only single-tap-up; other
 * events record the down point or move the view. The last raw coordinates are kept in instance
 * fields, so one helper serves one view at a time. resetTranslation clears translation offsets and
 * does nothing for null.
 */
package app.util;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class DragTouchHelper {

    public static void resetTranslation(View view) {
        if (view != null) {
            view.setTranslationX(0f);
            view.setTranslationY(0f);
        }
    }


    public interface TapCallback {
        void onTap();
    }

    private float downX;
    private float downY;
    private GestureDetector gestureDetector;

    public void attachDragListener(Context context, View contentView, View bottomButton, View topLayout, TapCallback callback) {
        gestureDetector = new GestureDetector(context, new TapListener());

        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A recognised tap is consumed here, and the drag code below does not see that
                // event.
                if (gestureDetector.onTouchEvent(event)) {
                    if (callback != null) {
                        callback.onTap();
                    }
                    return true;
                }

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    downX = event.getRawX();
                    downY = event.getRawY();
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // Moves of 20 pixels or less on both axes count as jitter. The reference point
                    // stays put, so small moves add up until one passes the threshold.
                    if (Math.abs(downX - event.getRawX()) > 20 || Math.abs(downY - event.getRawY()) > 20) {

                        float newX = contentView.getX() + event.getRawX() - downX;
                        float newY = contentView.getY() + event.getRawY() - downY;
                        // The clamps keep a 1-pixel margin from the left and right screen edges;
                        // with a 1080-pixel screen and a 200-pixel view, x stays between 1 and
                        // 879.
                        if (newX < 1) {
                            newX = 1;
                        }
                        if (newX > AppUtils.getScreenWidth(context) - contentView.getWidth() - 1) {
                            newX = AppUtils.getScreenWidth(context) - contentView.getWidth() - 1;
                        }
                        // The view's bottom may not pass the top of bottomButton, and its top may
                        // not rise above topLayout's height. The top check runs last, so it wins
                        // when the band is smaller than the view.
                        if (newY > (bottomButton.getTop() - contentView.getHeight())) {
                            newY = (bottomButton.getTop() - contentView.getHeight());
                        }
                        if (newY < topLayout.getHeight()) {
                            newY = topLayout.getHeight();
                        }
                        contentView.setX(newX);
                        contentView.setY(newY);
                        // Moving the reference to the current point makes each step relative to
                        // the last applied position.
                        downX = event.getRawX();
                        downY = event.getRawY();
                    }
                }

                // Returning false leaves the event unconsumed for the view's own handling.
                return false;
            }
        });
    }

    private class TapListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return true;
        }
    }
}
