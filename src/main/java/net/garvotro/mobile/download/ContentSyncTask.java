package net.garvotro.mobile.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.garvotro.libedutto.common.AppPaths;

/**
 * Reads, in the background, which contents are kept in the library's folder (the SCORM player's
 * folders aside), then reports to the callback on the main thread.
 */
public class ContentSyncTask {
    private final Context context;
    private final LibraryFragment.SyncCallback callback;
    private final List<String> contents = new ArrayList<String>();

    public ContentSyncTask(Context context, LibraryFragment.SyncCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void execute() {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean done = scan();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (done) {
                            callback.onSuccess();
                        } else {
                            callback.onFailure();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * False when the library's folder can't be made or read.
     */
    private boolean scan() {
        File base = new File(AppPaths.getBasePath());
        File[] files = base.isDirectory() || base.mkdirs() ? base.listFiles() : null;
        if (files == null) {
            return false;
        }
        for (File file : files) {
            if (!file.getName().startsWith("scormplayer")) {
                contents.add(file.getName());
            }
        }
        Collections.sort(contents);
        return true;
    }

    /** The contents found, by name; filled once the task has reported. */
    public List<String> getContents() {
        return contents;
    }
}
