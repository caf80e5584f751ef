/*
 * Checks the main activity's first screen: the menu's entry labels in order, and the categories
 * fragment shown at start.
 */
package net.garvotro.mobile;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import net.garvotro.mobile.activity.MainActivity;
import net.garvotro.mobile.activity.view.MainMenuView;
import net.garvotro.mobile.fragment.CategoryFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startsWithTheMainMenuAndTheCategories() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // The menu is the first child of the content's first LinearLayout, and its entry buttons
        // sit in the menu's second child; any change to this nesting breaks the casts here.
        MainMenuView menu = (MainMenuView) ((LinearLayout) content.getChildAt(0)).getChildAt(0);
        LinearLayout entries = (LinearLayout) menu.getChildAt(1);
        String[] labels = new String[entries.getChildCount()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = ((Button) entries.getChildAt(i)).getText().toString();
        }
        // Arrays.toString turns the labels into one string, so the order and the count of the four
        // entries are checked in one assert.
        assertEquals("[Categories, Courses, Library, Chatbot]", java.util.Arrays.toString(labels));
        assertEquals(CategoryFragment.class.getCanonicalName(), activity.getCurrentFragmentName());
    }
}
