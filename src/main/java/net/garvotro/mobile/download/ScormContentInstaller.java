/*
 * Installs the SCORM player files from the app assets into a versioned folder under the base path,
 * and drives the library-mode switch for the host activity. In library mode, open() makes sure the
 * player folder exists, extracting the bundled zip when it is absent, and deletes other player
 * folders before signalling the stored InstallCallback. Outside library mode, open() asks the
 * library fragment to sync and signals the callback on either outcome. checkLibraryMode() toggles
 * library mode directly or through a dialog whose "do not show" choice is remembered per user.
 * Every path works through the shared activity, whose loading indicator is shown and hidden around
 * disk work.
 */
package net.garvotro.mobile.download;

import android.view.View;

import com.scic3.ciw.swrkm.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

import net.garvotro.libedutto.DialogHelper;
import net.garvotro.libedutto.api.SessionInfo;
import net.garvotro.libedutto.common.AppPaths;
import net.garvotro.libedutto.common.AppPreferences;
import net.garvotro.libedutto.util.LogUtil;
import net.garvotro.libedutto.util.StringUtil;
import net.garvotro.libedutto.viewer.epub.util.ZipUtil;
import net.garvotro.mobile.activity.MainActivity;

public class ScormContentInstaller {
    private static final String TAG = ScormContentInstaller.class.getSimpleName();
    private final MainActivity activity;
    /**
     * Set by setCallback and read by open(); when it is null, completion is not reported.
     */
    private InstallCallback callback;

    public ScormContentInstaller(MainActivity activity) {
        this.activity = activity;
    }

    public void setCallback(InstallCallback callback) {
        this.callback = callback;
    }

    /**
     * Runs on the calling thread, so any needed copy finishes before the sibling scan starts; the
     * current folder is created first and is kept by the name test below.
     */
    private void clearOldContents() {
        activity.showLoading();
        File file = new File(AppPaths.getBasePath(), "scormplayer_3000701");

        // Extraction runs only when the current player folder is missing, so an existing install
        // is reused as is.
        if (!file.exists() && !file.isDirectory()) {
            extractContents();
        }

        // Remove player folders left over from other versions
        File[] files = file.getParentFile().listFiles();
        if (files != null && files.length > 0) {
            for (File child : files) {
                if (child.isDirectory()) {
                    // Any other directory whose name starts with scormplayer is deleted, such as
                    // another versioned player folder; plain files and unrelated folders are left
                    // alone.
                    if (child.getName().startsWith("scormplayer") && !"scormplayer_3000701".equals(child.getName())) {
                        FileUtil.deleteRecursively(child);
                    }
                }
            }
        }
        activity.hideLoading();
    }

