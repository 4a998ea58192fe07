/*
 * Shows a tip dialog asking the user to connect either to the device or to the internet. The
 * confirm button opens the Wi-Fi settings through ZALLERIX_Utils.toWiFiSetting, and the close
 * button only dismisses the dialog. The message depends on mIsConnectDevice, which the first
 * constructor sets directly and the second derives from its type. Only the second constructor
 * registers a callback.
 */
package com.zallerix.kostina.View;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zallerix.kostina.R;
import com.zallerix.kostina.Tools.ZALLERIX_Utils;

public class ZALLERIX_GuidePopupView{

    public static final int LuDisconnectGuideDialogType_connect_dev = 0; // 连接设备
    public static final int LuDisconnectGuideDialogType_connect_net = 1; // 连接网络

    private Context        m_context        = null;
    private AlertDialog mDialog;
    private boolean        mIsConnectDevice = false;
    /**
     * setupSubviews reads mIsConnectDevice, not this field, to choose the message.
     */
    private int            mDialogType      = LuDisconnectGuideDialogType_connect_dev;

    ZALLERIX_GuidePopupViewInterface mInterface = null;

    public ZALLERIX_GuidePopupView(Context context, boolean isConnectDevice) {
        m_context = context;
        mIsConnectDevice = isConnectDevice;
        this.setupSubviews();
    }

    public ZALLERIX_GuidePopupView(Context context, int type, ZALLERIX_GuidePopupViewInterface interfaace) {
        m_context = context;
        mDialogType = type;
        mInterface = interfaace;
        // Any type other than connect_dev, such as connect_net (1), produces the internet message.
        mIsConnectDevice = (type == LuDisconnectGuideDialogType_connect_dev);
        this.setupSubviews();
    }

    /**
     * Both constructors set m_context and mIsConnectDevice before this runs, and it needs both.
     */
    void setupSubviews() {
        mDialog = ZALLERIX_Utils.onCreateAlertDialog(m_context, R.layout.view_zallerix_guide_popup, true);

        TextView title_textview = (TextView) mDialog.findViewById(R.id.title_textview);
        title_textview.setText(R.string.zallerix_tip);

        TextView detailTextView = (TextView) mDialog.findViewById(R.id.tv_detail);
        if (mIsConnectDevice) {
            detailTextView.setText(R.string.zallerix_guide_connect_device);
        } else {
            detailTextView.setText(R.string.zallerix_guide_connect_internet);
        }

        View btn_continue = mDialog.findViewById(R.id.btn_confirm);
        btn_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback is notified first, then the settings screen opens, then the dialog
                // closes.
                if (mInterface != null) {
                    mInterface.didGotoConnectWiFi();
                }
                ZALLERIX_Utils.toWiFiSetting(m_context);
                mDialog.dismiss();
            }
        });


        // Closing the dialog does not notify the callback.
        View btn_close = mDialog.findViewById(R.id.btn_close);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
    }

    public interface ZALLERIX_GuidePopupViewInterface {
        void didGotoConnectWiFi();
    }
}
