/*
 * A ViewPager whose swiping can be turned off with one flag; while it is off, touch events are
 * neither intercepted nor handled, and setCurrentItem still changes pages.
 */
package com.zallerix.kostina.ViewPager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class ZALLERIX_ViewPager extends ViewPager {

    /**
     * Stored inverted: setScroll(false) sets this true, and isScroll returns its negation; it
     * starts false, so swiping works by default.
     */
    private boolean noScroll = false;

    public ZALLERIX_ViewPager(Context context) {
        super(context);
    }

    public ZALLERIX_ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isScroll() {
        return !noScroll;
    }

    public void setScroll(boolean scroll) {
        noScroll = !scroll;
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false leaves the event unconsumed, so the pager does not page on it.
        if (noScroll)
            return false;
        else
            return super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Runs before the flag check, so ancestors are told not to intercept this gesture even
        // while swiping is off.
        getParent().requestDisallowInterceptTouchEvent(true);
        if (noScroll)
            return false;
        else
            return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {

        super.setCurrentItem(item, smoothScroll);

    }

}
