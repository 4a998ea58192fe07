/*
 * Builds an AlertDialog through ZALLERIX_Utils.onCreateAlertDialog with a title, a message and a
 * confirm button, plus a cancel button in the yes_cancel type. Each constructor stores the
 * context, callback and type before calling setupSubviews, which reads mDialogType to pick the
 * layout. Some constructors then relabel buttons on the dialog that was created. Confirm reports 1
 * and cancel reports 0, and both dismiss the dialog.
 */
package com.zallerix.kostina.View;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zallerix.kostina.R;
import com.zallerix.kostina.Tools.ZALLERIX_Utils;

public class ZALLERIX_AlertDialog {

    public static final int ZALLERIX_AlertDialogType_yes        = 0; // 是
    public static final int ZALLERIX_AlertDialogType_yes_cancel = 1; // 是取消

    private Context                    context;
    public  AlertDialog                mDialog;
    ZALLERIX_AlertDialogInterface mInterface;
    /**
     * Constructors that take a type must assign it before setupSubviews, because the layout choice
     * depends on it.
     */
    private int                        mDialogType = ZALLERIX_AlertDialogType_yes_cancel;

    public ZALLERIX_AlertDialog(Context context, String message,
                              ZALLERIX_AlertDialogInterface mInterface) {
        this.context = context;
        this.mInterface = mInterface;
        this.setupSubviews(null, message);
    }

    public ZALLERIX_AlertDialog(Context context, String title, String message,
                              ZALLERIX_AlertDialogInterface mInterface) {
        this.context = context;
        this.mInterface = mInterface;
        this.setupSubviews(title, message);
    }

    public ZALLERIX_AlertDialog(Context context, String title, String message,
                              ZALLERIX_AlertDialogInterface mInterface, int type) {
        this.context = context;
        this.mInterface = mInterface;
        mDialogType = type;
        this.setupSubviews(title, message);
        // This constructor relabels the confirm button with zallerix_continue whatever type it was
        // given.
        TextView tv_continue = (TextView) mDialog.findViewById(R.id.btn_confirm);
        tv_continue.setText(context.getString(R.string.zallerix_continue));
    }

    public ZALLERIX_AlertDialog(Context context, String message,
                              ZALLERIX_AlertDialogInterface mInterface, int type) {
        this.context = context;
        this.mInterface = mInterface;
        mDialogType = type;
        this.setupSubviews(null, message);
    }

    /**
     * The type is forced to yes_cancel so that btn_cancel exists when it is relabelled below.
     */
    public ZALLERIX_AlertDialog(Context context, String title, String message, String cancel,
            String ok,
            ZALLERIX_AlertDialogInterface mInterface) {
        this.context = context;
        this.mInterface = mInterface;
        mDialogType = ZALLERIX_AlertDialogType_yes_cancel;
        this.setupSubviews(title, message);
        TextView tv_cancel = (TextView) mDialog.findViewById(R.id.btn_cancel);
        TextView tv_ok = (TextView) mDialog.findViewById(R.id.btn_confirm);
        tv_cancel.setText(cancel);
        tv_ok.setText(ok);
    }

    void setupSubviews(String title, String message) {
        // yes_cancel uses the two-button layout; any other type value uses the confirm-only
        // layout.
        if (mDialogType == ZALLERIX_AlertDialogType_yes_cancel) {
            mDialog = ZALLERIX_Utils.onCreateAlertDialog(context, R.layout.view_zallerix_alert_dialog,
                    true);

            View btn_cancel = mDialog.findViewById(R.id.btn_cancel);
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mInterface != null) {
                        // Cancel reports 0 to the callback before the dialog is dismissed.
                        mInterface.didSelectValue(0);
                    }
                    mDialog.dismiss();
                }
            });
        } else {
            mDialog = ZALLERIX_Utils.onCreateAlertDialog(context, R.layout.view_zallerix_alert_dialog_yes,
                    true);
            // The confirm-only dialog ignores the back key and outside touches.
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
        }

        View btn_ok = mDialog.findViewById(R.id.btn_confirm);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mInterface != null) {
                    // The callback runs before dismiss, so it sees the dialog still showing.
                    mInterface.didSelectValue(1);
                }
                mDialog.dismiss();
            }
        });

        // Only null hides the title; an empty string keeps the title view visible with no text.
        if (title == null) {
            TextView title_textview = (TextView) mDialog.findViewById(R.id.title_textview);
            title_textview.setVisibility(View.GONE);
        } else {
            TextView title_textview = (TextView) mDialog.findViewById(R.id.title_textview);
            title_textview.setText(title);
        }

        TextView tv_detail = (TextView) mDialog.findViewById(R.id.tv_detail);
        tv_detail.setText(message);
    }

    public interface ZALLERIX_AlertDialogInterface {
        void didSelectValue(int value);
    }
}
