/*
 * Abstraction for an object that owns a SurfaceTexture, letting a player read or replace it and
 * register a listener for its events.
 */
package app.player;

import android.graphics.SurfaceTexture;

public interface SurfaceTextureHolder {
    public SurfaceTexture getSurfaceTexture();

    public void setSurfaceTexture(SurfaceTexture surfaceTexture);

    public void setSurfaceTextureListener(SurfaceTextureListener listener);
}
