/*
 * Shared, stateless no-op implementation of f_2. Its a ignores both the k_2 argument and the
 * stream and returns false, and getId returns an empty string.
 */
package app.cache;

import java.io.OutputStream;

import s2.f_2;

import u2.k_2;

public class NullResourceEncoder<T> implements f_2<T> {
    private static final NullResourceEncoder<?> instance = new NullResourceEncoder<>();

    /**
     * One instance is handed out for every T through an unchecked cast, since nothing here touches
     * the type parameter.
     */
    @SuppressWarnings("unchecked")
    public static <T> NullResourceEncoder<T> getInstance() {
        return (NullResourceEncoder<T>) instance;
    }

    @Override
    public boolean a(final k_2<T> data, final OutputStream os) {
        return false;
    }

    @Override
    public String getId() {
        return "";
    }
}
