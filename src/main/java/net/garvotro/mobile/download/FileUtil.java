package net.garvotro.mobile.download;

import java.io.File;

/**
 * File helpers of the content library.
 */
public class FileUtil {
    /**
     * Deletes a file, or a folder with everything in it; true when nothing is left.
     */
    public static boolean deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        return file.delete() || !file.exists();
    }
}
