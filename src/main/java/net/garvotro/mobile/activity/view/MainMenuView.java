/*
 * Builds a vertical menu: a line with the signed-in user's name over a row of buttons, one per
 * MENU_ constant. Each button carries its menu id as its tag. A tap hands that id to the listener,
 * and setSelected reads the tags to bold the matching button. username is a static field that
 * showUser reads, so showUser must be called again after it changes.
 */
package net.garvotro.mobile.activity.view;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scic3.ciw.swrkm.R;

import net.garvotro.libedutto.util.StringUtil;

/**
 * The main menu: the signed-in user's name above one entry per screen. The user's name and
 * organisation come from the main-menu request.
 */
public class MainMenuView extends LinearLayout {
    /**
     * Menu ids. Each one is both a button's tag and the value passed to onMenuSelected, so the ids
     * must stay distinct.
     */
    public static final int MENU_CATEGORY = 9;
    public static final int MENU_COURSE = 601;
    public static final int MENU_LIBRARY = 701;
    public static final int MENU_CHATBOT = 801;

    /**
     * Shared by every instance; nothing in this class sets it.
     */
    public static String username;
    public static String orgnid;

    private final TextView userText;
    private final LinearLayout entries;
    private OnMenuSelectedListener listener;

    public MainMenuView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        userText = new TextView(context);
        userText.setPadding(24, 12, 24, 4);
        addView(userText);
        entries = new LinearLayout(context);
        addView(entries);
        // Buttons appear left to right in this order, because the entries row keeps LinearLayout's
        // default horizontal orientation.
        addEntry(MENU_CATEGORY, R.string.left_drawer_category);
        addEntry(MENU_COURSE, R.string.todo_filter_process);
        addEntry(MENU_LIBRARY, R.string.menu_library);
        addEntry(MENU_CHATBOT, R.string.menu_chatbot);
        showUser();
    }

    private void addEntry(final int menuId, int labelRes) {
        Button button = new Button(getContext());
        button.setText(labelRes);
        button.setTag(menuId);
        button.setAllCaps(false);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps made before setListener is called are ignored.
                if (listener != null) {
                    listener.onMenuSelected(menuId);
                }
            }
        });
        // A width of 0 with weight 1 gives every button an equal share of the row; with four
        // buttons, each gets a quarter.
        entries.addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    public void showUser() {
        userText.setText(StringUtil.nullToEmpty(username));
    }

    /**
     * Marks the entry of the screen shown, in bold.
     */
    public void setSelected(int menuId) {
        for (int i = 0; i < entries.getChildCount(); i++) {
            Button entry = (Button) entries.getChildAt(i);
            // Integer.valueOf boxes menuId so that equals compares it with the Integer tag by
            // value. An id with no button leaves every entry unselected and in normal type.
            boolean selected = Integer.valueOf(menuId).equals(entry.getTag());
            entry.setSelected(selected);
            entry.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        }
    }

    public void setListener(OnMenuSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnMenuSelectedListener {
        void onMenuSelected(int menuId);
    }
}
