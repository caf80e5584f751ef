/*
 * Activity that fetches one module activity by the nid in its intent and shows it as a title text
 * above a WebView. The request runs after the layout is set. On success, the activity name goes to
 * both the text and the title bar, and the WebView opens its play URL. On failure, the error
 * message appears in a dialog.
 */
package net.garvotro.mobile.category;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvotro.ptl.lms.act.mvo.ActvtImplMvo;
import com.garvotro.ptl.lms.act.mvo.ActvtImplResMvo;

import net.garvotro.libedutto.BaseActivity;
import net.garvotro.libedutto.data.RequestParams;
import net.garvotro.libedutto.network.ApiClient;

/**
 * One module's content: loads the module's activity and shows its name and its page.
 */
public class ContentDetailActivity extends BaseActivity {
    private TextView titleView;
    private WebView contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        titleView = new TextView(this);
        root.addView(titleView);
        contentView = new WebView(this);
        root.addView(contentView);
        // The views exist before the request starts, so the callback can fill them.
        setContentView(root);

        showLoading();
        RequestParams params = new RequestParams();
        params.put("toDoNid", getIntent().getIntExtra("extra_cnts_acvtimpl_nid", 0));
        new ApiClient(this).request("/ptl/lms/act/Todo/selectActvtImpl.mob", params, ActvtImplResMvo.class,
                new ApiClient.Callback() {
                    @Override
                    public void onSuccess(Object responseObject, String url) {
                        hideLoading();
                        ActvtImplMvo content = ((ActvtImplResMvo) responseObject).getActvtImplInfo();
                        titleView.setText(content.getActvtImplNm());
                        // The title bar shows the name only once the load succeeds.
                        setTitleBar(content.getActvtImplNm(), true, false, false, false, false);
                        contentView.loadUrl(content.getPlayUrl());
                    }

                    @Override
                    public void onFailure(String errorMsg, String errorCode) {
                        hideLoading();
                        showMessageDialog(errorMsg);
                    }
                });
    }
}
