/*
 * Holds the title text view of a sheet-style settings row, for the adapter's callback to fill.
 */
package com.zallerix.kostina.Adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zallerix.kostina.R;

public class ZALLERIX_SheetItemViewHolder {

    public ConstraintLayout layout_root;
    public TextView tv_title;

    /// Constructor
    public ZALLERIX_SheetItemViewHolder(Context context, View view, int cardType){

        tv_title = view.findViewById(R.id.tv_title);

    }

}
