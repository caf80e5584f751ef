package net.garvotro.mobile.fragment;

import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.garvotro.lms.sbj.lch.mvo.LiveChannelStatusMvo;
import com.garvotro.ptl.lms.act.mvo.ActvtImplMvo;
import com.garvotro.ptl.lms.act.mvo.ActvtImplResMvo;
import com.garvotro.ptl.lms.act.mvo.CrsResMvo;
import com.garvotro.ptl.lms.act.mvo.DispGrpActvtMvo;
import com.scic3.ciw.swrkm.R;
import com.lansabex.opus.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import net.garvotro.libedutto.BaseFragment;
import net.garvotro.libedutto.data.RequestParams;
import net.garvotro.libedutto.model.CourseModuleItem;
import net.garvotro.libedutto.network.ApiClient;
import net.garvotro.libedutto.util.LogUtil;
import net.garvotro.libedutto.util.StringUtil;
import net.garvotro.libedutto.widget.CommonEmptyView;
import net.garvotro.mobile.activity.CourseDetailMainActivity;
import net.garvotro.mobile.activity.LiveChannelActivity;
import net.garvotro.mobile.adapter.CourseModuleAdapter;

public class CourseModuleListFragment extends BaseFragment {

  private static final String TAG = CourseModuleListFragment.class.getSimpleName();

  private ListView moduleListView;

  private CourseModuleAdapter moduleAdapter;

  private RelativeLayout applyGuideLayout;

  /**
   * Set in onAttach from the host activity; a host that does not implement ScrollCallback makes
   * that cast throw ClassCastException.
   */
  private CourseModuleListFragment.ScrollCallback scrollCallback;

  /**
   * Id of the activity last launched from this list; above 0 it tells onResume and loadCourse to
   * restore expansions and scroll, and loadCourse sets it back to 0 after every result.
   */
  public Integer expandedActvtNid = 0;

  /**
   * setUserVisibleHint can arrive before onCreateView, so loading waits until the views exist.
   */
  private boolean viewCreated = false;

  /**
   * Running sum of item heights for the rows scrolled past, kept because a ListView gives no
   * absolute scroll offset.
   */
  private int scrollY = 0;

  /**
   * Index at which scrollY was last moved by one itemHeight.
   */
  private int lastFirstVisibleItem = 0;

  /**
   * Height of the first visible child, measured while its index stays the same and added to or
   * taken off scrollY when the index changes.
   */
  private int itemHeight = 0;

  private boolean scrollingDown;

  /**
   * First visible index and its top from the previous onScroll call, compared with the current
   * ones to tell the scroll direction.
   */
  private int lastScrolledFirstItem = 0;

  private int lastScrollY = 0;

  private List<DispGrpActvtMvo> activities = new ArrayList<DispGrpActvtMvo>();

  private CrsResMvo course;

  private ApiClient apiClient;

  private CommonEmptyView emptyView;

  private int todoNid = 0;

