/*
 * One callback that receives both the old and the new File of a rename.
 */
package app.listener;

import java.io.File;

/**
 * Told when a downloaded file was renamed.
 */
public interface RenameListener {
    void onRenamed(File from, File to);
}
