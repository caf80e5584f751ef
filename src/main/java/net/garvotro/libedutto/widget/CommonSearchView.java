/*
 * Builds a horizontal search bar in code: an EditText that takes the width left over and a button
 * 40dp high. The button click and the keyboard's search or Enter key all go to fireSearch, which
 * hides the keyboard and then passes the field's current text to the listener, if one is set.
 * setGreenTheme repaints the field's rounded border and the button's fill and may be called at any
 * time; init calls it with false, so the bar starts grey.
 */
package net.garvotro.libedutto.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scic3.ciw.swrkm.R;

/**
 * A search bar built in code: a single-line text field and a "Search" button. The button and the
 * keyboard's search action both report the field's text to the OnSearchListener.
 */
public class CommonSearchView extends LinearLayout {

    private static final int GREEN = 0xFF00897B;
    private static final int GRAY = 0xFF9E9E9E;
    private static final int TEXT_COLOR = 0xFF333333;

    private EditText searchField;
    private Button searchButton;
    private OnSearchListener listener;

    public CommonSearchView(Context context) {
        super(context);
        init(context);
    }

    public CommonSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        // Outer margin and inner gap in pixels; at density 2.0, 16dp gives 32px and 8dp gives
        // 16px.
        int margin = dp(16);
        int gap = dp(8);

        searchField = new EditText(context);
        searchField.setSingleLine(true);
        searchField.setInputType(InputType.TYPE_CLASS_TEXT);
        // Makes the keyboard offer a search key, whose action reaches the listener below as
        // IME_ACTION_SEARCH.
        searchField.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchField.setHint(R.string.common_search_hint);
        searchField.setTextColor(TEXT_COLOR);
        searchField.setHintTextColor(GRAY);
        searchField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        searchField.setPadding(dp(10), dp(8), dp(10), dp(8));
        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // An Enter key event also searches. Only its ACTION_DOWN counts, so a press and
                // its release do not search twice. event is null when the action comes from the
                // input method, hence the null check.
                boolean enterDown = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN;
                if (actionId == EditorInfo.IME_ACTION_SEARCH || enterDown) {
                    fireSearch();
                    // Returning true consumes the action, so the field's default handling does not
                    // run as well.
                    return true;
                }
                return false;
            }
        });
        // Width 0 with weight 1 gives the field all the width the button leaves.
        LayoutParams fieldParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
        fieldParams.setMargins(margin, gap, 0, gap);
        addView(searchField, fieldParams);

        searchButton = new Button(context);
        // The button reuses the hint's string resource as its label.
        searchButton.setText(R.string.common_search_hint);
        searchButton.setAllCaps(false);
        searchButton.setTextColor(Color.WHITE);
        searchButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        searchButton.setPadding(dp(12), 0, dp(12), 0);
        // Both minimum widths are cleared, TextView's and View's, so the button is only as wide as
        // its text plus 12dp on each side.
        searchButton.setMinWidth(0);
        searchButton.setMinimumWidth(0);
        searchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                fireSearch();
            }
        });
        LayoutParams buttonParams = new LayoutParams(LayoutParams.WRAP_CONTENT, dp(40));
        buttonParams.setMargins(gap, gap, margin, gap);
        addView(searchButton, buttonParams);

        // Must come after both views are created, since it replaces their backgrounds.
        setGreenTheme(false);
    }

    private int dp(int value) {
        // Truncated to whole pixels: 1dp at density 1.5 gives 1px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private void fireSearch() {
        // getSystemService can return null, so the keyboard is hidden only when a manager exists.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
        }
        // Without a listener a search still hides the keyboard but reports nothing.
        if (listener != null) {
            listener.onSearch(getText());
        }
    }

    /** The field's current text, never null. */
    public String getText() {
        return searchField.getText().toString();
    }

    public void setText(String text) {
        searchField.setText(text == null ? "" : text);
        // Moves the cursor to the end of the new text; null was stored as "", so the length is
        // always valid.
        searchField.setSelection(searchField.getText().length());
    }

    /** Green border and button when true, grey when false. */
    public void setGreenTheme(boolean green) {
        // One accent colour drives both the field's 1dp border and the button's fill.
        int accent = green ? GREEN : GRAY;

        GradientDrawable fieldBackground = new GradientDrawable();
        fieldBackground.setColor(Color.WHITE);
        fieldBackground.setCornerRadius(dp(4));
        fieldBackground.setStroke(dp(1), accent);
        searchField.setBackground(fieldBackground);

        GradientDrawable buttonBackground = new GradientDrawable();
        buttonBackground.setColor(accent);
        buttonBackground.setCornerRadius(dp(4));
        searchButton.setBackground(buttonBackground);
    }

    public void setListener(OnSearchListener listener) {
        // Replaces any earlier listener; passing null stops the reports.
        this.listener = listener;
    }

    /** Called with the field's text when the user searches. */
    public interface OnSearchListener {
        void onSearch(String text);
    }
}
