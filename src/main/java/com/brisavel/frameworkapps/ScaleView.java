package com.brisavel.frameworkapps;

import android.app.Activity;
import android.view.View;

public class ScaleView {
    /**
     * Scale a view so that its contents fill the width of the screen.
     * @param view The view that contains the objects to be scaled.
     * @param activity The activity that shows the view.
     */
    public static void scaleContents(View view, Activity activity) {
        // findViewById gives null when the layout has no view with the ID.
        if (view == null)
            return;
        // The view is not laid out yet, so its natural width is measured.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int width = view.getMeasuredWidth();
        // An empty view has nothing to scale.
        if (width == 0)
            return;
        // Example: a 1080-pixel screen and a natural width of 720 give 1.5; the float cast keeps
        // that fraction, where int division would give 1.
        float factor = activity.getResources().getDisplayMetrics().widthPixels / (float) width;
        // A pivot at the top left makes the view grow right and down from its place instead of
        // around its centre.
        view.setPivotX(0);
        view.setPivotY(0);
        view.setScaleX(factor);
        view.setScaleY(factor);
    }
}
