/*
 * Draws a list of LuDisplayView slots in a square grid of mLayoutType columns and rows, or only
 * the selected slot over the whole view in exclusive mode. In grid mode a touch-down selects the
 * slot under the finger. In exclusive mode a touch-up that has moved farther than the paging slop
 * becomes a swipe callback; every other touch-up becomes performClick. mCurIndex stays inside
 * mDisplays because setDisplayNum clamps it and selectSlotAt accepts only existing indexes.
 */
package com.zallerix.kostina.DisplayManager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * The video surface of the live view: a grid of display slots (LuDisplayView), layoutType x
 * layoutType, or only the selected slot over the whole view in exclusive mode.
 */
public class DisplayManagerView extends View {

    /**
     * Directions passed to onSwipeOnDisplay.
     */
    public static final int SWIPE_LEFT = 0;
    public static final int SWIPE_RIGHT = 1;
    public static final int SWIPE_UP = 2;
    public static final int SWIPE_DOWN = 3;

    public interface OnDisplayManagerViewListener {
        void onTouchStart();
        void onSwipeOnDisplay(LuDisplayView display, int direction);
        void onSelectionChanged(LuDisplayView from, LuDisplayView to);
    }

    private final List<LuDisplayView> mDisplays = new ArrayList<LuDisplayView>();
    private OnDisplayManagerViewListener mListener = null;
    /**
     * Side of the grid, at least 1; slots beyond layoutType squared are kept but not drawn.
     */
    private int mLayoutType = 1;
    private int mCurIndex = 0;
    private boolean bExclusive = false;
    /**
     * Reused for every cell, so onDraw allocates no Rect.
     */
    private final Rect mCellRect = new Rect();
    /**
     * Scaled paging slop in pixels; a drag must go beyond it to count as a swipe.
     */
    private final int mSwipeSlop;
    private float mDownX = 0;
    private float mDownY = 0;

    public DisplayManagerView(Context context) {
        this(context, null);
    }

    public DisplayManagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSwipeSlop = ViewConfiguration.get(context).getScaledPagingTouchSlop();
        // One slot from the start, so currentDisplay() works whatever order the setters come in.
        mDisplays.add(new LuDisplayView(this));
    }

    public void setOnDisplayManagerViewListener(OnDisplayManagerViewListener l) {
        mListener = l;
    }

    /**
     * layoutType n shows the slots in an n x n grid; 1 is a single slot.
     */
    public void setLayout(int layoutType) {
        // Values below 1 become 1, so cellRect never divides by zero.
        mLayoutType = Math.max(1, layoutType);
        invalidate();
    }

    public void setDisplayNum(int n) {
        n = Math.max(1, n);
        while (mDisplays.size() < n) {
            mDisplays.add(new LuDisplayView(this));
        }
        while (mDisplays.size() > n) {
            mDisplays.remove(mDisplays.size() - 1);
        }
        // Keeps the selection valid when slots are removed: with 4 slots and slot 3 selected,
        // setDisplayNum(2) selects slot 1.
        mCurIndex = Math.min(mCurIndex, n - 1);
        invalidate();
    }

    public void setExclusive(boolean exclusive) {
        bExclusive = exclusive;
        invalidate();
    }

    public LuDisplayView currentDisplay() {
        return mDisplays.get(mCurIndex);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bExclusive) {
            mCellRect.set(0, 0, getWidth(), getHeight());
            currentDisplay().draw(canvas, mCellRect);
            return;
        }
        // Example: layoutType 2 with 6 slots draws slots 0 to 3.
        for (int i = 0; i < mDisplays.size() && i < mLayoutType * mLayoutType; i++) {
            cellRect(i, mCellRect);
            mDisplays.get(i).draw(canvas, mCellRect);
        }
    }

    private void cellRect(int index, Rect out) {
        // Example: width 1000, height 600 and layoutType 2 give 500 x 300 cells; index 3 is column
        // 1, row 1, so its rect is (500, 300, 1000, 600).
        int cw = getWidth() / mLayoutType;
        int ch = getHeight() / mLayoutType;
        int col = index % mLayoutType;
        int row = index / mLayoutType;
        out.set(col * cw, row * ch, (col + 1) * cw, (row + 1) * ch);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                if (mListener != null) {
                    mListener.onTouchStart();
                }
                // Exclusive mode shows one slot, so touches there leave the selection as it is.
                if (!bExclusive) {
                    selectSlotAt(event.getX(), event.getY());
                }
                // ACTION_DOWN must be consumed for the matching ACTION_UP to arrive.
                return true;
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - mDownX;
                float dy = event.getY() - mDownY;
                // The larger of the two offsets must pass the slop, so a short drag ends as a
                // click instead.
                if (bExclusive && mListener != null && Math.max(Math.abs(dx), Math.abs(dy)) > mSwipeSlop) {
                    int direction;
                    // Ties count as vertical: dx = -40 and dy = 40 give SWIPE_DOWN.
                    if (Math.abs(dx) > Math.abs(dy)) {
                        direction = dx < 0 ? SWIPE_LEFT : SWIPE_RIGHT;
                    } else {
                        direction = dy < 0 ? SWIPE_UP : SWIPE_DOWN;
                    }
                    mListener.onSwipeOnDisplay(currentDisplay(), direction);
                } else {
                    // Grid taps and short drags end as a click, so a registered OnClickListener
                    // runs.
                    performClick();
                }
                return true;
            default:
                return true;
        }
    }

    private void selectSlotAt(float x, float y) {
        // The size is zero before layout, where the division below gives no usable column.
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // Example: width 800, layoutType 2 and x = 500 give column 1; with row 0 the index is 1.
        int col = (int) (x * mLayoutType / getWidth());
        int row = (int) (y * mLayoutType / getHeight());
        int index = row * mLayoutType + col;
        // Touches on cells with no slot, or on the selected slot, are ignored, so
        // onSelectionChanged fires only on a real change.
        if (index < 0 || index >= mDisplays.size() || index == mCurIndex) {
            return;
        }
        LuDisplayView from = currentDisplay();
        mCurIndex = index;
        invalidate();
        if (mListener != null) {
            mListener.onSelectionChanged(from, currentDisplay());
        }
    }
}
