package com.zallerix.kostina.Adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallerix.kostina.R;

/**
 * Holds the title, detail and icon views of a help contact row (item_help_listview).
 */
public class ZALLERIX_HelpItemViewHolder {

    public TextView tv_title;
    public TextView tv_detail;
    public ImageView iv_icon;

    /// Constructor
    public ZALLERIX_HelpItemViewHolder(Context context, View view){

        // Each id must exist in the row layout passed in, because findViewById returns null for a
        // missing one.
        tv_title = view.findViewById(R.id.tv_title);
        tv_detail = view.findViewById(R.id.tv_detail);
        iv_icon = view.findViewById(R.id.iv_icon);

    }
}
