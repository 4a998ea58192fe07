/*
 * Stand-in for com.noober.background.drawable.DrawableCreator of the BackgroundLibrary (served by
 * no registry): builds a rounded, solid-coloured GradientDrawable. Only the builder calls this
 * project makes.
 */
package com.noober.background.drawable;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public class DrawableCreator {

    public static class Builder {

        private float mCornersRadius = 0;
        private Integer mSolidColor = null;

        public Builder() {
        }

        public Builder setCornersRadius(float radius) {
            mCornersRadius = radius;
            return this;
        }

        public Builder setSolidColor(int color) {
            mSolidColor = color;
            return this;
        }

        public Drawable build() {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.RECTANGLE);
            drawable.setCornerRadius(mCornersRadius);
            if (mSolidColor != null) {
                drawable.setColor(mSolidColor);
            }
            return drawable;
        }
    }
}
