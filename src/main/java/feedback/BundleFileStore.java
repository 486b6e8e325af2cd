/*
 * Converts a Bundle to and from raw Parcel bytes on disk. Writing marshals the bundle into a
 * parcel and writes those bytes; reading loads the bytes into a fresh parcel and reads a Bundle
 * back. The name-based methods resolve names in the app's files directory and call the file-based
 * ones.
 */
package feedback;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import app.util.CommonUtils;

/**
 * Saves and reads Bundles as parcel files: the browser's session (SAVED_TABS.parcel in the files
 * directory) and the state of each evicted tab ("&lt;timestamp&gt;.tab"). A file that is missing or
 * can't be read gives null.
 */
public class BundleFileStore {

    /** When set, the home page leaves out its feedback card. */
    public static boolean disabled;

    public static Bundle readBundle(Context context, String name) {
        return readBundleFile(new File(context.getFilesDir(), name));
    }

    public static void writeBundle(Context context, Bundle bundle, String name) {
        writeBundleFile(bundle, new File(context.getFilesDir(), name));
    }

    public static void deleteBundle(Context context, String name) {
        File file = new File(context.getFilesDir(), name);
        if (file.exists()) {
            file.delete();
        }
    }

    public static Bundle readBundleFile(File file) {
        if (file == null || !file.exists()) {
            return null;
        }
        FileInputStream in = null;
        Parcel parcel = Parcel.obtain();
        try {
            in = new FileInputStream(file);
            // The buffer is sized from the file length, and the loop keeps reading because a
            // single read may return fewer bytes. At end of file it stops, and only the bytes read
            // are unmarshalled.
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            parcel.unmarshall(data, 0, read);
            // unmarshall leaves the position at the end of the data, so it must be reset before
            // reading.
            parcel.setDataPosition(0);
            // This class's loader lets the bundle find Parcelable values of the app's own classes.
            Bundle bundle = parcel.readBundle(BundleFileStore.class.getClassLoader());
            if (bundle != null) {
                // Unparcels the values now, while the parcel is still here.
                bundle.size();
            }
            return bundle;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Returned to the parcel pool on every path, success or failure.
            parcel.recycle();
            CommonUtils.closeStream(in);
        }
    }

    public static void writeBundleFile(Bundle bundle, File file) {
        if (bundle == null || file == null) {
            return;
        }
        FileOutputStream out = null;
        Parcel parcel = Parcel.obtain();
        try {
            bundle.writeToParcel(parcel, 0);
            out = new FileOutputStream(file);
            out.write(parcel.marshall());
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            parcel.recycle();
            CommonUtils.closeStream(out);
        }
    }
}
