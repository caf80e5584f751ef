/*
 * Starts the content detail screen for one course module, copying the module's channel, content,
 * course and activity ids and its chat flag into the intent.
 */
package net.garvotro.libedutto;

import android.app.Activity;
import android.content.Intent;

import com.garvotro.ptl.lms.act.mvo.DispGrpActvtMvo;

import net.garvotro.mobile.category.ContentDetailActivity;

/**
 * Opens the content of a course module on its detail screen.
 */
public class ContentLauncher {
    private final Activity activity;

    public ContentLauncher(Activity activity) {
        this.activity = activity;
    }

    /**
     * fromCourse is passed through unchanged as isFromCourse, so the detail screen can tell how it
     * was opened.
     */
    public void launch(DispGrpActvtMvo module, boolean fromCourse) {
        Intent intent = new Intent(activity, ContentDetailActivity.class);
        // The ids are Integer objects, so they are stored as object extras and a null id stays
        // null instead of failing.
        intent.putExtra("extra_chNid", module.getChNid());
        intent.putExtra("extra_cntsNid", module.getCntsNid());
        intent.putExtra("extra_crsNid", module.getCrsNid());
        intent.putExtra("extra_cnts_acvtimpl_nid", module.getActvtImplNid());
        intent.putExtra("extra_chat_sup_yn", module.getChatSupYn());
        intent.putExtra("isFromCourse", fromCourse);
        activity.startActivity(intent);
    }
}
