package net.garvotro.libedutto;

import android.support.v4.app.Fragment;
import android.widget.Toast;

/**
 * Base of every screen part; hands the loading indicator, the title bar and the menu mark to its
 * host BaseActivity. Calls that arrive after the fragment left its host are dropped.
 */
public class BaseFragment extends Fragment {

    private BaseActivity host() {
        return getActivity() instanceof BaseActivity ? (BaseActivity) getActivity() : null;
    }

    public void showProgress() {
        if (host() != null) {
            host().showLoading();
        }
    }

    public void hideProgress() {
        if (host() != null) {
            host().hideLoading();
        }
    }

    public void showMessage(String message) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }
    }

    public void setTitleBar(String title, boolean showBack, boolean showSearch, boolean showMenu, boolean showEdit,
            boolean showClose) {
        if (host() != null) {
            host().setTitleBar(title, showBack, showSearch, showMenu, showEdit, showClose);
        }
    }

    public void setSelectedMenu(int menuId) {
        if (host() != null) {
            host().setSelectedMenu(menuId);
        }
    }

    public ContentLauncher getContentLauncher() {
        return new ContentLauncher(getActivity());
    }
}
