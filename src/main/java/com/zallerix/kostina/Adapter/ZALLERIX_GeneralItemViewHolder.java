/*
 * Holds the views of a general settings row and sets its look. The row shows either a detail text
 * with an arrow or a switch button, chosen by setSwitchMode. The row's background is set from a
 * card type in the constructor and can be set again later. A card of type top, bottom or all gets
 * its own drawable shape, while none gets a flat background colour.
 */
package com.zallerix.kostina.Adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.zallerix.kostina.R;

public class ZALLERIX_GeneralItemViewHolder {

    public TextView tv_title;
    public TextView tv_detail;
    public ImageView iv_arrow;
    public ImageButton btn_switch;
    public ConstraintLayout layout_root;

    /// Constructor
    public ZALLERIX_GeneralItemViewHolder(Context context, View view, int cardType){

        tv_title = view.findViewById(R.id.tv_title);
        tv_detail = view.findViewById(R.id.tv_detail);
        iv_arrow = view.findViewById(R.id.iv_arrow);
        btn_switch = view.findViewById(R.id.btn_switch);

        layout_root = view.findViewById(R.id.layout_root);

        setCardType(context, cardType);

    }

    /**
     * A value other than the four card-type constants matches no case and leaves the current
     * background unchanged.
     */
    public void setCardType(Context context, int cardType){

        switch (cardType){

            case ZALLERIX_SettingItem.ZALLERIX_SettingItem_CardType_none:{
                layout_root.setBackgroundColor(ContextCompat.getColor(context, R.color.general_background_color));
                break;
            }
            case ZALLERIX_SettingItem.ZALLERIX_SettingItem_CardType_top:{
                layout_root.setBackground(context.getDrawable(R.drawable.zallerix_white_card_top_bg_style));
                break;
            }
            case ZALLERIX_SettingItem.ZALLERIX_SettingItem_CardType_bottom:{
                layout_root.setBackground(context.getDrawable(R.drawable.zallerix_white_card_bottom_bg_style));
                break;
            }
            case ZALLERIX_SettingItem.ZALLERIX_SettingItem_CardType_all:{
                layout_root.setBackground(context.getDrawable(R.drawable.zallerix_white_card_bg_style));
                break;
            }

        }


    }

    /**
     * Switch mode and arrow mode are exclusive: the arrow and detail text show only when the
     * switch is hidden.
     */
    public void setSwitchMode(boolean bSwitchMode){

        iv_arrow.setVisibility(bSwitchMode ? View.GONE : View.VISIBLE);
        tv_detail.setVisibility(bSwitchMode ? View.GONE : View.VISIBLE);
        btn_switch.setVisibility(bSwitchMode ? View.VISIBLE : View.GONE);

    }

    public void setOn(boolean bOn){
        // The on state is kept as the button's selected state, which the button's drawable shows.
        btn_switch.setSelected(bOn);
    }


}
