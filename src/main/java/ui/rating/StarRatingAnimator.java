/*
 * Animates a row of star views. start() checks the stars one at a time, 160 ms apart, through
 * delayed handler messages. After the last star it can clear them all and swing the last star back
 * and forth. setProgress cancels pending steps, ends any swing, marks the animator busy and sets
 * the stars statically up to the chosen index. Once a progress has been set, start() does nothing.
 */
package ui.rating;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.os.Handler;
import android.os.Message;

import androidx.appcompat.widget.StarCheckView;

import java.util.List;

public class StarRatingAnimator {
    private List<StarCheckView> stars;
    private ObjectAnimator rotator;

    // Each message checks the star at arg1 and schedules the next one up to arg2.
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                boolean repeats = (Boolean) msg.obj;
                animateStarsFrom(msg.arg1, msg.arg2, repeats);
            }
        }
    };
    /**
     * -1 means no progress has been chosen yet; start() runs only while it is negative.
     */
    private int position = -1;
    /**
     * Set by setProgress so a swing that is queued to start at the end of the last star's
     * animation is skipped.
     */
    private boolean busy = false;

    public StarRatingAnimator(List<StarCheckView> stars) {
        this.stars = stars;
    }

    private void clearStars() {
        if (stars == null) {
            return;
        }
        for (StarCheckView star : stars) {
            if (star != null) {
                star.setCheck(false);
            }
        }
    }

    // Once the last star finishes, unchecks all stars and wiggles the last one.
    private void animateLastStar(final boolean repeats) {
        // This only registers a listener on the last star; the clear and swing happen when that
        // star's animation ends.
        if (stars == null || stars.size() <= 0) {
            return;
        }
        final StarCheckView last = stars.get(stars.size() - 1);
        if (last == null) {
            return;
        }
        last.setOnAnimationEnd(new StarCheckView.e_2() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (repeats && !busy) {
                    clearStars();
                    rotator = ObjectAnimator.ofFloat(last, "rotation", new float[]{20f,
                            -20f, 20f, -20f, 0f});
                    rotator.setDuration(2000);
                    rotator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            rotator = null;
                        }
                    });
                    rotator.start();
                }
            }
        });
    }

    private void animateStarsFrom(int offset, int last, boolean repeats) {
        // Any out-of-range or finished step ends the chain. For 5 stars, offsets 0 to 4 are
        // checked at 0, 160, 320, 480 and 640 ms, and at 800 ms offset 5 is past last, so the
        // chain moves to animateLastStar.
        if (last < offset || stars == null || stars.size() <= offset || offset < 0) {
            animateLastStar(repeats);
            return;
        }
        StarCheckView star = stars.get(offset);
        if (star == null) {
            animateLastStar(repeats);
            return;
        }
        star.setPosition(offset);
        star.g(true, true);
        Message msg = new Message();
        msg.what = 1;
        msg.arg1 = offset + 1;
        msg.arg2 = last;
        msg.obj = repeats;
        handler.sendMessageDelayed(msg, 160);
    }

    public boolean setProgress(int progress) {
        // Repeating the same progress returns false and changes nothing.
        if (position == progress) {
            return false;
        }
        position = progress;
        handler.removeMessages(1);
        busy = true;
        if (rotator != null) {
            rotator.end();
        }
        for (int i = 0; i < stars.size(); i++) {
            // Stars 0 through progress are checked, so progress 2 checks three stars and unchecks
            // the rest.
            stars.get(i).g(i <= progress, false);
        }
        return true;
    }

    public void start() {
        // Skipped once setProgress has stored an index, so a user's choice is never overwritten by
        // the intro animation.
        if (stars != null && position < 0) {
            busy = false;
            clearStars();
            animateStarsFrom(0, stars.size() - 1, true);
        }
    }

    public interface Marker {

    }
}
