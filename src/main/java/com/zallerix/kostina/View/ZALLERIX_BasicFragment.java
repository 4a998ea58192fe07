/*
 * Acts as a base fragment that stores its context and creates a UIHandler in onCreate. The handler
 * forwards every message to the fragment's handleMessage, which subclasses override; the default
 * only logs.
 */
package com.zallerix.kostina.View;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.fragment.app.Fragment;

import com.zallerix.kostina.Tools.ZALLERIX_LogUtil;

public class ZALLERIX_BasicFragment extends Fragment {

    public final String TAG      = this.getClass().getName();
    public       Context      m_context = null;
    /**
     * This stays null until onCreate, so messages can be posted only after that point.
     */
    public       UIHandler    mUIHandler = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_context = getContext();
        mUIHandler = new UIHandler();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ZALLERIX_LogUtil.d(TAG, "fragment onDestroy....");
    }

    /**
     * Created in onCreate on the main thread, so the no-argument Handler constructor binds it to
     * the main looper. As an inner class it holds a reference to the fragment.
     */
    public class UIHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ZALLERIX_BasicFragment.this.handleMessage(msg);
        }
    }

    public void handleMessage(Message msg) {
        ZALLERIX_LogUtil.d(TAG, "need extens by child activity...");
    }
}
