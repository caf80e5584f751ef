/*
 * Shows a paged grid of courses in one course group, filtered by a course-name keyword.
 * onCreateView reads the depth, group id and names from the arguments, initViews builds the
 * breadcrumb header, adapter and listeners, and loadCourses(0) asks for the first page.
 * listCallback either replaces or extends courseItems depending on rowOffset, while onScroll asks
 * for the next page of 30 when the visible end reaches pageLimit. rowOffset, pageLimit and
 * totalCount are shared by these three, and search resets them before reloading from offset 0.
 */
package net.garvotro.mobile.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvotro.ptl.lms.crs.mvo.PtlLmsCrsItemMvo;
import com.garvotro.ptl.lms.crs.mvo.PtlLmsCrsMvo;
import com.scic3.ciw.swrkm.R;

import java.util.ArrayList;
import java.util.List;

import net.garvotro.libedutto.BaseActivity;
import net.garvotro.libedutto.BaseFragment;
import net.garvotro.libedutto.data.RequestParams;
import net.garvotro.libedutto.network.ApiClient;
import net.garvotro.libedutto.util.ConvertUtil;
import net.garvotro.libedutto.util.LogUtil;
import net.garvotro.libedutto.util.StringUtil;
import net.garvotro.libedutto.widget.CommonSearchView;
import net.garvotro.mobile.activity.view.MainMenuView;
import net.garvotro.mobile.adapter.CourseListAdapter;

/**
 * 과정 목록.
 */
