/*
 * Builds the empty-list view entirely in code: a vertical LinearLayout that centres one grey 15sp
 * TextView holding a fixed English message. Both constructors run the same init, so the view looks
 * the same whether it is made in code or inflated from XML.
 */
package net.garvotro.libedutto.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The "no data" view shown in place of an empty list: a centred message, built in code.
 */
public class CommonEmptyView extends LinearLayout {

    private static final String MESSAGE = "No data";

    public CommonEmptyView(Context context) {
        super(context);
        init(context);
    }

    public CommonEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        TextView message = new TextView(context);
        message.setText(MESSAGE);
        message.setGravity(Gravity.CENTER);
        message.setTextColor(Color.parseColor("#757575"));
        message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        // WRAP_CONTENT keeps the message at its own size, so the layout's CENTER gravity can place
        // it in the middle.
        addView(message, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }
}
