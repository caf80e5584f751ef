/*
 * Extracts each entry of a zip archive under a destination folder on the calling thread, then
 * calls back: onFailure after any IOException while opening, reading or writing, onSuccess once
 * the loop ends. Files already written before a failure stay on disk.
 */
package net.garvotro.libedutto.viewer.epub.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.garvotro.libedutto.util.LogUtil;

/**
 * Unpacks a zip file into a folder on the calling thread, then reports to the callback.
 */
public class ZipUtil {
    private static final String TAG = ZipUtil.class.getSimpleName();

    public static void unzip(String zipPath, String destDir, UnzipCallback callback) {
        try {
            ZipFile zip = new ZipFile(zipPath);
            try {
                Enumeration<? extends ZipEntry> entries = zip.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry entry = entries.nextElement();
                    // Entry names are paths relative to destDir, so an entry "a/b.txt" lands at
                    // destDir/a/b.txt.
                    File target = new File(destDir, entry.getName());
                    if (entry.isDirectory()) {
                        target.mkdirs();
                        continue;
                    }
                    // Parent folders are made here as well, because a file entry can come before
                    // its folder entry, or have none at all.
                    target.getParentFile().mkdirs();
                    InputStream in = zip.getInputStream(entry);
                    OutputStream out = new FileOutputStream(target);
                    byte[] buffer = new byte[4096];
                    // read returns -1 at the end of the entry, which ends the loop; only the n
                    // bytes just read are written.
                    for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
                        out.write(buffer, 0, n);
                    }
                    out.close();
                    in.close();
                }
            } finally {
                // The archive is closed whether the loop finishes or throws, before the catch
                // below reports the failure.
                zip.close();
            }
        } catch (IOException e) {
            LogUtil.error(TAG, e);
            callback.onFailure();
            return;
        }
        // Reached only when no IOException was thrown, so one unzip never makes both calls.
        callback.onSuccess();
    }

    public interface UnzipCallback {
        void onSuccess();

        void onFailure();
    }
}
