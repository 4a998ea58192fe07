package com.zallerix.kostina.View;

import android.content.Context;
import android.util.TypedValue;

/**
 * Screen measures for layouts drawn under the translucent status bar.
 */
public class ZALLERIX_ScreenUtil {

    /**
     * The height of the status bar plus the action bar, in pixels: where content starts once
     * translucentStatusBar() has let the layout draw from the top of the screen. With
     * LAYOUT_STABLE the AppCompat decor places the action bar under the status bar but does not
     * move the content below either of them.
     */
    public static int getNavigationHeight(Context context) {
        return getStatusBarHeight(context) + getActionBarHeight(context);
    }

    /**
     * The same, plus extra pixels.
     */
    public static int getNavigationHeight(Context context, int extra) {
        return getNavigationHeight(context) + extra;
    }

    private static int getStatusBarHeight(Context context) {
        // The platform's own dimen, looked up by name. An id of 0 means it is missing, and the
        // height is then taken as 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * The theme's actionBarSize, 0 when the theme gives none.
     */
    private static int getActionBarHeight(Context context) {
        TypedValue value = new TypedValue();
        // true follows references, so a theme that points actionBarSize at another attribute still
        // gives a dimension.
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            // Converts the dimension for this display; for example, 56dp at density 3 gives 168
            // pixels.
            return TypedValue.complexToDimensionPixelSize(value.data, context.getResources().getDisplayMetrics());
        }
        return 0;
    }
}
