/* Stand-in for the analytics SDK's batch sender: it keeps the callback; there is nothing to send here. */
package batch;

public class BatchSender {
    private static BatchCallback callback;

    public static void setCallback(BatchCallback cb) {
        callback = cb;
    }

    public interface BatchCallback {
        boolean isEnabled();
    }
}
