/*
 * Looks up one audio file's title, album id and duration in the device media store on a background
 * thread, then fills a list row's title, duration and thumbnail views on the main thread.
 * doInBackground runs the query and returns a CachedInfo in every case, which stays empty when no
 * row matched or the query threw. onPostExecute touches the views only while the title view's tag
 * still equals the path, so a recycled row that now shows another file is left alone. Only in that
 * case is the result stored in the shared map keyed by path.
 */
package app.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;

import app.log.AppLogger;
import app.media.CachedInfo;
import app.res.StringDecryptor;

public class AudioInfoTask extends AsyncTask<String, Void, CachedInfo> {
    private Context context;
    private ImageView ivThumb;
    private TextView tvTitle;
    private TextView tvDuration;
    private String path;
    /**
     * The map comes from the caller and is written only from onPostExecute, which runs on the main
     * thread.
     */
    private HashMap<String, CachedInfo> cached;

    public AudioInfoTask(Context context, ImageView ivThumb, TextView tvTitle, TextView tvDuration, String path, HashMap<String, CachedInfo> cached) {
        this.context = context;
        this.ivThumb = ivThumb;
        this.tvTitle = tvTitle;
        this.tvDuration = tvDuration;
        this.path = path;
        this.cached = cached;

    }

    @Override
    protected CachedInfo doInBackground(String... strings) {
        // Created before the query so that a failure still yields a non-null object, because
        // onPostExecute reads it without a null check.
        CachedInfo cachedInfo = new CachedInfo();
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {
                StringDecryptor.decrypt("", ""),
                StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", "")
        };
        Cursor cursor = null;
        try {
            ContentResolver contentResolver = context.getContentResolver();
            // The path is bound as the single selection argument instead of being joined into the
            // string, so the selection must hold exactly one placeholder.
            cursor = contentResolver.query(uri, projection, StringDecryptor.decrypt("", ""), new String[]{path}, null);
            // Only the first matching row is read, and any further rows for the same path are
            // ignored.
            if (cursor != null && cursor.moveToNext()) {
                cachedInfo.setTitle(cursor.getString(cursor.getColumnIndexOrThrow(StringDecryptor.decrypt("", ""))));
                cachedInfo.setAlbumId(cursor.getLong(cursor.getColumnIndexOrThrow(StringDecryptor.decrypt("", ""))));
                long duration = cursor.getLong(cursor.getColumnIndexOrThrow(StringDecryptor.decrypt("", "")));
                cachedInfo.setDurationText(AppUtils.formatDuration(duration));
                cachedInfo.setDuration(duration);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Closing in finally releases the cursor even after an exception; a null cursor
                // from the resolver is skipped.
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return cachedInfo;
    }

    @Override
    protected void onPostExecute(CachedInfo cachedInfo) {
        try {
            if (context != null && !TextUtils.isEmpty(path) && tvTitle.getTag() != null
                    && tvTitle.getTag().toString().equals(path)) {

                // An empty field leaves the view's existing text in place, so a failed lookup does
                // not blank what was already shown.
                if (!TextUtils.isEmpty(cachedInfo.getTitle())) {
                    tvTitle.setText(cachedInfo.getTitle());
                }
                if (!TextUtils.isEmpty(cachedInfo.getDurationText())) {
                    tvDuration.setVisibility(View.VISIBLE);
                    tvDuration.setText(cachedInfo.getDurationText());
                }
                ivThumb.setVisibility(View.VISIBLE);
                // Transparent placeholder and error drawables keep the thumbnail blank, rather
                // than showing a broken image, when no album art loads.
                app.image.ImageLoader.with(context).load(cachedInfo.getAlbumArtUri())
                        .placeholder(new ColorDrawable(Color.TRANSPARENT))
                        .error(new ColorDrawable(Color.TRANSPARENT))
                        .centerCrop().into(ivThumb);
                cached.put(path, cachedInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.getInstance().logException(context, e);
        }
    }

}
