/* Stand-in for the ad library's show listener. */
package app.display;

public class AdShowListener {
    public interface Callback {
        void onResult(boolean success);
    }
}
