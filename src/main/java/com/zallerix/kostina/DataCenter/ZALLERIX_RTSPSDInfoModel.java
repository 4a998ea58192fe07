/*
 * Holds the storage state of a device memory card and turns a state code plus total and free byte
 * counts into MB display strings and a used fraction. Callers fill it through initWithCardState,
 * passing a Context for the error texts.
 */
package com.zallerix.kostina.DataCenter;

import android.content.Context;

import com.zallerix.kostina.R;

public class ZALLERIX_RTSPSDInfoModel {
    public static final int LuSDCardState_nocard = 0;
    public static final int LuSDCardState_normal = 1;
    public static final int LuSDCardState_sdfull = 2;
    public static final int LuSDCardState_sderror = 4;

    // MB
    public String totalCapacity;
    public String usedDescribe;

    public String usedCapacity;
    public String freeCapacity;

    public double usedPercent;

    public long totalSize;
    public long freeSize;

    public int sdState;
    public String sdErrorDescribe;

    public boolean hasSDCard;

    /**
     * For no card, a card error or any unknown state code it returns before the sizes are
     * formatted, leaving the strings null and usedPercent unchanged. Only normal and full cards
     * get sizes, and a full card also gets an error text.
     */
    public void initWithCardState(Context context, int sdState, long totalSize, long avaiableSize) {
        this.totalSize = totalSize;
        this.freeSize = avaiableSize;
        this.sdState = sdState;

        if (sdState == LuSDCardState_nocard) {
            sdErrorDescribe = context.getString(R.string.zallerix_no_card);
            return;
        } else if (sdState == LuSDCardState_sderror) {
            sdErrorDescribe = context.getString(R.string.zallerix_error_card);
            return;
        } else if (sdState == LuSDCardState_normal || sdState == LuSDCardState_sdfull) {
            this.sdState = sdState;
            if (sdState == LuSDCardState_sdfull) {
                sdErrorDescribe = context.getString(R.string.zallerix_full_card);
            }
        } else {
            return;
        }

        long usedSize = totalSize - avaiableSize;

        // 1 MB = 1024 * 1024 bytes
        totalCapacity = String.format("%.1fMB", this.totalSize / 1.048576E06);
        usedCapacity = String.format("%.1fMB", usedSize / 1.048576E06);
        freeCapacity = String.format("%.1fMB", this.freeSize / 1.048576E06);

        // String.format uses the default locale, so the decimal mark may be a comma. usedPercent
        // is a fraction from 0 to 1: 512 MB used of 2048 MB gives 0.25, and a zero total gives 0
        // instead of dividing by zero.
        usedDescribe = String.format("%.1fMB/%.1fMB", usedSize / 1.048576E06, this.totalSize / 1.048576E06);
        usedPercent = this.totalSize == 0 ? 0 : usedSize / (double) this.totalSize;
    }

    /**
     * True for every state except no card, including the error state.
     */
    public boolean hasSDCard() {
        return (sdState != LuSDCardState_nocard);
    }
}