    /**
     * Creates the base and player folders if needed, copies the asset zip to disk, then unzips it
     * into the player folder.
     */
    private void extractContents() {
        activity.showLoading();
        File file = new File(AppPaths.getBasePath());
        if (!file.exists()) {
            file.mkdir();
        }

        file = new File(AppPaths.getBasePath(), "scormplayer_3000701");
        if (!file.exists()) {
            file.mkdir();
        }

        InputStream input = null;
        FileOutputStream output = null;
        final File zipFile = new File(AppPaths.getBasePath(), "cnts.zip");

        try {
            input = activity.getAssets().open("cnts.zip");
            output = new FileOutputStream(zipFile);

            // Copies in 1024-byte chunks until read returns -1; a 2500-byte asset is written as
            // 1024, 1024 and 452 bytes.
            byte[] bytes = new byte[1024];
            int r = input.read(bytes, 0, 1024);

            while (r >= 0) {
                output.write(bytes, 0, r);
                r = input.read(bytes, 0, 1024);
            }
            // Closing here flushes the copy before unzip reads it back by its path.
            input.close();
            output.close();

            // Both outcomes delete the copied zip; a failure also removes the player folder, so
            // the next library-mode open finds it missing and extracts again.
            ZipUtil.unzip(AppPaths.getBasePath() + "/cnts.zip", AppPaths.getBasePath() + "/scormplayer_3000701",
                    new ZipUtil.UnzipCallback() {
                @Override
                public void onSuccess() {
                    zipFile.delete();
                    activity.hideLoading();
                }

                @Override
                public void onFailure() {
                    zipFile.delete();

                    File file = new File(AppPaths.getBasePath(), "scormplayer_3000701");
                    if (file.exists()) {
                        FileUtil.deleteRecursively(file);
                    }
                    activity.hideLoading();
                }
            });
        } catch (IOException e) {
            // On a copy failure the unzip is not started, and the partial copy and the empty player
            // folder are removed so that the next open extracts again.
            LogUtil.error(TAG, e);
            zipFile.delete();
            FileUtil.deleteRecursively(file);
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
                LogUtil.error(TAG, e);
            }
        }
    }

    /**
     * Outside library mode, nothing is reported when the activity is gone or inactive, or when no
     * fragment is registered under the library fragment's canonical class name.
     */
    public void open() {
        if (MainActivity.libraryMode) {
            clearOldContents();
            if (callback != null) {
                callback.onDone();
            }
        } else {
            if (activity == null || activity.isFinishing() || !activity.isActive()) {
                return;
            }

            LibraryFragment fragment = (LibraryFragment) activity.getSupportFragmentManager().findFragmentByTag
                    (LibraryFragment.class.getCanonicalName());
            if (fragment != null) {
                // Success and failure both end with onDone, so callers learn only that the sync
                // finished.
                fragment.syncContents(false, new LibraryFragment.SyncCallback() {
                    @Override
                    public void onSuccess() {
                        if (callback != null) {
                            callback.onDone();
                        }
                    }

                    @Override
                    public void onFailure() {
                        if (callback != null) {
                            callback.onDone();
                        }
                    }
                });
            }
        }
    }

    /**
     * In library mode, this leaves the mode when the library fragment is showing and otherwise
     * opens that fragment; outside it, this enters library mode directly or after the dialog.
     */
    public void checkLibraryMode() {
        if (activity == null || activity.isFinishing() || !activity.isActive()) {
            return;
        }

        if (MainActivity.libraryMode) {
            if (LibraryFragment.class.getCanonicalName().equals(activity.getCurrentFragmentName())) {
                activity.setLibraryMode(false);
            } else {
                activity.openFragment(LibraryFragment.class);
            }
        } else {
            // The key includes the user ID, so each account on the device keeps its own "do not
            // show" time.
            final String key = "library_do_not_show_checked_time_" + SessionInfo.getInstance(activity).getUserId();

            long libraryModeCheckTime = AppPreferences.getLong(activity, key);
            // The window is 1000*60*60*24*3 = 259,200,000 ms, which fits in an int; a check stored
            // two days ago gives a smaller difference, so the dialog is skipped.
            long currentTime = Calendar.getInstance().getTimeInMillis();

            // Skip the dialog for three days after the user chose not to see it again
            if (currentTime - libraryModeCheckTime < (1000 * 60 * 60 * 24 * 3)) {
                activity.setLibraryMode(true);
            } else {
                String textDoNotShow = StringUtil.formatResource(activity, R.string.content_do_not_show, "3");

                // The first click listener does nothing and the second switches library mode on;
                // ticking the check box stores the current time under the per-user key, and
                // unticking leaves the stored time unchanged.
                activity.showOptionDialog(activity, activity.getResources().getString(R.string.noti),
                        activity.getResources().getString(R.string.content_library_mode_change),
                        textDoNotShow, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                activity.setLibraryMode(true);
                            }
                        }, new DialogHelper.OnCheckListener() {
                            @Override
                            public void onChecked() {
                                AppPreferences.putLong(activity, key, Calendar.getInstance().getTimeInMillis());
                            }

                            @Override
                            public void onUnchecked() {

                            }
                        });
            }
        }
    }

    /**
     * Uses the callback passed here rather than the one set by setCallback, and calls it once the
     * sync task reports either outcome.
     */
    public void prepareContents(final InstallCallback callback) {
        new ContentSyncTask(activity, new LibraryFragment.SyncCallback() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onDone();
                }
            }

            @Override
            public void onFailure() {
                if (callback != null) {
                    callback.onDone();
                }
            }
        }).execute();
    }

    public interface InstallCallback {
        void onDone();
    }
}
