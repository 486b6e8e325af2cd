/*
 * Captures a file's absolute path, file URI string and name once, at construction, as plain
 * strings, so the record can be serialized into an intent. Later changes to the file are not
 * reflected.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.Serializable;

/**
 * One status file found by StatusScanner, as handed to the preview screens in the "record" extra.
 */
public class StatusRecord implements Serializable {
    protected final String path;
    private final String uri;
    private final String fileName;

    public StatusRecord(File file) {
        this.path = file.getAbsolutePath();
        this.uri = Uri.fromFile(file).toString();
        this.fileName = file.getName();
    }

    public File getFile(Context context) {
        // Rebuilds the File from the stored path; the file may be gone by now, which is why share
        // checks exists() first.
        return new File(path);
    }

    public String getUri() {
        return uri;
    }

    public String getFileName() {
        return fileName;
    }
}
