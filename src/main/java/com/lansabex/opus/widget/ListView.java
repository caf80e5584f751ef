package com.lansabex.opus.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The list view used by the course screens; a plain android.widget.ListView.
 */
public class ListView extends android.widget.ListView {

    public ListView(Context context) {
        super(context);
    }

    public ListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
