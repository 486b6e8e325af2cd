/*
 * Stateless shared no-op implementation of b_2. Its method a writes nothing to the stream and
 * returns false, and getId returns an empty string.
 */
package app.cache;

import java.io.OutputStream;

import s2.b_2;

public class NullEncoder<T> implements b_2<T> {

    private static final NullEncoder<?> instance = new NullEncoder<>();

    /**
     * One instance serves any T through an unchecked cast, because no member reads or stores T
     * values.
     */
    @SuppressWarnings("unchecked")
    public static <T> b_2<T> getInstance() {
        return (b_2<T>) instance;
    }

    @Override
    public boolean a(final T data, final OutputStream os) {
        return false;
    }

    @Override
    public String getId() {
        return "";
    }
}
