/*
 * Base screen that the app's activities extend. It lazily owns one centered loading spinner,
 * forwards every dialog request to DialogHelper with resource ids resolved to strings, sets the
 * window title and back arrow, and starts the course detail screen. The menu mark is plain state
 * that fragments set through BaseFragment and read back with getSelectedMenu.
 */
package net.garvotro.libedutto;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.scic3.ciw.swrkm.R;

import net.garvotro.libedutto.dialog.OnDialogClickListener;
import net.garvotro.mobile.activity.CourseDetailMainActivity;

/**
 * Base of every screen: the dialogs, the loading indicator, the title bar and the course opener.
 */
public class BaseActivity extends FragmentActivity {
    /**
     * Null until the first showLoading, which creates it and adds it to the window's content root.
     */
    private ProgressBar loadingView;
    private int selectedMenu;

    /**
     * Opens the course detail screen of one course.
     */
    public void openCourse(String crsNm, int crsNid) {
        // The receiving screen reads the course name and id from these two extras.
        Intent intent = new Intent(this, CourseDetailMainActivity.class);
        intent.putExtra(CourseDetailMainActivity.EXTRA_CRS_NM, crsNm);
        intent.putExtra(CourseDetailMainActivity.EXTRA_CRS_NID, crsNid);
        startActivity(intent);
    }

    public void showLoading() {
        // The spinner is built and attached only once; later calls just make the same view visible
        // again.
        if (loadingView == null) {
            loadingView = new ProgressBar(this);
            ((ViewGroup) findViewById(android.R.id.content)).addView(loadingView,
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        loadingView.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        // Calling this before any showLoading does nothing, because no spinner exists yet.
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    public boolean isLoading() {
        // False before the first showLoading and after hideLoading, since a hidden spinner is
        // GONE.
        return loadingView != null && loadingView.getVisibility() == View.VISIBLE;
    }

    /**
     * The title, with the bar's back arrow when showBack; this bar has no search, menu, edit or
     * close buttons.
     */
    public void setTitleBar(String title, boolean showBack, boolean showSearch, boolean showMenu, boolean showEdit,
            boolean showClose) {
        // Only title and showBack are used; showSearch, showMenu, showEdit and showClose change
        // nothing here.
        setTitle(title);
        ActionBar actionBar = getActionBar();
        // getActionBar returns null when the theme has no action bar, so the back arrow is then
        // skipped.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(showBack);
        }
    }

    /**
     * Marks the main-menu entry of the screen shown; screens outside the main menu only keep it.
     */
    public void setSelectedMenu(int menuId) {
        selectedMenu = menuId;
    }

    public int getSelectedMenu() {
        return selectedMenu;
    }

    public void showAlertDialog(int messageRes, String title, boolean cancelable) {
        DialogHelper.showAlert(this, title, getString(messageRes), getString(R.string.confirm), cancelable, null);
    }

    /**
     * This alert cannot be dismissed with back or an outside touch, so the listener is always
     * reached by pressing the button.
     */
    public void showAlertDialogWithListener(int messageRes, String title, final OnDialogClickListener listener) {
        DialogHelper.showAlert(this, title, getString(messageRes), getString(R.string.confirm), false,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The listener must not be null; a null one would throw when the button is
                        // pressed.
                        listener.onClick(view);
                    }
                });
    }

    public void showConfirmDialog(int titleRes, int messageRes, int cancelRes, View.OnClickListener cancelListener,
            int confirmRes, View.OnClickListener confirmListener) {
        DialogHelper.showConfirm(this, getString(titleRes), getString(messageRes), getString(cancelRes),
                cancelListener, getString(confirmRes), confirmListener);
    }

    public void showMessageDialog(String message) {
        // No title and a cancelable dialog, so back or an outside touch closes it without any
        // callback.
        DialogHelper.showAlert(this, null, message, getString(R.string.confirm), true, null);
    }

    public void showOptionDialog(Context context, String title, String message, String checkText,
            View.OnClickListener cancelListener, View.OnClickListener okListener,
            DialogHelper.OnCheckListener checkListener) {
        DialogHelper.showOption(context, title, message, checkText, cancelListener, okListener, checkListener);
    }
}
