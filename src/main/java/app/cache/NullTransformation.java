/*
 * Identity implementation of g_2: a returns the given k_2 unchanged and ignores the requested
 * width and height, and getId is empty. A single instance is shared across all T through an
 * unchecked cast.
 */
package app.cache;

import s2.g_2;

import u2.k_2;

public class NullTransformation<T> implements g_2<T> {

    private static final g_2<?> instance = new NullTransformation<>();

    @SuppressWarnings("unchecked")
    public static <T> NullTransformation<T> getInstance() {
        return (NullTransformation<T>) instance;
    }

    @Override
    public k_2<T> a(k_2<T> resource, int outWidth, int outHeight) {
        return resource;
    }

    @Override
    public String getId() {
        return "";
    }
}
