package com.zallerix.kostina.View;

import android.content.Context;
import android.util.AttributeSet;

import com.github.lzyzsd.circleprogress.DonutProgress;

/**
 * The ring progress of the firmware update popup: circleprogress' DonutProgress, which takes
 * whole percents only, plus the float setter the popup calls.
 */
public class ZALLERIX_DonutProgress extends DonutProgress {

    public ZALLERIX_DonutProgress(Context context) {
        super(context);
    }

    public ZALLERIX_DonutProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZALLERIX_DonutProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Progress in percent (0 to the max, 100 by default); the fraction is dropped. The library
     * setter redraws the ring.
     */
    public void setProgress(float progress) {
        // The cast picks the library's int setter rather than this method. It truncates, so 99.9
        // shows as 99.
        setProgress((int) progress);
    }
}
