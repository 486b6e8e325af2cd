/*
 * Holds one mutable delay in seconds. It starts at zero, and the setter accepts any long value.
 */
package app.backoff;

/**
 * The retry delay of one download path, in seconds.
 */
public class BackoffState {
    private long delay;

    public long getDelay() {
        return delay;
    }

    public void setDelay(long delay) {
        this.delay = delay;
    }
}
