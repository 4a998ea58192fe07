/*
 * Stand-in for com.wang.avi.AVLoadingIndicatorView of the AVLoadingIndicatorView library (served by
 * no registry): a View that draws an Indicator and animates it between show() and hide().
 *
 * XML attributes (app namespace): indicatorName, indicatorColor. indicatorName is a class name:
 * a dotted name is used as given, a simple name is looked up in com.wang.avi.indicators.
 */
package com.wang.avi;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;


/**
 * Draws an Indicator drawable in the largest centred square inside the padding, and starts it on
 * show() or attach while visible, and stops it on hide() or detach; the indicator class is made by
 * reflection from the indicatorName attribute.
 */
public class AVLoadingIndicatorView extends View {

    private static final String TAG = "AVLoadingIndicatorView";
    private static final String DEFAULT_PACKAGE = "com.wang.avi.indicators";
    private static final int DEFAULT_SIZE_DP = 48;

    private String mIndicatorName = null;
    private int mIndicatorColor = Color.WHITE;
    private Indicator mIndicator = null;

    public AVLoadingIndicatorView(Context context) {
        this(context, null, 0);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            TypedArray a = styledAttr(context, attrs, defStyleAttr, "indicatorName");
            if (a != null) {
                mIndicatorName = a.getString(0);
                a.recycle();
            }
            a = styledAttr(context, attrs, defStyleAttr, "indicatorColor");
            if (a != null) {
                mIndicatorColor = a.getColor(0, Color.WHITE);
                a.recycle();
            }
        }
        setIndicator(findIndicator());
    }

    // The app's attr ids are looked up by name, so this stand-in needs no R class.
    private static TypedArray styledAttr(Context context, AttributeSet attrs, int defStyleAttr, String name) {
        int id = context.getResources().getIdentifier(name, "attr", context.getPackageName());
        return id == 0 ? null : context.obtainStyledAttributes(attrs, new int[]{id}, defStyleAttr, 0);
    }

    private Indicator findIndicator() {
        // With no indicatorName, or a class that cannot be made, this stub keeps no indicator and
        // draws nothing, unlike the library, which falls back to a default ball-pulse indicator.
        if (mIndicatorName == null || mIndicatorName.length() == 0) {
            return null;
        }
        String name = mIndicatorName.contains(".") ? mIndicatorName : DEFAULT_PACKAGE + "." + mIndicatorName;
        try {
            return (Indicator) Class.forName(name).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            Log.e(TAG, "cannot create indicator " + name, e);
            return null;
        }
    }

    private void setIndicator(Indicator indicator) {
        if (indicator == null) {
            return;
        }
        mIndicator = indicator;
        mIndicator.setColor(mIndicatorColor);
        mIndicator.setCallback(this);
        updateIndicatorBounds();
    }

    public void show() {
        setVisibility(VISIBLE);
        startAnimation();
    }

    public void hide() {
        setVisibility(GONE);
        stopAnimation();
    }

    private void startAnimation() {
        if (mIndicator != null) {
            mIndicator.start();
        }
    }

    private void stopAnimation() {
        if (mIndicator != null) {
            mIndicator.stop();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (getVisibility() == VISIBLE) {
            startAnimation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (DEFAULT_SIZE_DP * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateIndicatorBounds();
    }

    // The indicator is drawn in the largest square inside the padding, centred.
    private void updateIndicatorBounds() {
        if (mIndicator == null) {
            return;
        }
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        int size = Math.max(0, Math.min(w, h));
        int left = getPaddingLeft() + (w - size) / 2;
        int top = getPaddingTop() + (h - size) / 2;
        mIndicator.setBounds(left, top, left + size, top + size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mIndicator != null) {
            mIndicator.draw(canvas);
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return who == mIndicator || super.verifyDrawable(who);
    }

    @Override
    public void invalidateDrawable(Drawable drawable) {
        if (drawable == mIndicator) {
            invalidate();
        } else {
            super.invalidateDrawable(drawable);
        }
    }
}
