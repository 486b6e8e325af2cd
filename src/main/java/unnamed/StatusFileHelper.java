/*
 * Two independent static helpers that keep no state between calls. copyFile streams one file to a
 * new path and then asks the media scanner to index it. share builds an ACTION_SEND intent for a
 * StatusRecord, tries WhatsApp first and falls back to the system chooser.
 */
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.util.CommonUtils;

/**
 * Saves a status to the gallery and shares one to WhatsApp.
 */
public class StatusFileHelper {
    private static final String WHATSAPP = "com.whatsapp";

    /**
     * Copies source to target (creating its folder) and has the media scanner add the copy to the gallery.
     */
    public static boolean copyFile(Context context, File source, File target) {
        File parent = target.getParentFile();
        // The result of mkdirs is not checked. If the folder still can't be made, opening the
        // output stream throws, and the copy returns false.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(source);
            out = new FileOutputStream(target);
            // Copies in 8 KB chunks and writes only the count actually read, so the last partial
            // chunk isn't padded.
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
            // A failure to open, read or write returns false and skips the media scan.
            return false;
        } finally {
            // Both streams are closed on every path, including when only the input was opened.
            CommonUtils.closeStream(in);
            CommonUtils.closeStream(out);
        }
        // The scan runs only after a successful copy and isn't waited for, so the file may show up
        // in the gallery a little later.
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{target.getAbsolutePath()}, null, null);
        return true;
    }

    /**
     * Sends the status to WhatsApp (to the chat of accountId when one is given), or to any app that takes it when
     * WhatsApp is not installed.
     */
    public static void share(Activity activity, StatusRecord record, String accountId) {
        File file = record.getFile(activity);
        Uri uri;
        // A file still on disk is offered through this app's FileProvider, whose authority is the
        // package name plus ".provider" and must match the declared provider. Otherwise the stored
        // file URI string is sent as it is.
        if (file.exists()) {
            uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file);
        } else {
            uri = Uri.parse(record.getUri());
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(StatusScanner.isVideo(record.getFileName()) ? "video/*" : "image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the receiving app read the content URI without holding a storage permission itself.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // A null or empty accountId leaves the "jid" extra out.
        if (!TextUtils.isEmpty(accountId)) {
            intent.putExtra("jid", accountId);
        }
        try {
            // The package is set on a copy of the intent, so the original stays open to any app
            // for the fallback chooser.
            activity.startActivity(new Intent(intent).setPackage(WHATSAPP));
        } catch (ActivityNotFoundException e) {
            try {
                // Opens the chooser with no title. If nothing can handle the intent either, the
                // share is dropped after the exception is logged.
                activity.startActivity(Intent.createChooser(intent, null));
            } catch (ActivityNotFoundException e2) {
                e2.printStackTrace();
            }
        }
    }
}
