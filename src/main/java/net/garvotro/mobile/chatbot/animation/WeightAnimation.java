/*
 * Animation that, on each frame, sets a LinearLayout child's weight between two values in step
 * with the interpolated time, then asks for a new layout.
 */
package net.garvotro.mobile.chatbot.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

/**
 * Animates the layout weight of a view in a LinearLayout from one value to another.
 */
public class WeightAnimation extends Animation {
    private final View view;
    private final float fromWeight;
    private final float toWeight;

    public WeightAnimation(View view, float fromWeight, float toWeight) {
        this.view = view;
        this.fromWeight = fromWeight;
        this.toWeight = toWeight;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        // A linear blend: going from 1 to 3, an interpolatedTime of 0.5 gives 1 + 2 × 0.5 = 2.
        params.weight = fromWeight + (toWeight - fromWeight) * interpolatedTime;
        // Changing the params alone does not lay the view out again.
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        // Tells the framework that the view's bounds change while the animation runs.
        return true;
    }
}
