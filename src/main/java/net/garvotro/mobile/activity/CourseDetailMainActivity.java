package net.garvotro.mobile.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scic3.ciw.swrkm.R;

import net.garvotro.libedutto.BaseActivity;
import net.garvotro.mobile.fragment.CourseDetailFragment;
import net.garvotro.mobile.fragment.CourseModuleListFragment;

/**
 * One course: its name above two pages, the detail and the modules. The pager's page changes
 * drive each page's setUserVisibleHint, which loads the page.
 */
public class CourseDetailMainActivity extends BaseActivity
        implements CourseDetailFragment.CourseDetailListener, CourseModuleListFragment.ScrollCallback {
    public static final String EXTRA_CRS_NM = "extra_crs_nm";
    public static final String EXTRA_CRS_NID = "extra_crs_nid";

    /** Whether the user has entered the course (entrance status A or D). */
    public boolean entered;

    /** Whether the LMS may be entered, from the course's LMS entrance flag. */
    public boolean canEnterLms;

    private Integer cmtNid;
    private String entranceStatus;
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String crsNm = getIntent().getStringExtra(EXTRA_CRS_NM);
        int crsNid = getIntent().getIntExtra(EXTRA_CRS_NID, 0);
        setTitleBar(crsNm, true, false, false, false, false);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        titleView = new TextView(this);
        titleView.setText(crsNm);
        titleView.setTextSize(20);
        titleView.setPadding(24, 16, 24, 16);
        root.addView(titleView);

        final ViewPager pager = new ViewPager(this);
        pager.setId(View.generateViewId());
        PagerTabStrip tabs = new PagerTabStrip(this);
        ViewPager.LayoutParams tabParams = new ViewPager.LayoutParams();
        tabParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        tabParams.gravity = android.view.Gravity.TOP;
        pager.addView(tabs, tabParams);
        final Fragment[] pages = {CourseDetailFragment.newInstance(), CourseModuleListFragment.newInstance()};
        for (Fragment page : pages) {
            Bundle args = new Bundle();
            args.putInt("todo_nid_name", crsNid);
            page.setArguments(args);
        }
        final String[] titles = {getString(R.string.course_tab_detail), getString(R.string.course_tab_modules)};
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }

            // A page is told it is shown only once it is attached, so that it loads with its host.
            @Override
            public void setPrimaryItem(ViewGroup container, int position, Object object) {
                if (((Fragment) object).isAdded()) {
                    super.setPrimaryItem(container, position, object);
                }
            }

            // The first pages are attached only when the pager's first update ends, after it named the
            // page shown: that page is told here (a page already told is left as it is).
            @Override
            public void finishUpdate(ViewGroup container) {
                super.finishUpdate(container);
                setPrimaryItem(container, pager.getCurrentItem(), pages[pager.getCurrentItem()]);
            }
        });
        root.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
    }

    @Override
    public void onCmtNid(Integer cmtNid) {
        this.cmtNid = cmtNid;
    }

    public Integer getCmtNid() {
        return cmtNid;
    }

    @Override
    public void onEnrollState(String enrBtnYn, String lmsYn) {
        canEnterLms = "Y".equals(lmsYn);
    }

    /**
     * The course name gives its room to the module list while the list scrolls down.
     */
    @Override
    public void onScrollChanged(int scrollY, boolean scrollingDown) {
        titleView.setVisibility(scrollingDown && scrollY > titleView.getHeight() ? View.GONE : View.VISIBLE);
    }

    public void setEntranceStatus(String status) {
        entranceStatus = status;
    }

    public String getApplyStatus() {
        return entranceStatus;
    }
}