  private final CourseModuleAdapter.ModuleActionListener moduleListener =
      new CourseModuleAdapter.ModuleActionListener() {
        @Override
        public void onModuleSelected(int position) {
          DispGrpActvtMvo dvo = activities.get(position);
          // Entry is gated first by the host's canEnterLms, then by the course status code: only
          // ING opens content, while PRE and any other code show a message.
          if (((CourseDetailMainActivity) getActivity()).canEnterLms) {
            if ("ING".equals(course.getCrsInfo().getCrsDtmStsCd())) {
              // 교육 진행중
              if (dvo.getPrreqActvtImplNid() != 0 && !"Y".equals(dvo.getPrreqActvtComplYn())) {
                // A prerequisite id other than 0 whose completion flag is not Y shows the
                // prerequisite dialog instead of launching.
                moduleAdapter.showPrerequisiteDialog(dvo.getPrreqActvtImplNid());
              } else {
                // Recorded before launching so that returning to the fragment restores this row.
                expandedActvtNid = dvo.getActvtImplNid();
                getContentLauncher().launch(dvo, true);
              }
            } else if ("PRE".equals(course.getCrsInfo().getCrsDtmStsCd())) {
              // 교육 예정
              showMessage(getString(R.string.todo_process_before_start_date));
            } else {
              // 교육 완료
              showMessage(getString(R.string.live_channel_end_live));
            }
          } else {
            showMessage(getString(R.string.todo_course_list_lms_enter_msg));
          }
        }


        @Override
        public void onLiveChannelSelected(int position) {
          // Two chained requests, first the activity details and then the live channel status; the
          // progress is hidden on each end path, including when the status is not E and nothing
          // opens.
          showProgress();
          final DispGrpActvtMvo dvo = activities.get(position);
          RequestParams params = new RequestParams();
          params.put("toDoNid", dvo.getActvtImplNid());
          params.put("toDoTypCd", dvo.getActvtTypCd());

          apiClient.request("/ptl/lms/act/Todo/selectActvtImpl.mob", params, ActvtImplResMvo.class,
              new ApiClient.Callback() {
                @Override
                public void onSuccess(Object responseObject, String url) {
                  // Final so the nested status callback can read the title and play URL.
                  final ActvtImplMvo implMvo =
                      ((ActvtImplResMvo) responseObject).getActvtImplInfo();

                  RequestParams params = new RequestParams();
                  params.put("actvtImplNid", dvo.getActvtImplNid());

                  apiClient.request("/ptl/lms/act/LiveChannel/selectLchStatus.mob", params,
                      LiveChannelStatusMvo.class, new ApiClient.Callback() {
                        @Override
                        public void onSuccess(Object responseObject, String url) {
                          LogUtil.info(TAG, "LiveChannelSelectStatus, onSuccess");
                          try {
                            LiveChannelStatusMvo statusMvo = (LiveChannelStatusMvo) responseObject;
                            if ("E".equals(statusMvo.getLchStsCd())) {
                              Intent intent =
                                  new Intent(getActivity(), LiveChannelActivity.class);
                              // Set only when the channel actually opens, so onResume restores
                              // this row.
                              expandedActvtNid = dvo.getActvtImplNid();
                              intent.putExtra("extra_cnts_title", implMvo.getActvtImplNm());
                              intent.putExtra("extra_cnts_live_url", implMvo.getPlayUrl());
                              intent.putExtra("extra_cnts_acvtimpl_nid", dvo.getActvtImplNid());
                              intent.putExtra("extra_chat_sup_yn", "Y"
                                  .equals(statusMvo.getChatSupYn()));
                              intent.putExtra("isFromCourse", true);
                              // With these flags an instance of LiveChannelActivity already in the
                              // task is brought to the front and the activities above it are
                              // closed, instead of stacking a new one.
                              intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                                  | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                              startActivity(intent);
                            }
                          } catch (Exception e) {
                            LogUtil.error(TAG, e);
                          } finally {
                            hideProgress();
                          }
                        }

                        @Override
                        public void onFailure(String errorMsg, String errorCode) {
                          LogUtil.info(TAG, "LiveChannelSelectStatus, onFailure, errorMsg : " + errorMsg
                              + ", errorCode : " + errorCode);
                          hideProgress();
                          showMessage(errorMsg);
                        }
                      });
                }

                @Override
                public void onFailure(String errorMsg, String errorCode) {
                  hideProgress();
                  showMessage(errorMsg);
                }
              });
        }

        @Override
        public void openModule(int position) {
          // Only scrolls toward the row; it does not highlight or select it.
          moduleListView.smoothScrollToPosition(position);
        }

        @Override
        public boolean isOpenable(int position) {
          // Returns true only when the row at position is laid out on screen; then it refreshes
          // the adapter, blinks the row's module_layout and selects it.
          boolean isOpenable = false;

          if (moduleListView.getFirstVisiblePosition() <= position
              && moduleListView.getLastVisiblePosition() >= position) {
            // getChildAt counts visible children only, so the index is relative: with first
            // visible position 5, position 7 is child 2.
            View curview = moduleListView.getChildAt(position - moduleListView.getFirstVisiblePosition());
            LinearLayout module;
            if (curview != null) {
              module = (LinearLayout) curview.findViewById(R.id.module_layout);
              moduleAdapter.notifyDataSetChanged();
              highlightLayout(module);
              isOpenable = true;
              moduleListView.setSelection(position);
            }
          }

          return isOpenable;
        }
      };

  private boolean visibleToUser = false;

  private SparseArray<String> expandedStates = new SparseArray<String>();

