/*
 * Loads one course for a to-do ID and shows it as a list with a header of course details.
 * loadCourse requests the course whenever the fragment becomes visible or an activity started with
 * request code 1 returns. showCourse then reports the comment ID and enrollment flags through
 * CourseDetailListener, sets the entrance state on CourseDetailMainActivity, fills the header and
 * builds the rows. The rows are one summary item followed by one item per activity, with the first
 * and last activity flagged for the adapter. The to-do ID from the arguments, the listener from
 * onAttach and the views from onCreateView must all be in place before a load.
 */
package net.garvotro.mobile.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvotro.ptl.lms.act.mvo.CrsInfoMvo;
import com.garvotro.ptl.lms.act.mvo.CrsResMvo;
import com.garvotro.ptl.lms.act.mvo.CrtfsInfoMvo;
import com.garvotro.ptl.lms.act.mvo.DispGrpActvtMvo;
import com.scic3.ciw.swrkm.R;
import com.lansabex.opus.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import net.garvotro.libedutto.BaseFragment;
import net.garvotro.libedutto.data.RequestParams;
import net.garvotro.libedutto.network.ApiClient;
import net.garvotro.libedutto.image.ImageLoader;
import net.garvotro.libedutto.util.ConvertUtil;
import net.garvotro.libedutto.util.LogUtil;
import net.garvotro.libedutto.util.StringUtil;
import net.garvotro.mobile.activity.CourseDetailMainActivity;
import net.garvotro.mobile.adapter.CourseCompletionAdapter;

public class CourseDetailFragment extends BaseFragment {
    private static final String TAG = CourseDetailFragment.class.getSimpleName();
    private ListView courseListView;
    private ImageView thumbnailView;
    private TextView titleView, dateView, descView, dtmgView;
    private CrsInfoMvo courseInfo;
    private int todoNid = 0;
    /**
     * Set in onAttach and used without a null check in showCourse.
     */
    private CourseDetailListener listener;

    private void bindViews(View root) {
        courseListView = (ListView) root.findViewById(R.id.course_detail_listview);

        View header = View.inflate(getActivity(), R.layout.header_course_detail, null);

        thumbnailView = (ImageView) header.findViewById(R.id.course_detail_image);
        titleView = (TextView) header.findViewById(R.id.course_detail_title);
        dateView = (TextView) header.findViewById(R.id.course_detail_date);
        descView = (TextView) header.findViewById(R.id.course_detail_desc);
        dtmgView = (TextView) header.findViewById(R.id.course_detail_dtmg);

        // The header is added as a non-selectable row, so the adapter's items follow it in the
        // list.
        courseListView.addHeaderView(header, null, false);
    }

    /**
     * Any exception thrown here, for example by a missing course info or listener, is caught and
     * logged by loadCourse's callback, which still hides the progress.
     */
    private void showCourse(CrsResMvo mvo) {
        List<CourseDetailItem> list = new ArrayList<>();

        courseInfo = mvo.getCrsInfo();
        if (courseInfo.getCmtNid() != null) {
            listener.onCmtNid(courseInfo.getCmtNid());
        }
        String enrBtnYn = courseInfo.getEnrBtnYn();
        String lmsEntrnYn = courseInfo.getLmsEntrnYn();
        listener.onEnrollState(enrBtnYn, lmsEntrnYn);

        ((CourseDetailMainActivity) getActivity()).setEntranceStatus(StringUtil.nullToEmpty(courseInfo.getEntStsCd()));

        if (courseInfo != null) {
            bindCourseInfo();
        }

        // The summary row is type 0 and carries the completion and entrance fields that the
        // adapter reads.
        CourseDetailItem infoItem = new CourseDetailItem();
        infoItem.setType(0);
        infoItem.setComplStdPt(courseInfo.getComplStdPt());
        infoItem.setComplTypCd(courseInfo.getComplTypCd());
        infoItem.setEntrnTotPt(courseInfo.getEntrnTotPt());
        infoItem.setEntCnt(courseInfo.getEntCnt());
        infoItem.setComplStdCd(courseInfo.getComplStdCd());
        infoItem.setComplStdNm(courseInfo.getComplStdNm());
        list.add(infoItem);

        List<DispGrpActvtMvo> actvtMvoList = mvo.getActvtList();
        if (actvtMvoList != null) {
            // With three activities, the list becomes summary, activity 0 marked first, activity
            // 1, then activity 2 marked last; a single activity is both first and last.
            for (int i = 0; i < actvtMvoList.size(); i++) {
                CourseDetailItem item = new CourseDetailItem();
                item.setType(1);
                item.setActivityMvo(actvtMvoList.get(i));

                if (i == 0) {
                    item.setFirst(true);
                }

                if (i == actvtMvoList.size() - 1) {
                    item.setLast(true);
                }

                list.add(item);
            }
        }

        CourseCompletionAdapter adapter = new CourseCompletionAdapter(getActivity(), list);
        courseListView.setAdapter(adapter);

        // The entered flag is true only for entrance status "A" or "D"; a null status is treated
        // as empty and gives false.
        if (courseInfo != null) {
            ((CourseDetailMainActivity) getActivity()).entered = "A".equals(StringUtil.nullToEmpty(courseInfo.getEntStsCd())) ||
                    "D".equals(StringUtil.nullToEmpty(courseInfo.getEntStsCd()));
        }
    }

