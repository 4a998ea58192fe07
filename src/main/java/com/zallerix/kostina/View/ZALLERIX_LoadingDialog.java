/*
 * A single shared loading overlay: getInstance returns one instance that holds at most one dialog
 * at a time, and each showLoading closes the previous dialog before building a new one. The dialog
 * shows an optional tip over a rounded translucent background. An optional delay posts a message
 * that reports index 1 to the callback and closes the dialog. If the dialog is made cancelable,
 * backing out reports index 0 instead. The handler is created with the singleton, so it delivers
 * on the looper of the thread that first loads this class.
 */
package com.zallerix.kostina.View;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallerix.kostina.R;
import com.noober.background.drawable.DrawableCreator;

import java.lang.ref.WeakReference;

public class ZALLERIX_LoadingDialog {

    private static final String TAG = ZALLERIX_LoadingDialog.class.getSimpleName();
    /**
     * Created eagerly when the class loads, which also creates the handler below on that thread.
     */
    private static final ZALLERIX_LoadingDialog SingleClass = new ZALLERIX_LoadingDialog();

    public static ZALLERIX_LoadingDialog getInstance()
    {
        return SingleClass;
    }
    TextView tipText;
    private LuDialogCallback mInterface = null;
    private MyDialog mDialog = null;
    private final MyHandler mHandler = new MyHandler(this);

    public boolean isShowing()
    {
        return mDialog != null && mDialog.isShowing();
    }

    public void showLoading(Context ctx, long delay, String tip, LuDialogCallback callback)
    {
        showLoading(ctx, delay, tip, false, callback);
    }

    /**
     * Returns early on a null context, and hides the tip for null or empty text. show returns 0
     * only when the dialog was shown, and the timeout is posted only then and only for a positive
     * delay. For example, a delay of 3000 closes the dialog after three seconds with index 1.
     * setCancelable runs last because show resets the new dialog to not cancelable.
     */
    public void showLoading(Context ctx, long delay, String tip, boolean cancelable, LuDialogCallback callback)
    {
        if (ctx == null)
            return;

        View view = LayoutInflater.from(ctx).inflate(R.layout.dialog_loading, null);

        View bg_view = view.findViewById(R.id.rl_bgview);
        tipText = (TextView) view.findViewById(R.id.tv_load_tip);
        tipText.setVisibility(tip == null || tip.equals("") ? View.GONE : View.VISIBLE);
        tipText.setText(tip);
        bg_view.setBackground(new DrawableCreator.Builder()
                .setCornersRadius(ctx.getResources().getDimension(R.dimen.fragment_lu_device_item_corners_radio))
                .setSolidColor(Color.parseColor("#8C000000")).build());
        int res = show(ctx, callback, Gravity.CENTER, view, R.style.LoadingDialogStyle);
        if (res == 0 && delay > 0)
        {
            // show closed the previous dialog, and with it any auto-close still pending for it.
            mHandler.sendDelayMsg(0, delay);
        }
        setCancelable(cancelable);
    }

    /**
     * Changes the tip on the most recently built dialog and stays null until the first
     * showLoading. Its visibility is not changed, so a tip hidden at show time stays hidden.
     */
    public void setLoadingText(String tip) {
        tipText.setText(tip);
    }

    /**
     * The pending timeout is removed before dismissing, so a stale timeout cannot close a later
     * dialog. When no dialog is showing, only the removal happens.
     */
    public void close()
    {
        mHandler.delMsg(0);
        if (mDialog != null && mDialog.isShowing())
        {
            mDialog.dismiss();
        }
    }

    /**
     * Returns -1 for a null context or view. It returns -2 when the new dialog has no window; that
     * dialog is already stored but not shown. It returns 0 after showing. The callback is stored
     * before the window check. The window spans the full width, wraps its content height, and is
     * placed by gravity.
     */
    private int show(Context ctx, LuDialogCallback callback, int gravity, View view, int style)
    {
        if (ctx == null || view == null) {
            return -1;
        }
        if (mDialog != null)
            close();
        mDialog = new MyDialog(ctx, style);
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        mInterface = callback;
        Window dialogWindow = mDialog.getWindow();
        if (dialogWindow == null)
            return -2;
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setGravity(gravity);
        dialogWindow.setAttributes(lp);
        dialogWindow.setWindowAnimations(R.style.PopWindowAnimStyle);
        mDialog.show();
        return 0;
    }

    /**
     * When true, the cancel listener reports index 0 once and clears the callback. A timeout that
     * fires afterwards then only closes, with nothing reported. Does nothing when no dialog exists
     * yet.
     */
    public void setCancelable(boolean cancelable)
    {
        if (mDialog != null)
        {
            mDialog.setCancelable(cancelable);
            if (cancelable)
            {
                mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (mInterface != null) {
                            mInterface.onLuDialogIndex(0);
                            mInterface = null;
                        }
                    }
                });
            }
        }
    }

    private class MyDialog extends Dialog
    {
        public MyDialog(Context context) {
            super(context);
        }

        public MyDialog(Context context, int themeResId) {
            super(context, themeResId);
        }

        protected MyDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
            super(context, cancelable, cancelListener);
        }
    }

    /**
     * Index 0 means the user canceled the dialog; index 1 means the timeout elapsed.
     */
    public interface LuDialogCallback
    {
        void onLuDialogIndex(int index);
    }

    private static class MyHandler extends Handler {

        private WeakReference<ZALLERIX_LoadingDialog> mWeakLoadingDialog = null;

        //只持有弱引用
        private MyHandler(ZALLERIX_LoadingDialog loadingDialog) {
            mWeakLoadingDialog = new WeakReference<>(loadingDialog);
        }

        /**
         * Every message, whatever its what value, reports index 1 and closes the dialog.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ZALLERIX_LoadingDialog loadingDialog = mWeakLoadingDialog.get();
            if (loadingDialog == null) {
                //已经被释放
                return;
            }
            if (loadingDialog.mInterface != null)
            {
                loadingDialog.mInterface.onLuDialogIndex(1);
            }
            loadingDialog.close();
        }

        /**
         * The what code 0 is the timeout message, so close removes only that one.
         */
        public void delMsg(int what)
        {
            removeMessages(what);
        }


        public void sendDelayMsg(int what, long delay)
        {
            sendEmptyMessageDelayed(what, delay);
        }

        /**
         * The message goes through the queue with no delay, so handleMessage runs on a later pass
         * of the looper rather than inside this call.
         */
        public void sendMsg(int what)
        {
            final Message msg = new Message();
            msg.what = what;
            sendMessage(msg);
        }
    }
}
