package com.zallerix.kostina.View;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * A photo page of the preview pager: the picture is fitted into the view, pinch or double tap
 * zooms it (1x to 4x) and a drag pans it while zoomed. At 1x, drags are left to the parent
 * ViewPager so swiping still pages.
 */
public class ZoomImageView extends AppCompatImageView {

    private static final float MAX_SCALE = 4f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    /// fits the picture into the view
    private final Matrix mBaseMatrix = new Matrix();
    /// the user's zoom and pan, in view coordinates
    private final Matrix mSuppMatrix = new Matrix();
    /**
     * mBaseMatrix followed by mSuppMatrix, rebuilt on every applyMatrix.
     */
    private final Matrix mDrawMatrix = new Matrix();
    private final RectF mRect = new RectF();
    /**
     * A scratch array for getScale, reused so touches allocate nothing.
     */
    private final float[] mValues = new float[9];

    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;

    public ZoomImageView(Context context) {
        this(context, null);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZoomImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // setImageMatrix only takes effect with ScaleType.MATRIX; any other scale type replaces
        // the matrix.
        setScaleType(ScaleType.MATRIX);

        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                // Keeps the result between 1x and MAX_SCALE.
                float factor = Math.max(1f / scale, Math.min(detector.getScaleFactor(), MAX_SCALE / scale));
                // For example, at 3x the factor is held between 1/3 and 4/3, so a pinch factor of
                // 2 becomes 4/3 and lands exactly on 4x.
                mSuppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });

        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (getScale() > 1f) {
                    mSuppMatrix.reset();
                } else {
                    // setScale replaces the whole matrix, so no earlier pan carries over into the
                    // 2x view.
                    mSuppMatrix.setScale(DOUBLE_TAP_SCALE, DOUBLE_TAP_SCALE, e.getX(), e.getY());
                }
                applyMatrix();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (getScale() > 1f) {
                    // distanceX/Y are the old position minus the new one; negating them moves the
                    // picture with the finger.
                    mSuppMatrix.postTranslate(-distanceX, -distanceY);
                    applyMatrix();
                }
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The super constructor may call this before the fields above exist.
        if (mSuppMatrix != null) {
            updateBaseMatrix();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBaseMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        // One-finger gestures are skipped during a pinch, so the moving focus is not also read as
        // a pan or a double tap.
        if (!mScaleDetector.isInProgress()) {
            mGestureDetector.onTouchEvent(event);
        }
        // Keeps the pager from taking the gesture while zoomed or pinching; at 1x it may page.
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(getScale() > 1f || event.getPointerCount() > 1);
        }
        // Always true, so this view keeps getting the rest of the gesture after ACTION_DOWN.
        return true;
    }

    private float getScale() {
        mSuppMatrix.getValues(mValues);
        // Every scale applied is uniform, so the X entry alone gives it, and 1 means fitted.
        return mValues[Matrix.MSCALE_X];
    }

    /**
     * Fits a new picture or view size at 1x, centred.
     */
    private void updateBaseMatrix() {
        Drawable drawable = getDrawable();
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        // Without a drawable of real size and a laid-out view there is nothing to fit.
        // onSizeChanged calls this again once the view has a size.
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0
                || viewWidth == 0 || viewHeight == 0) {
            return;
        }
        mBaseMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, viewWidth, viewHeight), Matrix.ScaleToFit.CENTER);
        // A new picture or view size drops the user's zoom and pan.
        mSuppMatrix.reset();
        applyMatrix();
    }

    /**
     * Moves the picture back so it stays centred on an axis where it is smaller than the view and
     * leaves no empty border where it is larger, then shows it.
     */
    private void applyMatrix() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        mRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        mDrawMatrix.mapRect(mRect);

        float dx = boundsOffset(mRect.left, mRect.right, getWidth());
        float dy = boundsOffset(mRect.top, mRect.bottom, getHeight());
        // Also applied to mSuppMatrix, so the correction stays and the next gesture starts from
        // the bounded position.
        mSuppMatrix.postTranslate(dx, dy);
        mDrawMatrix.postTranslate(dx, dy);
        setImageMatrix(mDrawMatrix);
    }

    private static float boundsOffset(float start, float end, int viewSize) {
        if (end - start <= viewSize) {
            // For example, a picture 600 wide at left 100 in a 1000-wide view gets 200 - 100 =
            // 100, which moves it to left 200, centred.
            return (viewSize - (end - start)) / 2 - start;
        }
        if (start > 0) {
            // The picture is larger than the view but leaves a gap on the left; for example, start
            // 30 gives -30.
            return -start;
        }
        if (end < viewSize) {
            // The picture is larger than the view but leaves a gap on the right; for example, end
            // 950 in a 1000-wide view gives 50.
            return viewSize - end;
        }
        return 0;
    }
}