    public static CourseDetailFragment newInstance() {
        Bundle bundle = new Bundle();
        CourseDetailFragment instance = new CourseDetailFragment();
        instance.setArguments(bundle);
        return instance;
    }

    /**
     * Called on every load, so each reload registers a new one-shot pre-draw listener.
     */
    private void bindCourseInfo() {
        // Load the thumbnail once the view has been measured
        thumbnailView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The thumbnail is requested at the measured view size; the listener removes
                // itself so it runs once, and returning false cancels only that draw pass.
                ImageLoader.load(courseInfo.getThumbImgUrl(), thumbnailView, R.drawable.img_course_default,
                        thumbnailView.getWidth(), thumbnailView.getHeight());

                thumbnailView.getViewTreeObserver().removeOnPreDrawListener(this);
                return false;
            }
        });

        titleView.setText(StringUtil.nullToEmpty(courseInfo.getCrsNm()));
        // Shows the course period as the formatted start and end joined by " ~ ".
        dateView.setText(ConvertUtil.formatDate(courseInfo.getCrsStrDtm()) + " ~ " + ConvertUtil.formatDate(courseInfo.getCrsEndDtm()));
        descView.setText(StringUtil.nullToEmpty(courseInfo.getCrsDtlDesc()));
        dtmgView.setText(StringUtil.nullToEmpty(courseInfo.getDtmgNm()));

        // The description row is hidden when its text is empty, so no blank space is left.
        if (!StringUtil.isEmpty(courseInfo.getCrsDtlDesc())) {
            descView.setVisibility(View.VISIBLE);
        } else {
            descView.setVisibility(View.GONE);
        }
    }

    public void loadCourse() {
        showProgress();

        ApiClient requester = new ApiClient(getActivity());

        RequestParams param = new RequestParams();
        param.put("toDoNid", todoNid);

        requester.request("/ptl/lms/act/Todo/selectCrs.mob", param, CrsResMvo.class, new ApiClient.Callback() {
            @Override
            public void onSuccess(Object objectMvo, String msg) {
                try {
                    CrsResMvo mvo = (CrsResMvo) objectMvo;
                    showCourse(mvo);
                } catch (Exception e) {
                    LogUtil.error(TAG, e);
                } finally {
                    hideProgress();
                }
            }

            @Override
            public void onFailure(String errorMsg, String errorCode) {
                hideProgress();
                showMessage(errorMsg);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 1 triggers a reload, whatever the result code.
        if (requestCode == 1) {
            loadCourse();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A non-Activity context leaves the listener unset; an activity that does not implement
        // CourseDetailListener throws ClassCastException here.
        if (context instanceof Activity) {
            listener = (CourseDetailListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_course_detail, container, false);
        bindViews(root);
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);

        // Reads the ID back through getArguments, which now returns args; without the key, the
        // previous value is kept.
        if (args != null && args.containsKey("todo_nid_name")) {
            todoNid = getArguments().getInt("todo_nid_name", 0);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Reloads on each change to visible, so the course is fetched again every time the page is
        // shown.
        if (isVisibleToUser) {
            loadCourse();
        }
    }

    /**
     * Row model for CourseCompletionAdapter: type 0 uses the completion and entrance fields, and
     * type 1 uses the activity and the first and last flags.
     */
    public class CourseDetailItem {
        private int type;
        private DispGrpActvtMvo activityMvo;
        private Integer complStdPt;
        private String complTypCd;
        private Integer entrnTotPt;
        private String complStdCd;
        private String complStdNm;
        private CrtfsInfoMvo certificateInfo;
        private Integer entCnt;
        private boolean first, last;

        public void setType(int type) {
            this.type = type;
        }

        public void setActivityMvo(DispGrpActvtMvo activityMvo) {
            this.activityMvo = activityMvo;
        }

        public void setComplStdPt(Integer complStdPt) {
            this.complStdPt = complStdPt;
        }

        public void setComplTypCd(String complTypCd) {
            this.complTypCd = complTypCd;
        }

        public void setFirst(boolean first) {
            this.first = first;
        }

        public boolean isFirst() {
            return first;
        }

        public void setEntrnTotPt(Integer entrnTotPt) {
            this.entrnTotPt = entrnTotPt;
        }

        public void setComplStdCd(String complStdCd) {
            this.complStdCd = complStdCd;
        }

        public void setLast(boolean last) {
            this.last = last;
        }

        public boolean isLast() {
            return last;
        }

        public Integer getComplStdPt() {
            return complStdPt;
        }

        public void setEntCnt(Integer entCnt) {
            this.entCnt = entCnt;
        }

        public void setComplStdNm(String complStdNm) {
            this.complStdNm = complStdNm;
        }

        public Integer getEntrnTotPt() {
            return entrnTotPt;
        }

        public String getComplTypCd() {
            return complTypCd;
        }

        public int getType() {
            return type;
        }

        public DispGrpActvtMvo getActivityMvo() {
            return activityMvo;
        }

        public CrtfsInfoMvo getCertificateInfo() {
            return certificateInfo;
        }

        public Integer getEntCnt() {
            return entCnt;
        }

        public String getComplStdCd() {
            return complStdCd;
        }

        public String getComplStdNm() {
            return complStdNm;
        }
    }

    /**
     * Implemented by the host activity; onCmtNid is called only when the course has a comment ID,
     * and onEnrollState is called for every course shown.
     */
    public interface CourseDetailListener {
        void onCmtNid(Integer cmtNid);
        void onEnrollState(String enrBtnYn, String lmsYn);
    }
}
