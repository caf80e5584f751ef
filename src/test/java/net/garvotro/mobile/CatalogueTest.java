/*
 * Drives the catalogue screens against the test portal: the category grid and the category screen
 * it opens, the rows each content kind produces, the course list's paging, search and course
 * opening, and the breadcrumb at each depth. Each test builds MainActivity with library mode off.
 * The helpers turn a screen into plain strings so that one assertion checks a whole list. Replies
 * arrive asynchronously, so each check after a request waits on a condition through
 * TestServers.waitFor.
 */
package net.garvotro.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.scic3.ciw.swrkm.R;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.garvotro.libedutto.widget.CommonSearchView;
import net.garvotro.mobile.activity.CourseDetailMainActivity;
import net.garvotro.mobile.activity.MainActivity;
import net.garvotro.mobile.activity.view.MainMenuView;
import net.garvotro.mobile.category.CategorySelectFragment;
import net.garvotro.mobile.fragment.CourseListFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {
    private static final String PERIOD = "2024.01.01 00:00 ~ 2099.12.31 23:59";
    private MainActivity main;

    @Before
    public void setUp() throws IOException {
        TestServers.startPortal();
        // libraryMode is static and so outlives a single test; it is set before the activity is
        // built.
        MainActivity.libraryMode = false;
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void tapMenu(int menuId) {
        // Menu entries carry their menu id as tag, so the int is boxed to an Integer and matched
        // with equals.
        main.getWindow().getDecorView().findViewWithTag(menuId).performClick();
    }

    /** The category screen built from the intent, once its rows have come. */
    private CategorySelectFragment categoryScreen(Intent intent) {
        CategorySelectFragment screen = Robolectric.buildActivity(CategorySelectFragment.class, intent).setup().get();
        TestServers.waitFor(() -> rows(screen).getAdapter() != null);
        return screen;
    }

    private static ListView rows(CategorySelectFragment screen) {
        // The rows list is taken as the first child of the activity's content frame.
        return (ListView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Each row drawn into the same recycled view: its shown texts, then its type icon ("-" for none). */
    private static List<String> describeRows(ListView list) {
        // The row view is passed back into getView, so the adapter has to reset every field it
        // binds; a text or icon left over from an earlier row would show up in the string.
        List<String> rows = new ArrayList<>();
        View row = null;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            row = list.getAdapter().getView(i, row, list);
            StringBuilder text = new StringBuilder();
            for (int id : new int[] {R.id.contents_content_title, R.id.contents_content_time,
                    R.id.contents_content_provider, R.id.contents_content_leftcount_text,
                    R.id.contents_content_rightcount_text, R.id.play_progress_percent, R.id.contents_text_point}) {
                View v = row.findViewById(id);
                // Climbs from the field towards the row and stops at the first ancestor that is
                // not VISIBLE, so reaching the row means the field and all its containers are
                // shown.
                while (v != row && v.getVisibility() == View.VISIBLE) {
                    v = (View) v.getParent();
                }
                if (v == row) {
                    text.append(((TextView) row.findViewById(id)).getText()).append('|');
                }
            }
            // The icon is the clip view's background, named by the resource it was created from,
            // for example list_ico_process, or "-" when there is none.
            Drawable icon = row.findViewById(R.id.contents_content_image_clip).getBackground();
            rows.add(text + (icon == null ? "-"
                    : row.getResources().getResourceEntryName(shadowOf(icon).getCreatedFromResId())));
        }
        return rows;
    }

    private CourseListFragment courseList() {
        return (CourseListFragment) main.getSupportFragmentManager()
                .findFragmentByTag(CourseListFragment.class.getCanonicalName());
    }

    @Test
    public void categoryGridOpensTheCategoryWithItsRows() {
        tapMenu(MainMenuView.MENU_CATEGORY);
        GridView grid = (GridView) main.findViewById(R.id.categoryGrid);
        TestServers.waitFor(() -> grid.getAdapter() != null);
        // Five top categories are listed. The cell at position 1 is the second one, and its click
        // passes nid 102 in the started intent.
        assertEquals(5, grid.getAdapter().getCount());
        TextView cell = (TextView) grid.getAdapter().getView(1, null, grid);
        assertEquals("Safety and Health", cell.getText().toString());

        cell.performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(102, started.getIntExtra("category_extra_nid", 0));
        CategorySelectFragment screen = categoryScreen(started);
        assertEquals("Safety and Health", screen.getTitle().toString());
        // Rows of different kinds show different fields. The first two show a period, a percent
        // and one count, while the last two show a date and a category path in place of a period.
        assertEquals("[Workplace Safety Essentials|2023.01.01 00:00 ~ 2023.12.31 23:59|100%|50|list_ico_process, "
                + "Fire Safety Drill|2098.01.01 00:00 ~ 2098.06.30 23:59|0%|0|list_ico_process, "
                + "Fire extinguishers, an e-book|" + PERIOD + "|233|4.0|30%|10|list_ico_epub, "
                + "Interactive hazard spotting (HTML5)|2024.04.18|Safety and Health > Workplace|1204|4.7|list_ico_html5, "
                + "Lifting safely (video)|2022.10.10|Safety and Health > Workplace|3110|4.4|list_ico_play]",
                describeRows(rows(screen)).toString());
    }

    @Test
    public void contentRowsFollowTheirKindAndType() {
        Intent intent = new Intent(main, CategorySelectFragment.class).putExtra("category_extra_nid", 101);
        // Percents keep the decimals the data gives, such as 45.7% and 66.6%, while whole values
        // such as 100% print without any.
        assertEquals("[Java Programming Fundamentals|" + PERIOD + "|45.7%|120|list_ico_process, "
                + "Java in ten minutes (video)|" + PERIOD + "|1520|4.6|100%|20|list_ico_play, "
                + "Podcast: the story of the JVM|" + PERIOD + "|310|4.1|12.5%|5|list_ico_media, "
                + "Java style guide (PDF)|2023.11.20|Programming > Java > Style|845|3.9|list_ico_document, "
                + "Collections explained (syncbook)|" + PERIOD + "|96|4.8|66.6%|15|list_ico_syncbook, "
                + "Streams workshop (SCORM package)|2023.09.05|Programming > Java > Streams|402|4.3|list_ico_scrom, "
                // the legacy row comes without an activity type
                + "Legacy lesson in an unsupported format|" + PERIOD + "|7|2.0|0%|0|-]",
                describeRows(rows(categoryScreen(intent))).toString());
    }

    @Test
    public void courseListPagesSearchesAndOpensACourse() throws Exception {
        tapMenu(MainMenuView.MENU_COURSE);
        CourseListFragment list = courseList();
        View root = list.getView();
        GridView grid = (GridView) root.findViewById(R.id.courselistGrid);
        TextView result = (TextView) root.findViewById(R.id.course_search_result);
        // The first page brings 30 of 67 courses. The test also waits for loading to end so that
        // the later onScroll calls do not overlap this request.
        TestServers.waitFor(() -> grid.getCount() == 30 && !main.isLoading());
        assertEquals("67 cases", result.getText().toString());
        assertEquals(View.GONE, root.findViewById(R.id.course_depth_layout).getVisibility());

        // First visible 19 plus 10 visible gives 29, which is short of the 30 loaded, so no page
        // is asked for. At 20 the last item is reached and the next page is requested.
        list.onScroll(grid, 19, 10, 30);
        assertFalse(main.isLoading());
        // a next page that fails (here for an unknown group) is asked for again on the next scroll
        Field group = CourseListFragment.class.getDeclaredField("crsGroupNid");
        group.setAccessible(true);
        // Reflection sets the private group nid to 999 so that the portal rejects the page
        // request. Once it is back to 0, the same scroll must start loading again.
        group.setInt(list, 999);
        list.onScroll(grid, 20, 10, 30);
        TestServers.waitFor(() -> !main.isLoading());
        group.setInt(list, 0);
        list.onScroll(grid, 20, 10, 30);
        assertTrue(main.isLoading());
        TestServers.waitFor(() -> grid.getCount() == 60);
        assertEquals("Database Design", ((TextView) grid.getAdapter().getView(30, null, grid)).getText().toString());
        // 50 plus 10 reaches the 60 loaded and brings the last 7 of 67. With all of them loaded, a
        // scroll to the end (80 plus 10 of 90) starts no request.
        list.onScroll(grid, 50, 10, 60);
        TestServers.waitFor(() -> grid.getCount() == 67 && !main.isLoading());
        list.onScroll(grid, 80, 10, 90);
        assertFalse(main.isLoading());

        CommonSearchView search = (CommonSearchView) root.findViewById(R.id.commonSearchView);
        search.setText("nothing like it");
        search.getChildAt(1).performClick();
        TestServers.waitFor(() -> "0 cases".equals(result.getText().toString()));
        assertEquals(View.VISIBLE, root.findViewById(R.id.course_layout_empty_list).getVisibility());
        search.setText(" Safety ");
        search.getChildAt(1).performClick();
        // The search text is trimmed, and the trimmed text is written back into the field before
        // searching.
        assertEquals("Safety", search.getText());
        TestServers.waitFor(() -> grid.getCount() == 10);
        assertEquals("10 cases", result.getText().toString());
        assertEquals(View.VISIBLE, grid.getVisibility());

        // The first Safety result opens the course detail with that course's name and nid in the
        // intent.
        shadowOf(grid).performItemClick(0);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(CourseDetailMainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Workplace Safety Essentials", started.getStringExtra(CourseDetailMainActivity.EXTRA_CRS_NM));
        assertEquals(1002, started.getIntExtra(CourseDetailMainActivity.EXTRA_CRS_NID, 0));
    }

    @Test
    public void breadcrumbFollowsTheDepthGiven() {
        // Depth 1 yields the first-level name alone, while depths 2 and 3 both yield it joined to
        // the given name by the separator.
        String[] expected = {"Safety and compliance", "Safety and compliance>Fire", "Safety and compliance>Fire"};
        for (int depth = 1; depth <= 3; depth++) {
            Bundle args = new Bundle();
            args.putInt("course_extra_depth", depth);
            args.putInt("course_extra_nid", 20);
            args.putString("course_extra_nm", "Fire");
            args.putString("course_extra_nm_1depth", "Safety and compliance");
            CourseListFragment list = new CourseListFragment();
            list.setArguments(args);
            // commitNow attaches the list at once, so getView is non-null on the next line; each
            // pass replaces the previous list in the content frame.
            main.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, list).commitNow();
            View root = list.getView();
            TextView result = (TextView) root.findViewById(R.id.course_search_result);
            TestServers.waitFor(() -> result.length() > 0);
            assertEquals("20 cases", result.getText().toString());
            TextView first = (TextView) root.findViewById(R.id.course_1depth_tv);
            // The first-level text and the separator count only when visible, while the last text
            // is taken as it stands.
            String crumb = (first.getVisibility() == View.VISIBLE ? first.getText() : "")
                    + (root.findViewById(R.id.course_2depth_icon).getVisibility() == View.VISIBLE ? ">" : "")
                    + ((TextView) root.findViewById(R.id.course_3depth_tv)).getText();
            assertEquals(expected[depth - 1], crumb);
        }
    }
}
