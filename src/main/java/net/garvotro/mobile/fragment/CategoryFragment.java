/*
 * Shows the top-level categories in a grid and opens a category's screen when one is picked.
 * Creating the view binds the grid and requests the category array from the server. The callback
 * copies the array into a list and hands it to the adapter, which receives this fragment and can
 * call openCategory with a position in that list.
 */
package net.garvotro.mobile.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.garvotro.cms.bcm.ctg.mvo.CateMvo;
import com.scic3.ciw.swrkm.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.garvotro.libedutto.BaseFragment;
import net.garvotro.libedutto.network.ApiClient;
import net.garvotro.libedutto.util.LogUtil;
import net.garvotro.mobile.activity.view.MainMenuView;
import net.garvotro.mobile.adapter.CategoryAdapter;
import net.garvotro.mobile.category.CategorySelectFragment;

public class CategoryFragment extends BaseFragment {
    private final String TAG = CategoryFragment.class.getSimpleName();
    /**
     * Null until a response converts; it keeps its earlier value when a conversion fails.
     */
    private List<CateMvo> categories;
    private GridView categoryGrid;

    private void bindViews(View view) {
        categoryGrid = (GridView) view.findViewById(R.id.categoryGrid);
    }

    private void requestCategories() {
        showProgress();
        ApiClient requester = new ApiClient(getActivity());
        requester.request("/cms/bcm/ctg/CateMob/selectListTopCate.mob", null, CateMvo[].class, requestCallback);
    }

    private final ApiClient.Callback requestCallback = new ApiClient.Callback() {
        @Override
        public void onSuccess(Object objectMvo, String msg) {
            hideProgress();
            LogUtil.debug(TAG, "onSuccess / objectMvo = " + objectMvo);

            try {
                // Arrays.asList gives a fixed-size view of the array, so it is copied into an
                // ArrayList; a null or non-array result throws here and is only logged.
                List<CateMvo> mvos = Arrays.asList((CateMvo[]) objectMvo);
                categories = new ArrayList<CateMvo>(mvos);
            } catch (Exception e) {
                LogUtil.error(TAG, e);
            }

            // Runs even after a failed conversion, so the grid becomes visible, and stays empty if
            // no list was ever loaded.
            showCategories();
        }

        @Override
        public void onFailure(String errorMsg, String errorCode) {
            hideProgress();
            LogUtil.debug(TAG, "onFailure / errorMsg = " + errorMsg);
            LogUtil.debug(TAG, "onFailure / errorCode = " + errorCode);
            showMessage(errorMsg);
        }
    };

    private void showCategories() {
        categoryGrid.setVisibility(View.VISIBLE);
        if (categories != null) {
            CategoryAdapter adapter = new CategoryAdapter(getActivity(), categories, this);
            categoryGrid.setAdapter(adapter);
        }
    }

    /**
     * The position must index the list given to the adapter; the category's numeric ID and name
     * travel as intent extras under the keys below.
     */
    public void openCategory(int position) {
        int id = categories.get(position).getCtgrNid();
        String nm = categories.get(position).getCtgrNm();
        Intent intent = new Intent();
        intent.setClass(getActivity(), CategorySelectFragment.class);
        intent.putExtra("category_extra_nid", id);
        intent.putExtra("category_extra_nm", nm);
        startActivity(intent);
    }

    public List<CateMvo> getCategories() {
        return categories;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_category, container, false);
        bindViews(root);
        requestCategories();
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Marks the category menu entry and sets the title each time the fragment starts, so both are
     * restored on return.
     */
    @Override
    public void onStart() {
        super.onStart();

        setSelectedMenu(MainMenuView.MENU_CATEGORY);
        setTitleBar(getString(R.string.left_drawer_category), false, false, true, false, false);
        LogUtil.debug(TAG, "onStart()");
    }
}