public class CourseListFragment extends BaseFragment implements View.OnClickListener, AbsListView.OnScrollListener,
    AdapterView.OnItemClickListener {
  /** This Fragment's TAG Value */
  private final String TAG = CourseListFragment.class.getSimpleName();

  private CommonSearchView searchView;

  private TextView searchResultView;

  private GridView courseGrid;

  private LinearLayout emptyLayout;

  private LinearLayout noSearchLayout;

  private Context context;

  private CourseListAdapter courseAdapter;

  /**
   * The same list object is given to the adapter and is only cleared or appended in place, so it
   * holds every page loaded since the last refresh or search; item clicks index into it directly.
   */
  private final List<PtlLmsCrsItemMvo> courseItems = new ArrayList<PtlLmsCrsItemMvo>();

  /**
   * Sent as crsGrpNid; 0 when the arguments lack the key.
   */
  private int crsGroupNid;

  private String courseName;

  /**
   * Offset of the last request, set by loadCourses before it is sent; listCallback treats 0 as a
   * fresh load that replaces the list and anything larger as a page to append.
   */
  private int rowOffset = 0;

  /**
   * Stays -1 when the fragment has no arguments, which hides the breadcrumb; arguments without the
   * key give 0, which initViews handles in its last branch like depth 3.
   */
  private int depth = -1;

  /**
   * Total reported by the server; onScroll stops asking for pages once courseItems holds this
   * many.
   */
  private int totalCount = 0;

  /**
   * Item count at which onScroll asks for the next page. It grows by the page size (30) before
   * each extra request, so the same scroll position cannot trigger the same page twice, and shrinks
   * back when that page fails.
   */
  private int pageLimit = 30;

  private String depth1Name;

  /**
   * Sent as crsNm; empty until a search is made, and trimmed by search.
   */
  private String searchKeyword = "";

  private final ApiClient.Callback listCallback = new ApiClient.Callback() {
    @Override
    public void onSuccess(Object responseObject, String url) {
      LogUtil.debug(TAG, "onSuccess / objectMvo = " + responseObject);
      try {
        // 성공...
        PtlLmsCrsMvo courseMvo = (PtlLmsCrsMvo) responseObject;
        // The result text is updated before the empty check, so a count of 0 is shown too.
        totalCount = courseMvo.getTotalCnt();
        searchResultView.setText(StringUtil.formatResource(context, R.string.common_search_all_cases,
            String.valueOf(totalCount)));

        if (totalCount == 0) {
          // 등록된 과정이 없는 경우...
          emptyLayout.setVisibility(View.VISIBLE);
          noSearchLayout.setVisibility(View.GONE);
          courseGrid.setVisibility(View.GONE);
        } else {
          // 등록된 과정이 있을 경우...
          emptyLayout.setVisibility(View.GONE);
          noSearchLayout.setVisibility(View.GONE);
          courseGrid.setVisibility(View.VISIBLE);
          if (rowOffset <= 0) {
            // 데이터 새롭게 불러옴. ( 처음 | refresh )
            courseItems.clear();
            // Back to one page, so the next scroll trigger is at the 30th item again.
            pageLimit = 30;
          }
          // Each page is appended; with rowOffset 30 and 30 rows returned, courseItems grows from
          // 30 to 60.
          courseItems.addAll(courseMvo.getCrsList());
          courseAdapter.setItems(courseItems);
          courseAdapter.notifyDataSetChanged();
        }
      } catch (Exception e) {
        LogUtil.error(TAG, e);
        // A response that throws here, for example one that is not a PtlLmsCrsMvo, undoes the
        // increment onScroll made, just as onFailure does.
        if (rowOffset > 0) {
          pageLimit -= 30;
        }
      } finally {
        // Runs whether the response was handled or threw, so the progress shown by loadCourses is
        // always dismissed.
        hideProgress();
      }
    }

    @Override
    public void onFailure(String errorMsg, String errorCode) {
      hideProgress();
      // A next page that did not arrive may be asked for again.
      if (rowOffset > 0) {
        pageLimit -= 30;
      }
      LogUtil.debug(TAG, "onFailure / errorMsg = " + errorMsg);
      LogUtil.debug(TAG, "onFailure / errorCode = " + errorCode);
      showMessage(errorMsg);
    }
  };

  /**
   * 과정 목록 전체 탭 View Load.
   * 
   * @param rootView
   *          View
   */
  private void initViews(View rootView) {

    searchView = (CommonSearchView) rootView.findViewById(R.id.commonSearchView);

    LinearLayout depthLayout = (LinearLayout) rootView.findViewById(R.id.course_depth_layout);

    TextView tvDepth1 = (TextView) rootView.findViewById(R.id.course_1depth_tv);
    ImageView ivDepth2 = (ImageView) rootView.findViewById(R.id.course_2depth_icon);
    TextView tvDepth3 = (TextView) rootView.findViewById(R.id.course_3depth_tv);

    searchResultView = (TextView) rootView.findViewById(R.id.course_search_result);

    courseGrid = (GridView) rootView.findViewById(R.id.courselistGrid);

    emptyLayout = (LinearLayout) rootView.findViewById(R.id.course_layout_empty_list);
    noSearchLayout = (LinearLayout) rootView.findViewById(R.id.course_layout_nosearch_list);

    // With no depth the breadcrumb row is hidden and the search view gets 10 dp of top padding
    // instead.
    if (-1 == depth) {

      searchView.setPadding(0, (int) ConvertUtil.dpToPx(10.0F, context), 0, 0);

      depthLayout.setVisibility(View.GONE);
      ivDepth2.setVisibility(View.GONE);
      tvDepth1.setVisibility(View.GONE);

    } else if (1 == depth) {
      // 1 Depth.
      tvDepth3.setText(depth1Name);
      ivDepth2.setVisibility(View.GONE);
      tvDepth1.setVisibility(View.GONE);
    } else if (2 == depth) {
      // 2 Depth.
      tvDepth1.setText(depth1Name);
      tvDepth3.setText(courseName);
    } else {
      // 3 Depth.
      tvDepth1.setText(depth1Name);
      // breadcrumbs
      ivDepth2.setImageResource(R.drawable.img_breadcrumbs);
      tvDepth3.setText(courseName);
    }
    // 출력.
    courseAdapter = new CourseListAdapter(context, courseItems);
    courseGrid.setOnItemClickListener(this);
    courseGrid.setAdapter(courseAdapter);

    searchView.setGreenTheme(true);
    searchView.setListener(new CommonSearchView.OnSearchListener() {
      @Override
      public void onSearch(String text) {
        search();
      }
    });

    courseGrid.setOnScrollListener(this);
    courseGrid.setOnItemClickListener(this);
  }

  /**
   * rowNum is stored in rowOffset before the request so the callback can tell a first page from a
   * later one; the page size of 30 matches the step pageLimit moves by.
   */
  private void loadCourses(int rowNum) {
    // 과정 데이터 불러오기.
    LogUtil.debug(TAG, "CourseFragment getSearchData ::::::::   ");
    showProgress();
    ApiClient apiClient = new ApiClient(getActivity());
    rowOffset = rowNum;
    RequestParams params = new RequestParams();
    params.put("crsGrpNid", crsGroupNid);
    params.put("rowNum", rowNum);
    params.put("pageSize", 30); // 한번에 보여지는 과정 개수.
    params.put("crsNm", searchKeyword);
    apiClient.request("/ptl/lms/crs/CourseMob/selectListCourse.mob", params, PtlLmsCrsMvo.class, listCallback);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_course_list, container, false);
    // Taken before initViews, which needs it for the dp conversion and the adapter.
    context = super.getContext();

    // Bundle data 수신
    if (null != getArguments()) {
      depth = getArguments().getInt("course_extra_depth", 0);
      crsGroupNid = getArguments().getInt("course_extra_nid", 0);
      courseName = getArguments().getString("course_extra_nm");
      depth1Name = getArguments().getString("course_extra_nm_1depth");
    }

    initViews(rootView);

    loadCourses(0);

    return rootView;
  }

  @Override
  public void onStart() {
    super.onStart();

    // 과정
    setSelectedMenu(MainMenuView.MENU_COURSE);
    setTitleBar(StringUtil.getStringByName(getContext(), "todo_filter_process"), false, false, false, false, false);
  }

  /**
   * The host is cast to BaseActivity, which opens the course by its name and id.
   */
  public void onCourseSelected(PtlLmsCrsItemMvo item) {
    ((BaseActivity) getActivity()).openCourse(item.getCrsNm(), item.getCrsNid().intValue());
  }

  @Override
  public void onClick(View view) {
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    onCourseSelected(courseItems.get(position));
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    // Home and the search action are consumed here by returning true; the search action only shows
    // a toast.
    switch (item.getItemId()) {
    case android.R.id.home:
      break;
    case R.id.action_search:
      Toast.makeText(context, "Category Search", Toast.LENGTH_SHORT).show();
      break;
    default:
      return super.onOptionsItemSelected(item);
    }
    return true;
  }

  /**
   * Example: 30 items loaded and totalCount 75; when items 20 to 29 are visible, 20 + 10 equals
   * pageLimit 30, so pageLimit becomes 60 and the page at offset 30 is requested. Raising
   * pageLimit before the request stops later onScroll calls at the same position from asking
   * again, and the check needs an exact match, not at-least.
   */
  @Override
  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
      int totalItemCount) {

    // check to see if we should load more items
    if (((firstVisibleItem + visibleItemCount) == pageLimit) && (courseItems.size() < totalCount)) {
      // load more items
      pageLimit += 30;
      loadCourses(courseItems.size());
    }
  }

  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState) {}

  private void search() {
    // 검색 버튼을 눌렀을 때...
    searchKeyword = searchView.getText().trim();
    searchView.setText(searchKeyword);
    // With totalCount 0 and an empty list, onScroll cannot ask for more pages until the new first
    // page arrives.
    totalCount = 0;
    pageLimit = 30;
    courseItems.clear();
    courseAdapter.setItems(courseItems);
    courseAdapter.notifyDataSetChanged();
    loadCourses(0);
  }
}
