/*
 * Hosts the main menu above a frame whose screen is a fragment swapped by class and tagged with
 * the class's canonical name. onCreate shows the library or the category screen, depending on the
 * static libraryMode flag. It then requests the user's menu data and starts the installer
 * preparing contents, whose callback hides the loading indicator. Only a successful menu reply
 * stores the user and runs the update check; a failed one shows a toast instead. Menu choices open
 * a screen, pass the library choice to the installer, or start the chatbot.
 */
package net.garvotro.mobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lansabex.ems.network.ResponseListener;
import com.lansabex.ems.utils.UpdateApplication;
import com.scic3.ciw.swrkm.R;

import java.util.HashMap;
import java.util.Map;

import net.garvotro.libedutto.BaseActivity;
import net.garvotro.libedutto.api.SessionInfo;
import net.garvotro.libedutto.common.AppPaths;
import net.garvotro.libedutto.network.ApiClient;
import net.garvotro.libedutto.util.LogUtil;
import net.garvotro.mobile.activity.view.MainMenuView;
import net.garvotro.mobile.chatbot.ui.ChatbotActivity;
import net.garvotro.mobile.download.LibraryFragment;
import net.garvotro.mobile.download.ScormContentInstaller;
import net.garvotro.mobile.fragment.CategoryFragment;
import net.garvotro.mobile.fragment.CourseListFragment;

/**
 * The launcher: the main menu above the screen chosen in it. At start it loads the signed-in
 * user, prepares the library's contents and checks for an update of the app.
 */
public class MainActivity extends BaseActivity implements MainMenuView.OnMenuSelectedListener {
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Static, so it outlives this activity and decides the first screen of the next one created;
     * setLibraryMode writes it.
     */
    public static boolean libraryMode = false;

    private MainMenuView menuView;
    private int containerId;
    /**
     * True between onResume and onPause; read through isActive.
     */
    private boolean active;
    private ScormContentInstaller installer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppPaths.init(this);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        menuView = new MainMenuView(this);
        menuView.setListener(this);
        root.addView(menuView);
        FrameLayout container = new FrameLayout(this);
        // The generated id lets fragment transactions and findFragmentById address this container.
        containerId = View.generateViewId();
        container.setId(containerId);
        root.addView(container, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);

        installer = new ScormContentInstaller(this);
        installer.setCallback(new ScormContentInstaller.InstallCallback() {
            @Override
            public void onDone() {
                hideLoading();
            }
        });
        // After a recreation the fragment manager restores the earlier screen itself, so a screen
        // is opened here only on a fresh start.
        if (savedInstanceState == null) {
            openFragment(libraryMode ? LibraryFragment.class : CategoryFragment.class);
        }
        loadMainMenu();
        installer.prepareContents(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        active = true;
    }

    @Override
    protected void onPause() {
        active = false;
        super.onPause();
    }

    /**
     * Signs the data's user in: the reply names the user, and its cookie is the session's.
     */
    private void loadMainMenu() {
        // The reply is requested as a Map, which onSuccess casts back to read the user fields.
        new ApiClient(this).request("/cmm/eco/frm/PortalFrame/selectMobileMainMenu.mob", null, Map.class,
                new ApiClient.Callback() {
                    @Override
                    public void onSuccess(Object responseObject, String url) {
                        Map<?, ?> user = (Map<?, ?>) responseObject;
                        // Name and organisation go into MainMenuView's static fields before
                        // showUser is called.
                        MainMenuView.username = (String) user.get("userNm");
                        MainMenuView.orgnid = (String) user.get("orgnId");
                        // The session is filled before checkUpdate, which reads the user id back
                        // from it.
                        SessionInfo.getInstance(MainActivity.this).setUser((String) user.get("userId"),
                                (String) user.get("tenantId"), (String) user.get("langCd"));
                        menuView.showUser();
                        // The update check runs only after a successful reply, since it needs that
                        // stored user id.
                        checkUpdate();
                    }

                    @Override
                    public void onFailure(String errorMsg, String errorCode) {
                        // On failure the user sees only the message, and no update check follows.
                        Toast.makeText(MainActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void checkUpdate() {
        HashMap<String, String> user = new HashMap<String, String>();
        user.put("userId", SessionInfo.getInstance(this).getUserId());
        UpdateApplication.getInstance(this, user).checkUpdate(getPackageName(), TAG, new ResponseListener() {
            @Override
            public void receive(Object status) {
                LogUtil.debug(TAG, "update check: " + status);
                // Only the status "C200" prompts the user; any other status is only logged.
                if ("C200".equals(status)) {
                    showConfirmDialog(R.string.update_title, R.string.update_message, R.string.cancel, null,
                            R.string.confirm, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Confirming starts the update; the cancel button was given no
                                    // listener.
                                    UpdateApplication.getInstance(MainActivity.this, null).doUpdate();
                                }
                            });
                }
            }
        }, getResources().getBoolean(R.bool.update_live_server));
    }

    @Override
    public void onMenuSelected(int menuId) {
        switch (menuId) {
            case MainMenuView.MENU_CATEGORY:
                openFragment(CategoryFragment.class);
                break;
            case MainMenuView.MENU_COURSE:
                openFragment(CourseListFragment.class);
                break;
            case MainMenuView.MENU_LIBRARY:
                // The library choice goes through the installer's check instead of opening a
                // screen here.
                installer.checkLibraryMode();
                break;
            case MainMenuView.MENU_CHATBOT:
                startActivity(new Intent(this, ChatbotActivity.class));
                break;
            // Unknown menu ids are ignored.
            default:
                break;
        }
    }

    @Override
    public void setSelectedMenu(int menuId) {
        // Keeps BaseActivity's handling and also marks the item in the menu view.
        super.setSelectedMenu(menuId);
        menuView.setSelected(menuId);
    }

    public boolean isActive() {
        return active;
    }

    /**
     * The tag of the screen shown, which is its class's canonical name; null before the first.
     */
    public String getCurrentFragmentName() {
        Fragment current = getSupportFragmentManager().findFragmentById(containerId);
        // The tag works as a name because openFragment tags each screen with its class's canonical
        // name.
        return current == null ? null : current.getTag();
    }

    public void openFragment(Class<? extends Fragment> type) {
        try {
            // commitNow applies the replacement at once, so getCurrentFragmentName sees the new
            // screen right after. Each call builds a new instance, so reopening a screen starts it
            // fresh.
            getSupportFragmentManager().beginTransaction()
                    .replace(containerId, type.newInstance(), type.getCanonicalName()).commitNow();
        } catch (InstantiationException | IllegalAccessException e) {
            // A fragment class without an accessible no-argument constructor is only logged, and
            // the current screen stays.
            LogUtil.error(TAG, e);
        }
    }

    /**
     * Into library mode: the SCORM player installed, then the library screen (whose list would
     * otherwise catch the player's zip while it is unpacked); out of it: back to the first screen.
     */
    public void setLibraryMode(boolean mode) {
        // The flag is written first, so a later onCreate opens the matching screen.
        libraryMode = mode;
        if (mode) {
            installer.open();
            openFragment(LibraryFragment.class);
        } else {
            openFragment(CategoryFragment.class);
        }
    }
}
