/*
 * Compresses one file into a new zip archive that holds a single entry named after the source
 * file. zipFile copies the source in 8 KB chunks through buffered streams and returns true once
 * all data has been written to the zip stream. A null or missing source returns false without
 * creating the target. Errors are printed, not thrown.
 */
package app.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileZipper {

    public boolean zipFile(File sourceFile, File target) {
        boolean result = false;
        if (sourceFile != null && sourceFile.exists()) {
            ZipOutputStream zos = null;
            FileInputStream in = null;
            BufferedInputStream origin = null;
            try {
                int BUFFER=8192;
                byte data[] = new byte[BUFFER];
                in = new FileInputStream(sourceFile);
                origin = new BufferedInputStream(in, BUFFER);
                zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(target)));
                // Only the file name goes into the entry, so the source's directory path is not
                // stored in the archive.
                ZipEntry entry = new ZipEntry(sourceFile.getName());
                zos.putNextEntry(entry);
                int count;
                while ((count = origin.read(data, 0, BUFFER)) != -1) {
                    zos.write(data, 0, count);
                }
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (zos != null) {
                        // Closing the zip stream finishes the entry and writes the archive
                        // directory, and it also closes the buffered and file output streams it
                        // wraps.
                        zos.close();
                    }
                    if (in != null) {
                        in.close();
                    }
                    if (origin != null) {
                        origin.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }


}
