/*
 * Draws four balls, a quarter turn apart on a circle, in the colours captured when the indicator
 * is constructed. The whole canvas is rotated by mDegrees and each radius is scaled by mScale. Two
 * endless one-second animators update those two fields and request a redraw, so the turn and the
 * pulse stay in step.
 */
package com.zallerix.kostina.DisplayManager;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.animation.LinearInterpolator;

import com.wang.avi.Indicator;

import java.util.ArrayList;

/**
 * Loading animation of the live view: four balls in four colours turning around the centre while
 * they shrink and grow.
 */
public class LuFourBallIndicator extends Indicator {

    // Set by LuDisplayManager before its layout is inflated; each indicator takes them when created.
    public static int ball1Color = 0xFFF44336;
    public static int ball2Color = 0xFFFFC107;
    public static int ball3Color = 0xFF4CAF50;
    public static int ball4Color = 0xFF2196F3;

    /**
     * Copied at construction, so later changes to the static colours reach only indicators created
     * afterwards.
     */
    private final int[] mColors;
    private float mDegrees = 0;
    private float mScale = 1.0f;

    public LuFourBallIndicator() {
        mColors = new int[]{ball1Color, ball2Color, ball3Color, ball4Color};
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        float size = Math.min(getWidth(), getHeight());
        // Example: an 80-pixel box gives radius 10 and orbit 30, so at full scale each ball's
        // outer edge touches the box edge.
        float radius = size / 8;
        float orbit = size / 2 - radius;

        canvas.save();
        // Translating first makes the rotation turn about the centre, keeping the balls on their
        // orbit.
        canvas.translate(centerX(), centerY());
        canvas.rotate(mDegrees);
        for (int i = 0; i < 4; i++) {
            // The balls sit at 0, 90, 180 and 270 degrees before the canvas rotation.
            double angle = Math.PI / 2 * i;
            paint.setColor(mColors[i]);
            canvas.drawCircle((float) (orbit * Math.cos(angle)), (float) (orbit * Math.sin(angle)), radius * mScale, paint);
        }
        // Undoes the translate and rotate, so the shared canvas is left as it was found.
        canvas.restore();
    }

    @Override
    public ArrayList<ValueAnimator> onCreateAnimators() {
        ArrayList<ValueAnimator> animators = new ArrayList<>();

        ValueAnimator rotate = ValueAnimator.ofFloat(0, 360);
        rotate.setDuration(1000);
        rotate.setRepeatCount(ValueAnimator.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        addUpdateListener(rotate, new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mDegrees = (float) animation.getAnimatedValue();
                postInvalidate();
            }
        });
        animators.add(rotate);

        // Shrinks to 60% halfway through each second and grows back, so the balls never vanish.
        ValueAnimator scale = ValueAnimator.ofFloat(1.0f, 0.6f, 1.0f);
        scale.setDuration(1000);
        scale.setRepeatCount(ValueAnimator.INFINITE);
        addUpdateListener(scale, new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mScale = (float) animation.getAnimatedValue();
                postInvalidate();
            }
        });
        animators.add(scale);

        return animators;
    }
}
