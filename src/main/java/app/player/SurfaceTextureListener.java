package app.player;

/**
 * Told about the surface texture of a SurfaceTextureHolder.
 */
public interface SurfaceTextureListener {
}
