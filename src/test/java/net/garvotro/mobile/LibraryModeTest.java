/*
 * Drives the main screen's Library menu entry under Robolectric: the confirmation dialog, the
 * switch into library mode, extraction of a player folder into the app's base path, the listing of
 * course folders and leaving the mode again. Each test starts with library mode off, preferences
 * cleared and a user signed in, because the mode is a static field and the dialog's opt-out is
 * kept in preferences. A last test checks that a file without zip structure reaches the unzip
 * callback's failure branch.
 */
package net.garvotro.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;

import net.garvotro.libedutto.api.SessionInfo;
import net.garvotro.libedutto.common.AppPaths;
import net.garvotro.libedutto.viewer.epub.util.ZipUtil;
import net.garvotro.mobile.activity.MainActivity;
import net.garvotro.mobile.activity.view.MainMenuView;
import net.garvotro.mobile.download.LibraryFragment;
import net.garvotro.mobile.fragment.CategoryFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LibraryModeTest {
    /**
     * The opt-out timestamp's preference key ends with the user id that setUp signs in, so the
     * stored time belongs to that user.
     */
    private static final String KEY = "library_do_not_show_checked_time_learner01";
    private MainActivity activity;

    @Before
    public void setUp() {
        // The field is static, so a value left by another test could otherwise carry over into
        // this one.
        MainActivity.libraryMode = false;
        Context context = RuntimeEnvironment.getApplication();
        // Clearing the preferences drops any stored opt-out time, so the dialog shows again in
        // each test.
        context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE).edit().clear().commit();
        // the portal's user (its main-menu reply, when a portal runs, sets the same)
        SessionInfo.getInstance(context).setUser("learner01", "garvotro", "en_US");
        // setup() takes the activity through create, start and resume, so the main menu exists
        // before any tap.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void tap(int menuId) {
        // Menu entries are found by a view tag equal to their menu id, searched under the content
        // view.
        click(activity.findViewById(android.R.id.content).findViewWithTag(menuId));
    }

    private static void click(View view) {
        view.performClick();
        // Running the main looper's queued tasks lets posted work, such as showing a dialog or
        // committing a fragment, finish before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private AlertDialog libraryDialog() {
        // Takes the newest dialog shown and fails unless its message is the library prompt.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Switch to library mode to use downloaded content?",
                shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    @Test
    public void switchesIntoLibraryModeFromTheMenuAndBackOut() {
        File base = new File(AppPaths.getBasePath());
        File oldPlayer = new File(base, "scormplayer_2000000");
        // An older player folder and one course folder are made first; the mkdir after && runs
        // only when the first call succeeded.
        assertTrue(oldPlayer.mkdirs() && new File(base, "course_a").mkdir());

        tap(MainMenuView.MENU_LIBRARY);
        click(libraryDialog().getButton(AlertDialog.BUTTON_POSITIVE));

        assertTrue(MainActivity.libraryMode);
        // Confirming extracts a new player folder and deletes the older one.
        assertTrue(new File(base, "scormplayer_3000701/index.html").isFile());
        assertFalse(oldPlayer.exists());
        assertEquals(LibraryFragment.class.getCanonicalName(), activity.getCurrentFragmentName());
        ListView list = (ListView) activity.getSupportFragmentManager()
                .findFragmentByTag(LibraryFragment.class.getCanonicalName()).getView();
        // The list's adapter is set after the click has returned, so the test polls with the
        // looper running, for at most 15 seconds.
        TestServers.waitFor(() -> list.getAdapter() != null);
        // Only course_a is listed, though the new player folder lies beside it in the base path.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("course_a", list.getAdapter().getItem(0));
        assertFalse(activity.isLoading());

        // in library mode, the entry opens the library from another screen, and leaves it from the library
        tap(MainMenuView.MENU_CATEGORY);
        // Coming from the categories screen, the entry shows the library and keeps the mode on;
        // tapped again on the library itself, it turns the mode off and returns to the categories.
        tap(MainMenuView.MENU_LIBRARY);
        assertEquals(LibraryFragment.class.getCanonicalName(), activity.getCurrentFragmentName());
        assertTrue(MainActivity.libraryMode);
        tap(MainMenuView.MENU_LIBRARY);
        assertFalse(MainActivity.libraryMode);
        assertEquals(CategoryFragment.class.getCanonicalName(), activity.getCurrentFragmentName());
    }

    @Test
    public void aCopyThatFailsLeavesNoPlayerFolderSoTheNextOpenExtracts() {
        File base = new File(AppPaths.getBasePath());
        // A directory under the copy's file name makes the write of the zip fail.
        assertTrue(new File(base, "cnts.zip").mkdirs()); // the copy can't be written there
        tap(MainMenuView.MENU_LIBRARY);
        click(libraryDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        // The mode still switches on after the failed copy.
        assertTrue(MainActivity.libraryMode);
        // Neither a player folder nor the blocking directory is left behind.
        assertFalse(new File(base, "scormplayer_3000701").exists());
        assertFalse(new File(base, "cnts.zip").exists());
    }

    @Test
    public void checkingTheBoxSkipsTheDialogForThreeDays() {
        Context context = RuntimeEnvironment.getApplication();
        tap(MainMenuView.MENU_LIBRARY);
        AlertDialog dialog = libraryDialog();
        // The dialog's custom view is the opt-out check box.
        CheckBox box = (CheckBox) shadowOf(dialog).getView();
        assertEquals("Don't show for 3 days", box.getText().toString());
        long before = System.currentTimeMillis();
        // Checking the box stores the current time at once, before any button is pressed; the
        // clock readings taken before and after bound the stored value.
        box.performClick();
        long stored = context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE).getLong(KEY, 0L);
        assertTrue(stored >= before && stored <= System.currentTimeMillis());
        // Cancelling keeps the mode off even though the opt-out time is stored.
        click(dialog.getButton(AlertDialog.BUTTON_NEGATIVE));
        assertFalse(MainActivity.libraryMode);

        // Forgets earlier dialogs, so a null latest dialog below proves that no new one opened.
        ShadowAlertDialog.reset();
        tap(MainMenuView.MENU_LIBRARY);
        // Within three days of the stored time the tap skips the prompt and goes straight into
        // library mode.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(MainActivity.libraryMode);
        assertEquals(LibraryFragment.class.getCanonicalName(), activity.getCurrentFragmentName());
    }

    @Test
    public void aBrokenZipReachesOnFailure() throws Exception {
        File zip = File.createTempFile("broken", ".zip");
        FileOutputStream out = new FileOutputStream(zip);
        // Plain text bytes, so the file has no zip structure.
        out.write("not a zip".getBytes("UTF-8"));
        out.close();
        // A one-element array lets the anonymous callback record which branch ran.
        final String[] result = new String[1];
        ZipUtil.unzip(zip.getPath(), zip.getParent() + "/broken_out", new ZipUtil.UnzipCallback() {
            @Override
            public void onSuccess() {
                result[0] = "success";
            }

            @Override
            public void onFailure() {
                result[0] = "failure";
            }
        });
        // The result is read right after unzip returns, with no waiting, so the failure callback
        // must run before the call returns.
        assertEquals("failure", result[0]);
    }
}
