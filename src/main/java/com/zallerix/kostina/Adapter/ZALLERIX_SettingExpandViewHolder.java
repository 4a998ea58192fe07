/*
 * Holds the reset and format buttons of an expanded settings row so the adapter's callback can
 * attach their actions.
 */
package com.zallerix.kostina.Adapter;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.zallerix.kostina.R;

public class ZALLERIX_SettingExpandViewHolder {

    public Button btn_reset;
    public Button btn_format;

    /// Constructor
    public ZALLERIX_SettingExpandViewHolder(final Context context, View view){

        btn_reset = (Button) view.findViewById(R.id.btn_reset);
        btn_format = (Button) view.findViewById(R.id.btn_format);

    }

}
