package com.zallerix.kostina.View.GirdView.sghGridLib;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

/**
 * StickyGridHeaders' StickyGridHeadersGridView (com.tonicartos:stickygridheaders 1.0.1) under the
 * project's name. Given a ZALLERIX_sghSimpleAdapter it puts a full-width header row before each
 * run of items with the same header id and keeps the current header pinned at the top. Item
 * click, long-click and selection listeners receive the adapter's own item position: the
 * library translates grid positions before calling them.
 */
public class ZALLERIX_sghGridView extends StickyGridHeadersGridView {

    public ZALLERIX_sghGridView(Context context) {
        super(context);
    }

    public ZALLERIX_sghGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZALLERIX_sghGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The library draws the pinned header inside Canvas.saveLayerAlpha(..., HAS_ALPHA_LAYER_SAVE_FLAG),
     * which Android 9 and later reject for apps that target them. The check comes before the
     * canvas changes, so at that point the canvas is already clipped and moved to the pinned
     * header's place: draw the header there without the fade and put the canvas back.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Taken before drawing, so the catch can undo whatever saves the library left open.
        int saveCount = canvas.getSaveCount();
        try {
            super.dispatchDraw(canvas);
        } catch (IllegalArgumentException e) {
            getStickiedHeader().draw(canvas);
            // Removes the clip and translation the library left on the canvas, so later drawing is
            // not shifted.
            canvas.restoreToCount(saveCount);
        }
    }
}
