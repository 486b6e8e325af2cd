/*
 * Common contract for the app's video players. It covers data source and surface setup, the
 * prepare, start, pause, stop and release lifecycle, seeking, speed, volume and track queries,
 * plus the listener interfaces through which a player reports back. Positions and durations are
 * long values, and implementations such as BasePlayer hold the registered listeners and invoke
 * them.
 */
package app.player;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;

import app.fallback.TrackInfo;

import java.util.Map;

public interface MediaPlayerControl {
    int getAudioSessionId();

    int getBufferPercentage();

    long getCurrentPosition();

    long getDuration();

    int getSelectedTrack();

    TrackInfo[] getTrackInfo();

    int getVideoHeight();

    int getVideoWidth();

    boolean isPlaying();

    void pause();

    void prepareAsync();

    void release();

    void seekTo(long paramLong);

    void setAudioStreamType(int paramInt);

    /**
     * TargetApi only tells lint that the method may use API 14 features; it adds no runtime check.
     */
    @TargetApi(14)
    void setDataSource(Context context, Uri uri, Map<String, String> headers);


    void setOnBufferingListener(BufferingListener bufferingListener);


    void setOnSeekCompleteListener(SeekCompleteListener seekCompleteListener);

    void setOnVideoSizeChangedListener(VideoSizeChangedListener videoSizeChangedListener);

    void setOnErrorListener(ErrorListener onErrorListener);

    void setOnInfoListener(InfoListener onInfoListener);

    void setSpeed(float paramFloat);

    void setDisplay(SurfaceHolder paramSurfaceHolder);

    void setSurface(Surface surface);

    void attachContext(Context context);

    float getPlaybackRate();

    /**
     * Takes the looping flag together with the completion listener, while setLooping also exists
     * on its own.
     */
    void setCompletionListener(CompletionListener completionListener, boolean isLooping);

    void setOnPreparedListener(PreparedListener onPreparedListener);

    /**
     * BufferingListener, SeekCompleteListener and MetadataListener declare no methods, so a
     * registered one cannot be called through this interface.
     */
    interface BufferingListener {
    }

    interface SeekCompleteListener {
    }

    interface VideoSizeChangedListener {
        void onVideoSizeChanged(MediaPlayerControl mp, int w, int h, int sarNum, int sarDen);
    }

    interface MetadataListener {
    }

    void setVolume(float paramFloat1, float paramFloat2);

    void start();

    void stop();

    void setMetadataListener(MetadataListener metadataListener);

    void setLooping(boolean isLooping);

    interface ErrorListener {
        boolean onError(MediaPlayerControl paramSimpleMediaPlayer, int what, int extra);
    }

    interface InfoListener {
        boolean onInfo(MediaPlayerControl paramSimpleMediaPlayer, int what, int extra);
    }

    interface PreparedListener {
        void onPrepared(MediaPlayerControl paramSimpleMediaPlayer);
    }

    interface CompletionListener {
        void onCompletion(MediaPlayerControl paramSimpleMediaPlayer);
    }

    interface ProgressListener {
        void onProgress();
    }
}
