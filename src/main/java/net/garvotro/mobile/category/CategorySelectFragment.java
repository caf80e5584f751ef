/*
 * Activity that lists the items of one category. The title bar shows the category name from the
 * intent. The category's nid is then posted to the category-item endpoint, and the returned array
 * fills the list through ContentsListAdapter. A loading indicator covers the wait and is hidden on
 * either outcome, and a failure shows the server's message in a dialog.
 */
package net.garvotro.mobile.category;

import android.os.Bundle;
import android.widget.ListView;

import com.garvotro.ptl.ctg.lst.mvo.CategoryItemMvo;

import java.util.Arrays;

import net.garvotro.libedutto.BaseActivity;
import net.garvotro.libedutto.data.RequestParams;
import net.garvotro.libedutto.network.ApiClient;
import net.garvotro.mobile.adapter.ContentsListAdapter;

/**
 * The items of one category, opened from the category grid with the category's nid and name.
 */
public class CategorySelectFragment extends BaseActivity {
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBar(getIntent().getStringExtra("category_extra_nm"), true, false, false, false, false);
        listView = new ListView(this);
        setContentView(listView);

        showLoading();
        RequestParams params = new RequestParams();
        // A missing nid extra is sent as 0.
        params.put("ctgrNid", getIntent().getIntExtra("category_extra_nid", 0));
        new ApiClient(this).request("/ptl/ctg/lst/CategoryMob/selectListCategoryItem.mob", params,
                CategoryItemMvo[].class, new ApiClient.Callback() {
                    @Override
                    public void onSuccess(Object responseObject, String url) {
                        hideLoading();
                        // The response is cast to the array type requested above, and
                        // Arrays.asList wraps it as a fixed-size list.
                        listView.setAdapter(new ContentsListAdapter(CategorySelectFragment.this,
                                Arrays.asList((CategoryItemMvo[]) responseObject)));
                    }

                    @Override
                    public void onFailure(String errorMsg, String errorCode) {
                        hideLoading();
                        showMessageDialog(errorMsg);
                    }
                });
    }
}
