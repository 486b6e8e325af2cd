package app.check;

/**
 * Time source as epoch milliseconds, so callers can substitute the clock.
 */
public interface Clock {

    long now();

    /**
     * Clock implementation backed by {@link java.lang.System#currentTimeMillis()}.
     *
     */
    class SystemClock implements Clock {
        @Override
        public long now() {
            return System.currentTimeMillis();
        }
    }
}
