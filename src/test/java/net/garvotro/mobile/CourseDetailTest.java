/*
 * Exercises the course detail screen against the test portal. open builds MainActivity, lets
 * openCourse start CourseDetailMainActivity, and waits for the apply status; modules then pages
 * over to the module list. Adapters are also built directly from JSON through module. tap turns a
 * click into either the started screen's simple name with its activity nid or the latest alert's
 * message, so outcomes compare as strings. The cases cover completion rows, grouping and
 * expanding, prerequisite walks, schedule bounds, live channel states, and closed or unapplied
 * courses.
 */
package net.garvotro.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garvotro.ptl.lms.act.mvo.DispGrpActvtMvo;
import com.scic3.ciw.swrkm.R;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import net.garvotro.libedutto.model.CourseModuleItem;
import net.garvotro.libedutto.util.JsonUtils;
import net.garvotro.mobile.activity.CourseDetailMainActivity;
import net.garvotro.mobile.activity.LiveChannelActivity;
import net.garvotro.mobile.activity.MainActivity;
import net.garvotro.mobile.adapter.CourseCompletionAdapter;
import net.garvotro.mobile.adapter.CourseModuleAdapter;
import net.garvotro.mobile.category.ContentDetailActivity;
import net.garvotro.mobile.fragment.CourseDetailFragment;
import net.garvotro.mobile.fragment.CourseModuleListFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CourseDetailTest {
    /**
     * Message expected whenever a module is tapped outside its schedule; it is shared by several
     * expected lists.
     */
    private static final String CLOSED = "This module is not open at this time.";
    private ActivityController<CourseDetailMainActivity> controller;
    private CourseDetailMainActivity activity;
    private Intent opened;

    @Before
    public void setUp() throws Exception {
        MainActivity.libraryMode = false;
        TestServers.startPortal();
    }

    /** Opens a course as the course list does, and waits for its detail page. */
    private void open(int crsNid) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.openCourse("Course " + crsNid, crsNid);
        // The detail activity is built from the intent that openCourse started, so it gets the
        // same extras the course list would pass.
        controller = Robolectric.buildActivity(CourseDetailMainActivity.class, shadowOf(main).getNextStartedActivity());
        activity = controller.setup().get();
        // Waiting on the apply status lets the course reply arrive before any page is used.
        TestServers.waitFor(() -> activity.getApplyStatus() != null);
    }

    /** Shows the modules page; waits for count rows unless count is 0. */
    private ListView modules(int count) {
        ((ViewPager) content(activity).getChildAt(1)).setCurrentItem(1);
        ListView list = (ListView) activity.findViewById(R.id.course_module_listview);
        // A count of 0 skips the wait, for a course whose module list stays empty.
        TestServers.waitFor(() -> count == 0 || list.getAdapter() != null && list.getAdapter().getCount() == count);
        return list;
    }

    private static ViewGroup content(android.app.Activity activity) {
        return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The texts of the views of root with these ids, joined by spaces. */
    private static String text(View root, int... ids) {
        StringBuilder texts = new StringBuilder();
        for (int id : ids) {
            // Texts are joined by single spaces with none leading, as in "Week 1: Foundations 5
            // cases".
            texts.append(texts.length() > 0 ? " " : "").append(((TextView) root.findViewById(id)).getText());
        }
        return texts.toString();
    }

    /** Taps a view (if any); gives the screen opened with its module's nid, else the dialog's message. */
    private String tap(View view) {
        if (view != null) {
            // Resetting alerts first means that any dialog found afterwards came from this click.
            ShadowAlertDialog.reset();
            view.performClick();
            TestServers.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null
                    || ShadowAlertDialog.getLatestAlertDialog() != null);
        }
        // getNextStartedActivity consumes the intent, so tap(null) can collect a screen started by
        // an earlier step without clicking. The regex drops everything up to the last dot, leaving
        // the simple class name.
        opened = shadowOf(activity).getNextStartedActivity();
        return opened == null ? shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                : opened.getComponent().getShortClassName().replaceAll(".*\\.", "") + " "
                + opened.getIntExtra("extra_cnts_acvtimpl_nid", 0);
    }

    /** Taps the button of a module row as its adapter binds it. */
    private String tapModule(Adapter adapter, int position) {
        // Each row is built fresh with a null parent, so the click runs through the adapter's own
        // binding for that position.
        return tap(adapter.getView(position, null, null).findViewById(R.id.module_impl_layout));
    }

    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the work that the dialog button posted to the main thread before the next
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<CourseModuleItem> modules(String... json) {
        List<CourseModuleItem> items = new ArrayList<>();
        for (String fields : json) {
            CourseModuleItem item = new CourseModuleItem();
            item.setMvo(module(fields));
            items.add(item);
        }
        return items;
    }

    private static DispGrpActvtMvo module(String json) {
        // Every module starts from nid 9, type ACT007, content 1 and last point 0. The given
        // fields are appended after these, and cases such as actvtTypCd:'ACT009' rely on the later
        // value being the one kept.
        return JsonUtils.fromJson("{actvtImplNid:9,actvtTypCd:'ACT007',cntsNid:1,lastTryPt:0," + json + "}",
                DispGrpActvtMvo.class);
    }

    /** The text, point and chart visibility of each row of a completion list. */
    private static List<String> rows(Adapter adapter) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, null);
            // Visibility prints as its int: 0 is VISIBLE and 4 is INVISIBLE, as at the end of the
            // expected rows.
            rows.add(text(row, R.id.standard_text, R.id.standard_point_text) + " "
                    + row.findViewById(R.id.standard_chart_layout).getVisibility());
        }
        return rows;
    }

    @Test
    public void detailPageShowsTheCourseAndOneRowPerActivity() {
        open(1001);
        assertEquals("Course 1001", activity.getTitle());
        assertEquals("Java Programming Fundamentals 2024.01.01 ~ 2099.12.31 2024 open intake", text(content(activity),
                R.id.course_detail_title, R.id.course_detail_date, R.id.course_detail_dtmg));
        assertTrue(activity.entered && activity.canEnterLms && activity.getCmtNid() == 7001);

        ListView list = (ListView) activity.findViewById(R.id.course_detail_listview);
        // The list's adapter is a HeaderViewListAdapter, so the wrapped adapter is used to reach
        // rows by their own positions.
        Adapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        View summary = adapter.getView(0, null, list);
        assertEquals("(128 learners) Not passed", text(summary, R.id.standard_total_cnt, R.id.standard_compl_text));
        assertEquals(Arrays.asList("Standard : 70pt 42pt 0", "Standard : 80%, Points : 10 100% 0",
                "Standard : Not counted 45% 0", "Standard : 60pt, Points : 30 0pt 0"),
                rows(adapter).subList(0, 4));
        // The wrapped adapter holds the summary at position 0, followed by the completion rows, 15
        // in all.
        assertEquals(15, adapter.getCount());
    }

    @Test
    public void completionRowsFollowTheStandardCodeAndPointReflection() {
        CourseDetailFragment fragment = new CourseDetailFragment();
        List<CourseDetailFragment.CourseDetailItem> items = new ArrayList<>();
        for (String json : new String[] {"A", "B", "actvtComplStdCd:'CT',lastTryYn:'Y'", "actvtComplStdCd:'XX'",
                "actvtComplStdCd:'PP',lastTryYn:'N'"}) {
            CourseDetailFragment.CourseDetailItem item = fragment.new CourseDetailItem();
            // One-letter strings mark standard rows, which have type 0 and no activity. The others
            // are activity rows, and their JSON is also passed as the completion type code.
            item.setType(json.length() == 1 ? 0 : 1);
            item.setActivityMvo(json.length() == 1 ? null : module(json));
            item.setComplStdCd("Mandatory");
            item.setComplStdNm("M");
            item.setComplTypCd(json);
            items.add(item);
        }
        // a points standard and a points activity with no points yet
        CourseDetailFragment.CourseDetailItem unscored = fragment.new CourseDetailItem();
        unscored.setComplStdNm("A");
        items.add(unscored);
        CourseDetailFragment.CourseDetailItem untried = fragment.new CourseDetailItem();
        untried.setType(1);
        untried.setActivityMvo(module("actvtComplStdCd:'PT',lastTryPt:null"));
        items.add(untried);
        String mandatory = "Mandatory / Standard : (Complete all required modules) ";
        // Complete and attend rows hide the chart (4) and show a state word, while the two points
        // rows show it (0) with 0pt. XX shows the Completed label like CT, but with no lastTryYn
        // it reads as not completed.
        assertEquals(Arrays.asList(mandatory + "Completed 4", mandatory + "Not completed 4",
                "Standard : Completed Completed 4", "Standard : Completed Not completed 4",
                "Standard : Attended Not attended 4", "Standard : 0pt 0pt 0", "Standard : 0pt 0pt 0"),
                rows(new CourseCompletionAdapter(RuntimeEnvironment.getApplication(), items)));
    }

    @Test
    public void modulesPageGroupsExpandsAndWalksThePrerequisiteChain() throws Exception {
        open(1001);
        ListView list = modules(14);
        CourseModuleAdapter adapter = (CourseModuleAdapter) list.getAdapter();
        View first = list.getChildAt(0);
        // Row 0 carries its group's header, name and count, above its own type and button; row 5
        // starts the second group.
        assertEquals("Week 1: Foundations 5 cases Lecture Start", text(first, R.id.module_group_name,
                R.id.module_group_count, R.id.module_type_name, R.id.module_impl));
        assertEquals("Week 2: Live sessions 3 cases",
                text(adapter.getView(5, null, list), R.id.module_group_name, R.id.module_group_count));
        // Groups start collapsed, so the module body of the first row is GONE.
        assertEquals(View.GONE, first.findViewById(R.id.module_layout).getVisibility());

        View expand = first.findViewById(R.id.module_group_expand_layout_btn);
        expand.performClick();
        // Expanding the first group marks rows 0 to 4 expanded and leaves row 5, which belongs to
        // the next group, alone. A second click collapses them again.
        assertTrue(adapter.getItemAt(4).isExpanded() && !adapter.getItemAt(5).isExpanded());
        expand.performClick();
        assertTrue(!adapter.getItemAt(0).isExpanded() && !adapter.getItemAt(4).isExpanded());
        shadowOf(Looper.getMainLooper()).idle();

        // 2004 needs 2003, which needs 2002: 2002 is selected when on screen, else opened; the walk
        // passes a row without an activity id.
        Field nid = DispGrpActvtMvo.class.getDeclaredField("actvtImplNid");
        nid.setAccessible(true);
        // Clearing the nid of row 0 puts a row without an activity id on the prerequisite walk,
        // which must pass over it.
        nid.set(adapter.getItemAt(0).getMvo(), null);
        View lock = adapter.getView(3, null, list).findViewById(R.id.module_lock_btn_layout);
        assertEquals(View.VISIBLE, lock.getVisibility());
        assertEquals("Complete the prerequisite module first. Go to it now?", tap(lock));
        // Confirming while 2002, at row 1, is on screen expands its group and scrolls it to the
        // top instead of opening a screen.
        confirm();
        assertTrue(adapter.getItemAt(1).isExpanded() && list.getFirstVisiblePosition() == 1);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Scrolling to the end takes 2002 off screen, so the same confirm now opens its content
        // screen, and tap(null) collects that intent.
        list.setSelection(13);
        shadowOf(Looper.getMainLooper()).idle();
        tap(adapter.getView(3, null, list).findViewById(R.id.module_lock_btn_layout));
        confirm();
        assertEquals("ContentDetailActivity 2002", tap(null));

        // Coming back reloads the rows with the group still expanded and scrolled back to 2002.
        CourseModuleItem before = adapter.getItemAt(1);
        // Pausing and resuming reloads the module rows; the new items must keep the expansion and
        // the scroll position.
        controller.pause().resume();
        // Items are compared by identity, so the wait ends once the adapter holds freshly loaded
        // objects.
        TestServers.waitFor(() -> adapter.getItemAt(1) != before);
        assertTrue(adapter.getItemAt(1).isExpanded() && !adapter.getItemAt(5).isExpanded());
        assertTrue(list.getFirstVisiblePosition() <= 1 && list.getLastVisiblePosition() >= 1);

        // A view made anew while the page lives on gets the rows again when the course reloads.
        CourseModuleListFragment page = (CourseModuleListFragment) activity.getSupportFragmentManager().getFragments().get(1);
        // Detach and attach recreate the page's view while the fragment itself stays, and the new
        // list must be filled again.
        activity.getSupportFragmentManager().beginTransaction().detach(page).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(page).commitNow();
        ListView again = (ListView) page.getView().findViewById(R.id.course_module_listview);
        TestServers.waitFor(() -> again.getAdapter() != null && again.getAdapter().getCount() == 14);
    }

    @Test
    public void lectureOpensOnlyWithContentAndInScheduleWithBothBoundsIncluded() {
        open(1001);
        Adapter page = modules(14).getAdapter();
        // Rows 8, 10 and 11 give the three refusals: out of schedule, no content, and not in the
        // user's language. Row 0 opens its content screen with nid 2001.
        assertEquals(Arrays.asList(CLOSED, "This lecture has no content yet.",
                "This lecture is not available in your language.", "ContentDetailActivity 2001"),
                Arrays.asList(tapModule(page, 8), tapModule(page, 10), tapModule(page, 11), tapModule(page, 0)));
        // The content screen shows the module's activity from the portal, and its page.
        ContentDetailActivity content = Robolectric.buildActivity(ContentDetailActivity.class, opened).setup().get();
        TestServers.waitFor(() -> "Lecture 1: What Java is".equals(content.getTitle()));
        assertEquals("Lecture 1: What Java is", ((TextView) content(content).getChildAt(0)).getText().toString());
        assertEquals("https://vod.example.com/contents/5001/index.html",
                shadowOf((WebView) content(content).getChildAt(1)).getLastLoadedUrl());

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long now = System.currentTimeMillis();
        // The last three cases have no server time, so they are checked against the device clock
        // with a minute of margin: past to future opens, while future to future and past to past
        // do not.
        String past = format.format(new Date(now - 60000)), future = format.format(new Date(now + 60000));
        String range = "stuSchdStrDtm:'%s',stuSchdEndDtm:'%s'";
        // The first four cases carry a server time that the schedule is checked against. The exact
        // start and the exact end both open, while one second outside either bound does not.
        String server = String.format(range, "2025-01-01 00:00:00", "2025-06-30 23:59:59") + ",serverTime:";
        String[] cases = {server + "'2025-01-01 00:00:00'", server + "'2025-06-30 23:59:59'",
                server + "'2024-12-31 23:59:59'", server + "'2025-07-01 00:00:00'",
                String.format(range, past, future), String.format(range, future, future), String.format(range, past, past)};
        // Built directly over the seven cases, each keeping the default nid 9, hence
        // "ContentDetailActivity 9".
        CourseModuleAdapter adapter = new CourseModuleAdapter(activity, modules(cases), null,
                (CourseModuleListFragment) activity.getSupportFragmentManager().getFragments().get(1));
        List<String> seen = new ArrayList<>();
        for (int i = 0; i < cases.length; i++) {
            seen.add(tapModule(adapter, i));
        }
        String in = "ContentDetailActivity 9";
        assertEquals(Arrays.asList(in, in, CLOSED, CLOSED, in, CLOSED, CLOSED), seen);
    }

    @Test
    public void liveChannelFollowsItsOnAirStatus() {
        open(1001);
        Adapter page = modules(14).getAdapter();
        // Row 5 is a live session that has not started. Row 6 is on air and opens the player with
        // its stream URL and chat flag. Row 7 opens a content screen.
        assertEquals("The live session has not started yet.", tapModule(page, 5));
        assertEquals("LiveChannelActivity 2007", tapModule(page, 6));
        assertEquals("https://live.example.com/channels/2007/index.m3u8 true",
                opened.getStringExtra("extra_cnts_live_url") + " " + opened.getBooleanExtra("extra_chat_sup_yn", false));
        LiveChannelActivity channel = Robolectric.buildActivity(LiveChannelActivity.class, opened).setup().get();
        assertEquals("Live: Coding together (on air)", ((TextView) content(channel).getChildAt(0)).getText().toString());
        assertEquals("ContentDetailActivity 2008", tapModule(page, 7));

        // Ended live sessions (onAirStsCd T) open nothing. With vodSupYn Y the message says the
        // video is not ready; without it, that the session has ended.
        Adapter ended = new CourseModuleAdapter(activity, modules("actvtTypCd:'ACT009',onAirStsCd:'T',vodSupYn:'Y'",
                "actvtTypCd:'ACT009',onAirStsCd:'T',vodSupYn:'N'"), null, null);
        assertEquals("The video is not ready yet.", tapModule(ended, 0));
        assertEquals("The live session has ended.", tapModule(ended, 1));
    }

    @Test
    public void closedCourseAlertsAndUnappliedCourseShowsTheApplyGuide() {
        open(1002);
        // Course 1002 lists three modules, but tapping the first reports the course closed.
        assertEquals("The course is not open at this time.", tapModule(modules(3).getAdapter(), 0));

        open(1003);
        // Course 1003 gets no module rows, so modules(0) returns without waiting, and the apply
        // guide is shown instead.
        ListView list = modules(0);
        assertTrue(!activity.entered && list.getAdapter() == null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.course_apply_guide_layout).getVisibility());
    }
}