  private List<CourseModuleItem> moduleItems = new ArrayList<CourseModuleItem>();

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);

    if (context instanceof Activity) {
      // Hosting Activity.
      scrollCallback = (CourseModuleListFragment.ScrollCallback) context;
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_course_module_list, container, false);

    initViews(rootView);

    viewCreated = true;

    return rootView;
  }

  private void initViews(View rootView) {
    moduleListView = (ListView) rootView.findViewById(R.id.course_module_listview);

    emptyView = (CommonEmptyView) rootView.findViewById(R.id.common_nodata_layout);

    applyGuideLayout = (RelativeLayout) rootView.findViewById(R.id.course_apply_guide_layout);

    emptyView.setVisibility(View.GONE);

    apiClient = new ApiClient(getActivity());

    setupScrollListener();
  }

  /**
   * Blinks the row background from white to pre_module_bg and back, 500 ms each way; a clone of
   * the set starts after a 1000 ms delay, so the row blinks twice over about 2 seconds.
   */
  private void highlightLayout(final LinearLayout module) {

    int colorWhite = getResources().getColor(com.lansabex.opus.R.color.white);
    int toColor = getResources().getColor(R.color.pre_module_bg);

    ValueAnimator fadeToColor =
        ValueAnimator.ofObject(new ArgbEvaluator(), colorWhite, toColor);
    fadeToColor.setDuration(500);
    fadeToColor.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animator) {
        module.setBackgroundColor((Integer) animator.getAnimatedValue());
      }
    });

    ValueAnimator fadeToWhite =
        ValueAnimator.ofObject(new ArgbEvaluator(), toColor, colorWhite);
    fadeToWhite.setDuration(500);
    fadeToWhite.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animator) {
        module.setBackgroundColor((Integer) animator.getAnimatedValue());
      }
    });

    AnimatorSet blinkSet = new AnimatorSet();
    blinkSet.playSequentially(fadeToColor, fadeToWhite);
    blinkSet.start();

    AnimatorSet delayedAnimation = blinkSet.clone();
    delayedAnimation.setStartDelay(fadeToColor.getDuration() + fadeToWhite.getDuration());
    delayedAnimation.start();
  }

  /**
   * Rebuilds moduleItems from activities. scrollToPosition is true only after returning from a
   * launched module, and only then are saved expansions and the scroll position applied.
   */
  private void refreshModules(boolean scrollToPosition) {
    moduleItems.clear();

    // Group name of the previous activity; it stays empty for the first row, so the first grouped
    // row always becomes a header.
    String previousDispGrpNm = "";
    int moduleCount = 0;
    int selectScrollPos = 0;

    for (int i = 0; i < activities.size(); i++) {
      CourseModuleItem item = new CourseModuleItem();
      DispGrpActvtMvo dvo = activities.get(i);
      if (dvo != null) {

        String currentDispGrpNm = dvo.getDispGrpNm();

        // The row matching the launched activity is where the list scrolls back to; 0 if none
        // matches.
        if (expandedActvtNid.equals(dvo.getActvtImplNid())) {
          selectScrollPos = i;
        }

        if (i >= 1) {
          previousDispGrpNm = StringUtil.nullToEmpty(activities.get(i - 1).getDispGrpNm());
        }

        // 그룹명 표시 여부 결정
        if (!TextUtils.isEmpty(currentDispGrpNm)) {
          item.setGrouped(true);
          // Counts every activity with this name across the whole list, not just the adjacent run;
          // for groups A, A, B both A rows get count 2 and only the first is a header.
          moduleCount = countGroupItems(currentDispGrpNm);
          if (!previousDispGrpNm.equals(currentDispGrpNm)) {
            item.setGroupHeader(true);
          } else {
            item.setGroupHeader(false);
          }

          // Saved expansions are keyed by activity id and applied only when restoring after a
          // launch.
          String expandState = expandedStates.get(StringUtil.toIntOrDefault(dvo.getActvtImplNid(), 0));
          if (scrollToPosition && "expand".equals(expandState)) {
            item.setExpanded(true);
          }
        } else {
          // Rows without a group name get count 0 and are marked neither grouped nor header.
          moduleCount = 0;
        }

        item.setGroupCount(moduleCount);
        item.setMvo(dvo);
        // Every row carries the course's home status code for the adapter.
        item.setPeriodStatusCode(course.getCrsInfo().getCrsHomeStsCd());

        moduleItems.add(item);
      }
    }

    // Cleared once applied, so saved expansions serve a single rebuild.
    expandedStates.clear();

    // List Adapter; a list view inflated anew gets a new adapter.
    if (null != moduleAdapter && moduleListView.getAdapter() == moduleAdapter) {
      moduleAdapter.notifyDataSetChanged();

      if (scrollToPosition) {
        moduleListView.setSelection(selectScrollPos);
      }
    } else {
      // On the first load, or when the list view holds no adapter or another one, a new adapter is
      // built over the same moduleItems list; this path does not scroll.
      moduleAdapter = new CourseModuleAdapter(getActivity(), moduleItems, moduleListener, this);
      moduleListView.setAdapter(moduleAdapter);
    }
  }

  /**
   * Linear scan over all activities, so building the rows costs one full pass per grouped row.
   */
  private int countGroupItems(String groupNm) {
    int count = 0;
    for (int i = 0; i < activities.size(); i++) {
      if (groupNm.equals(activities.get(i).getDispGrpNm())) {
        count++;
      }
    }
    return count;
  }

  public static CourseModuleListFragment newInstance() {
    Bundle args = new Bundle();
    CourseModuleListFragment fragment = new CourseModuleListFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void setArguments(Bundle args) {
    super.setArguments(args);

    if (null != args) {
      if (args.containsKey("todo_nid_name")) {
        todoNid = getArguments().getInt("todo_nid_name", 0);
      }
    }
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);

    // The latest value is kept for onResume; loading here happens only on becoming visible after
    // the view exists.
    visibleToUser = isVisibleToUser;
    if (isVisibleToUser) {
      if (viewCreated) {

        // updateApplyGuide also shows or hides the apply guide, so it runs even when nothing gets
        // loaded.
        if (updateApplyGuide()) {
          loadCourse();
        }
      }
    }
  }

  @Override
  public void onResume() {
    super.onResume();

    // Both flags are needed: resuming a hidden page, or resuming before the view exists, loads
    // nothing.
    if (visibleToUser && viewCreated) {

      if (updateApplyGuide()) {
        // Expansion states are captured before loadCourse, because refreshModules rebuilds every
        // CourseModuleItem.
        if (expandedActvtNid > 0) {
          saveExpandedStates();
        }

        loadCourse();
      }
    }
  }

  private void setupScrollListener() {
    moduleListView.setOnScrollListener(new AbsListView.OnScrollListener() {

      @Override
      public void onScrollStateChanged(AbsListView view, int scrollState) {

      }

      @Override
      public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
          int totalItemCount) {

        // The first child gives the top and height that every estimate below uses; with no
        // children the call does nothing.
        if (moduleListView != null && moduleListView.getChildAt(0) != null) {

          View firstItem = moduleListView.getChildAt(0);
          int firstItemTop = firstItem.getTop();

          // A larger first index means down; the same index with its top moved up means down, and
          // a smaller index or the top moved down means up; if neither changed, the previous
          // direction is kept.
          if (firstVisibleItem > lastScrolledFirstItem) {
            // Scrolling down.
            scrollingDown = true;
            LogUtil.verbose("a", "scrolling down... / firstVisibleItem: " + firstVisibleItem
                + " / mLastFirstVisibleItem : " + lastScrolledFirstItem + " / mLastScrollY: "
                + lastScrollY + "/ firstItemTop:" + firstItemTop);
          } else if (firstVisibleItem <= lastScrolledFirstItem) {
            if (lastScrollY > firstItemTop && firstVisibleItem == lastScrolledFirstItem) {
              // Scrolling down.
              scrollingDown = true;
              LogUtil.verbose("a", "scrolling down... / firstVisibleItem: " + firstVisibleItem
                  + " / mLastFirstVisibleItem : " + lastScrolledFirstItem + " / mLastScrollY: "
                  + lastScrollY + "/ firstItemTop:" + firstItemTop);
            } else if (firstVisibleItem < lastScrolledFirstItem
                || (lastScrollY < firstItemTop && firstVisibleItem == lastScrolledFirstItem)) {
              // Scrolling up.
              scrollingDown = false;
              LogUtil.verbose("a", "scrolling up... / firstVisibleItem: " + firstVisibleItem
                  + " / mLastFirstVisibleItem : " + lastScrolledFirstItem + " / mLastScrollY: "
                  + lastScrollY + "/ firstItemTop:" + firstItemTop);
            }
          }

          // scrollY moves by one itemHeight each time the first index changes. Example: with
          // itemHeight 200 and the index going from 0 to 1 with the new first child's top at -20,
          // scrollY becomes 200 and the reported offset 220.
          if (scrollingDown) {
            // 아래로 스크롤.
            if (firstVisibleItem > lastFirstVisibleItem) {
              lastFirstVisibleItem = firstVisibleItem;
              scrollY += itemHeight;
            } else {
              itemHeight = firstItem.getHeight();
            }
          } else {
            // 위로 스크롤.
            if (firstVisibleItem < lastFirstVisibleItem) {
              lastFirstVisibleItem = firstVisibleItem;
              scrollY -= itemHeight;
            } else {
              itemHeight = firstItem.getHeight();
            }
          }

          // 초기.
          if (firstVisibleItem == 0 && firstItemTop == 0) {
            // At the very top the estimate is reset, dropping error accumulated when rows differ
            // in height.
            scrollY = 0;
          }

          // The first child's top is 0 or negative, so its negation adds the part of that row
          // already scrolled off screen.
          int scrollpos = scrollY + (-firstItemTop);

          LogUtil.debug(TAG, " scrollY : " + scrollpos + " / -firstItem.getTop(): " + (-firstItemTop)
              + " / firstVisibleItem " + firstVisibleItem + " / firstItem.getHeight() : "
              + firstItem.getHeight());

          // Called on every onScroll that has a child, even when nothing moved.
          scrollCallback.onScrollChanged(scrollpos, scrollingDown);

          lastScrolledFirstItem = firstVisibleItem;
          // Stored after reporting so the next call compares against this position.
          lastScrollY = firstItem.getTop();
        }
      }
    });
  }

  /**
   * Records every expanded row by activity id so refreshModules can reopen it after the rows are
   * rebuilt.
   */
  private void saveExpandedStates() {
    for (int i = 0; i < moduleItems.size(); i++) {
      CourseModuleItem item = moduleItems.get(i);
      if (item.isExpanded()) {
        expandedStates.put(StringUtil.toIntOrDefault(item.getMvo().getActvtImplNid(), 0), "expand");
      }
    }
  }

  /**
   * Replaces activities with the course's activity list; restoring scroll and expansion is asked
   * for only when expandedActvtNid is above 0.
   */
  private void loadCourse() {
    showProgress();

    RequestParams params = new RequestParams();
    params.put("toDoNid", todoNid);

    apiClient.request("/ptl/lms/act/Todo/selectCrs.mob", params, CrsResMvo.class, new ApiClient.Callback() {
      @Override
      public void onSuccess(Object responseObject, String url) {
        try {
          course = (CrsResMvo) responseObject;

          activities.clear();
          activities.addAll(course.getActvtList());
          if (!activities.isEmpty()) {
            emptyView.setVisibility(View.GONE);
            moduleListView.setVisibility(View.VISIBLE);
            refreshModules(expandedActvtNid > 0);
          } else {
            emptyView.setVisibility(View.VISIBLE);
            moduleListView.setVisibility(View.GONE);
          }
        } catch (Exception e) {
          LogUtil.error(TAG, e);
        } finally {
          // Reset in finally so later reloads neither restore nor scroll, even when handling
          // threw.
          expandedActvtNid = 0;
          hideProgress();
        }
      }

      @Override
      public void onFailure(String errorMsg, String errorCode) {
        hideProgress();
        expandedActvtNid = 0;
        // On failure the list stays visible with whatever rows it already had.
        moduleListView.setVisibility(View.VISIBLE);
        showMessage(errorMsg);
      }
    });
  }

  /**
   * Returns true only for apply status A or D, hiding the guide; any other status, null included,
   * shows the guide and blocks loading.
   */
  private boolean updateApplyGuide() {
    boolean isApply = true;
    String applyStatus = ((CourseDetailMainActivity) getActivity()).getApplyStatus();
    if (!"A".equals(applyStatus) && !"D".equals(applyStatus)) {
      applyGuideLayout.setVisibility(View.VISIBLE);
      isApply = false;
    } else {
      applyGuideLayout.setVisibility(View.GONE);
    }

    return isApply;
  }

  /**
   * Implemented by the host activity; receives the estimated offset in pixels and whether the last
   * move was downward.
   */
  public interface ScrollCallback {
    void onScrollChanged(int scrollY, boolean scrollingDown);
  }
}
