package net.garvotro.libedutto.common;

import android.content.Context;

import java.io.File;

/**
 * The folder that holds downloaded contents and the SCORM player; set once at start.
 */
public class AppPaths {
    private static String basePath;

    public static void init(Context context) {
        basePath = new File(context.getFilesDir(), "contents").getPath();
    }

    public static String getBasePath() {
        return basePath;
    }
}
