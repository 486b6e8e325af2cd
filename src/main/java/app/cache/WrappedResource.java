/*
 * Holds a non-null value as a k_2: get returns it, a always reports 1, and b does nothing, so the
 * value is never released here.
 */
package app.cache;

import u2.k_2;

public class WrappedResource<T> implements k_2<T> {
    protected final T data;

    /**
     * Null is rejected at construction, so get never returns null.
     */
    public WrappedResource(T data) {
        if (data == null) {
            throw new NullPointerException("Data must not be null");
        }
        this.data = data;
    }

    @Override
    public final int a() {
        return 1;
    }

    @Override
    public void b() {

    }

    @Override
    public final T get() {
        return data;
    }
}
