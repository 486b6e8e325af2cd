/*
 * Abstract player base that stores the callbacks registered through MediaPlayerControl and offers
 * dispatch helpers that concrete players call when their engine reports preparation, errors, info,
 * size changes or completion. Each helper reads the listener field once into a local, then does
 * nothing or returns false when no listener is set, so players can dispatch without null checks.
 * The listener setters are final, so subclasses cannot change how callbacks are stored.
 * setCompletionListener is left to subclasses, which must fill the protected completionListener
 * field for dispatchCompletion to reach anyone.
 */
package app.player;

public abstract class BasePlayer implements MediaPlayerControl {
    private MediaPlayerControl.BufferingListener bufferingListener;
    protected MediaPlayerControl.CompletionListener completionListener;
    private MediaPlayerControl.ErrorListener errorListener;
    private MediaPlayerControl.InfoListener infoListener;
    private MediaPlayerControl.PreparedListener preparedListener;
    private MediaPlayerControl.SeekCompleteListener seekCompleteListener;
    private MediaPlayerControl.MetadataListener metadataListener;
    private MediaPlayerControl.VideoSizeChangedListener videoSizeChangedListener;

    /**
     * Returns the listener's answer on whether the error was handled; with no listener registered
     * it returns false, so the caller treats the error as unhandled.
     */
    protected final boolean dispatchError(int paramInt1, int paramInt2) {
        MediaPlayerControl.ErrorListener localListener = this.errorListener;
        boolean bool = false;
        if (localListener != null)
            bool = localListener.onError(this, paramInt1, paramInt2);
        return bool;
    }

    /**
     * Same contract as dispatchError, for informational events.
     */
    protected final boolean dispatchInfo(int paramInt1, int paramInt2) {
        MediaPlayerControl.InfoListener localListener = this.infoListener;
        boolean bool = false;
        if (localListener != null)
            bool = localListener.onInfo(this, paramInt1, paramInt2);
        return bool;
    }

    protected final void dispatchPrepared() {
        MediaPlayerControl.PreparedListener localListener = this.preparedListener;
        if (localListener == null)
            return;
        localListener.onPrepared(this);
    }

    /**
     * The four values are passed through in order as w, h, sarNum and sarDen, matching
     * VideoSizeChangedListener.
     */
    protected final void dispatchVideoSizeChanged(int paramInt1, int paramInt2, int paramInt3, int paramInt4) {
        MediaPlayerControl.VideoSizeChangedListener localVideoSizeChangedListener = this.videoSizeChangedListener;
        if (localVideoSizeChangedListener == null)
            return;
        localVideoSizeChangedListener.onVideoSizeChanged(this, paramInt1, paramInt2, paramInt3, paramInt4);
    }

    /**
     * Not final, unlike the other dispatchers, so a subclass may override how completion is
     * reported.
     */
    protected void dispatchCompletion() {
        MediaPlayerControl.CompletionListener localListener = this.completionListener;
        if (localListener == null)
            return;
        localListener.onCompletion(this);
    }

    @Override
    public final void setMetadataListener(MediaPlayerControl.MetadataListener aMetadataListener) {
        this.metadataListener = aMetadataListener;
    }

    @Override
    public final void setOnErrorListener(MediaPlayerControl.ErrorListener anOnErrorListener) {
        this.errorListener = anOnErrorListener;
    }

    @Override
    public final void setOnVideoSizeChangedListener(MediaPlayerControl.VideoSizeChangedListener anOnVideoSizeChangedListener) {
        this.videoSizeChangedListener = anOnVideoSizeChangedListener;
    }

    @Override
    public final void setOnBufferingListener(MediaPlayerControl.BufferingListener aBufferingListener) {
        this.bufferingListener = aBufferingListener;
    }

    @Override
    public final void setOnSeekCompleteListener(MediaPlayerControl.SeekCompleteListener aSeekCompleteListener) {
        this.seekCompleteListener = aSeekCompleteListener;
    }

    @Override
    public final void setOnPreparedListener(MediaPlayerControl.PreparedListener onPreparedListener) {
        this.preparedListener = onPreparedListener;
    }

    @Override
    public final void setOnInfoListener(MediaPlayerControl.InfoListener anOnInfoListener) {
        this.infoListener = anOnInfoListener;
    }
}
