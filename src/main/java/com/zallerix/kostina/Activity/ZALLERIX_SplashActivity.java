/*
 * Opens the main screen after 1500 ms. If notification permission is lacking, it first asks for
 * internet, Wi-Fi state and notification permissions. Both the granted and the refused outcome go
 * on to the main screen, and didIniteMain makes sure the delayed launch is scheduled only once.
 */
package com.zallerix.kostina.Activity;

import android.Manifest;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.zallerix.kostina.R;
import com.zallerix.kostina.Tools.ZALLERIX_Utils;

import java.util.List;

public class ZALLERIX_SplashActivity extends ZALLERIX_BasicActivity {
    private Handler handler = new Handler();
    /**
     * Set on the first call to gotoMainActivity, so repeated calls schedule a single launch.
     */
    boolean didIniteMain = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zallerix_splash);

        // 隐藏标题栏和虚拟按键栏
        hideActionBar(true);
        translucentStatusBar();
        setupSubviews();

        // When notification permission is already held, none of the three permissions is requested
        // here.
        if (ZALLERIX_Utils.lacksPermission(m_context, Manifest.permission.POST_NOTIFICATIONS)) { //notification
            requestPermissions(new String[]{Manifest.permission.INTERNET, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.POST_NOTIFICATIONS}, new LuPermissionCallback() {
                @Override
                public void permissionSucceed() {
                    gotoMainActivity();
                }

                @Override
                public void permissionFailed(List<String> fails) {
                    gotoMainActivity();
                }
            });
        } else {
            gotoMainActivity();
        }
    }

    @Override
    public void setupSubviews() {
        ViewCompat.setOnApplyWindowInsetsListener(getWindow().getDecorView(), new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                int bottomInsets = insets.getSystemWindowInsetBottom();
                // Pads the root view by the bottom system window inset, so content sits above that
                // inset area.
                findViewById(R.id.rl_root).setPadding(0, 0, 0, bottomInsets);
                return insets;
            }
        });
    }

    private void gotoMainActivity() {
        if (didIniteMain) return;
        didIniteMain = true;

        handler.postDelayed(new Runnable() {
            public void run() {
                ZALLERIX_Utils.gotoActivity(m_context, ZALLERIX_MainActivity.class, null);
                // Finishing removes the splash from the back stack, so back from the main screen
                // does not return to it.
                finish();
            }
        }, 1500);
    }

    @Override
    protected void onDestroy() {
        // A splash left before its 1500 ms must not open the main screen afterwards.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
