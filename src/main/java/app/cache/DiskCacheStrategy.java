/*
 * Wraps Glide's disk cache strategy in an app enum. Its single constant, NONE, carries Glide's
 * NONE in the public strategy field.
 */
package app.cache;

/**
 * Disk cache strategies of the image loader, mapped onto Glide's.
 */
public enum DiskCacheStrategy {
    NONE(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE);

    public final com.bumptech.glide.load.engine.DiskCacheStrategy strategy;

    DiskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy strategy) {
        this.strategy = strategy;
    }
}
