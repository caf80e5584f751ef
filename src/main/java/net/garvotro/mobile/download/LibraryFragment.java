/*
 * Lists the contents kept on the device. onCreateView creates a bare ListView and starts a sync
 * that shows the progress indicator, and each successful ContentSyncTask run swaps in a new
 * adapter over the task's contents. The fragment hides progress first, then passes the outcome to
 * the caller's callback when one is given.
 */
package net.garvotro.mobile.download;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.scic3.ciw.swrkm.R;

import net.garvotro.libedutto.BaseFragment;
import net.garvotro.mobile.activity.view.MainMenuView;

/**
 * The library screen: the contents kept on the device, refreshed by syncContents.
 */
public class LibraryFragment extends BaseFragment {
    private ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list must exist before syncContents runs, because the success callback sets its
        // adapter.
        listView = new ListView(getActivity());
        syncContents(true, null);
        return listView;
    }

    @Override
    public void onStart() {
        super.onStart();
        setSelectedMenu(MainMenuView.MENU_LIBRARY);
        setTitleBar(getString(R.string.menu_library), false, false, false, false, false);
    }

    /**
     * Reads the kept contents again and lists them; callback may be null.
     */
    public void syncContents(boolean showLoading, final SyncCallback callback) {
        if (showLoading) {
            showProgress();
        }
        // A one-element array lets the callback reach the task that is built in this same
        // statement.
        final ContentSyncTask[] task = new ContentSyncTask[1];
        task[0] = new ContentSyncTask(getActivity(), new SyncCallback() {
            @Override
            public void onSuccess() {
                hideProgress();
                // The task can finish after the fragment is detached; with no activity there is no
                // context for an adapter, so the list is left as it was.
                if (getActivity() != null) {
                    listView.setAdapter(new ArrayAdapter<String>(getActivity(),
                            android.R.layout.simple_list_item_1, task[0].getContents()));
                }
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailure() {
                // A failed sync keeps the previous list.
                hideProgress();
                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
        task[0].execute();
    }

    public interface SyncCallback {
        void onSuccess();

        void onFailure();
    }
}
