package com.zallerix.kostina.Tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.zallerix.kostina.DataCenter.ZALLERIX_BasicFileModel;
import com.zallerix.kostina.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers shared by the activities and views: dialogs, screen changes, sharing, network
 * and formatting.
 */
public class ZALLERIX_Utils {

    private static final String TAG = "ZALLERIX_Utils";

    /**
     * Must match the authority of the FileProvider declared in the manifest.
     */
    private static final String FILE_PROVIDER_AUTHORITY = "com.zallerix.kostina.fileprovider";

    //region Dialogs

    /**
     * Creates and shows the dialog, then puts the layout into its window, so the caller can look
     * up the layout's views right away. The transparent window background lets the layout draw its
     * own card. FLAG_ALT_FOCUSABLE_IM is cleared because the dialog sets it when its own content
     * has no text field, which would keep the keyboard away from an EditText in the layout.
     */
    public static AlertDialog onCreateAlertDialog(Context context, int layoutResId, boolean cancelable) {
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.show();

        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setContentView(layoutResId);
        return dialog;
    }

    public static BottomSheetDialog onCreateBottomDialog(Context context, int layoutResId, boolean cancelable) {
        BottomSheetDialog dialog = new BottomSheetDialog(context, R.style.BottomSheetEdit);
        dialog.setContentView(layoutResId);
        dialog.setCancelable(cancelable);
        dialog.show();
        return dialog;
    }
    //endregion

    //region Screens

    public static void gotoActivity(Context context, Class<?> cls, Bundle extras) {
        Intent intent = new Intent(context, cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        // No FLAG_ACTIVITY_NEW_TASK is added, so context has to be an Activity; from any other
        // context startActivity throws.
        context.startActivity(intent);
    }

    public static void gotoActivityForResult(Activity activity, Class<?> cls, Bundle extras, int requestCode) {
        Intent intent = new Intent(activity, cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Opens the system Wi-Fi list so the user can join the camera's hotspot.
     */
    public static void toWiFiSetting(Context context) {
        context.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }

    public static void sendSystemEmail(Context context, String address) {
        // ACTION_SENDTO with a mailto: Uri offers only mail apps. When none is installed,
        // startActivity throws ActivityNotFoundException.
        context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address)));
    }
    //endregion

    //region Files and sharing

    /**
     * A content:// Uri for a file in the app's storage, readable by the app it is granted to.
     */
    public static Uri getFileUriForPath(Context context, String path) {
        // Throws IllegalArgumentException when the path lies outside the folders listed in the
        // provider's paths configuration.
        return FileProvider.getUriForFile(context, FILE_PROVIDER_AUTHORITY, new File(path));
    }

    public static void shareImages(Context context, List<String> paths, String title) {
        shareFiles(context, paths, "image/*", title);
    }

    public static void shareVideos(Context context, List<String> paths, String title) {
        shareFiles(context, paths, "video/*", title);
    }

    /**
     * One file goes out with ACTION_SEND, several with ACTION_SEND_MULTIPLE.
     */
    private static void shareFiles(Context context, List<String> paths, String mimeType, String title) {
        Intent intent;
        // An empty list takes the multiple branch and sends an empty stream list.
        if (paths.size() == 1) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, getFileUriForPath(context, paths.get(0)));
        } else {
            ArrayList<Uri> uris = new ArrayList<>();
            for (String path : paths) {
                uris.add(getFileUriForPath(context, path));
            }
            intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        intent.setType(mimeType);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        Intent chooser = Intent.createChooser(intent, title);
        // A context that is not an Activity has no task to start the chooser in.
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ZALLERIX_LogUtil.d(TAG, "share " + paths.size() + " " + mimeType);
        context.startActivity(chooser);
    }

    /**
     * Copies the file into the public gallery (DCIM).
     */
    public static void saveFileToDCIMCamera(Context context, File file) {
        ZALLERIX_FileManager.saveFileToDCIMCamera(context, file);
    }
    //endregion

    //region Network

    /**
     * The phone's Wi-Fi IPv4 address in dotted form, for example "192.168.1.100", or null when
     * it is not on Wi-Fi. WifiInfo keeps the address with its first byte lowest.
     */
    public static String getLocalIPAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return null;
        }
        int ip = wifiManager.getConnectionInfo().getIpAddress();
        // 0 means there is no address, which here is read as not being on Wi-Fi.
        if (ip == 0) {
            return null;
        }
        return String.format(Locale.ENGLISH, "%d.%d.%d.%d",
                ip & 0xff, (ip >> 8) & 0xff, (ip >> 16) & 0xff, (ip >> 24) & 0xff);
    }

    /**
     * True when a cellular network with internet access is up.
     */
    public static boolean isMobileAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Every network is checked, so Wi-Fi being up at the same time does not hide a cellular
        // one.
        for (Network network : manager.getAllNetworks()) {
            NetworkCapabilities caps = manager.getNetworkCapabilities(network);
            if (caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                    && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                return true;
            }
        }
        return false;
    }
    //endregion

    //region App and device

    public static boolean lacksPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED;
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            ZALLERIX_LogUtil.e(TAG, "getAppVersion failed", e);
            // Returns an empty string rather than null, so callers can show the result as it is.
            return "";
        }
    }

    /**
     * Whether this process runs 64-bit code.
     */
    public static boolean is64BitImpl() {
        return android.os.Process.is64Bit();
    }
    //endregion

    //region Formatting

    /**
     * For example 12800 gives "13 KB".
     */
    public static String stringFromBytes(long bytes) {
        return ZALLERIX_BasicFileModel.stringFromBytes(bytes);
    }

    /**
     * Always in megabytes, for example 5767168 gives "5.5MB".
     */
    public static String MBFromBytes(long bytes) {
        // 1048576 is 1024 × 1024. The floating-point division keeps the fraction, and
        // Locale.ENGLISH keeps the decimal point a dot.
        return String.format(Locale.ENGLISH, "%.1fMB", bytes / 1048576.0);
    }
    //endregion

    //region Keyboard

    public static void hideSoftKeyBoard(Context context, IBinder windowToken) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 0 puts no condition on the hide, whether the keyboard was opened explicitly or
        // implicitly.
        imm.hideSoftInputFromWindow(windowToken, 0);
    }

    /**
     * True when the focused view is an EditText and the touch lies outside it on screen.
     */
    public static boolean isShouldHideSoftKeyBoard(View focused, MotionEvent event) {
        // A null focused view also returns false here.
        if (!(focused instanceof EditText)) {
            return false;
        }
        int[] location = {0, 0};
        // getRawX/getRawY are screen coordinates, so the view's box has to be taken on screen too,
        // not relative to its parent.
        focused.getLocationOnScreen(location);
        int left = location[0];
        int top = location[1];
        int right = left + focused.getWidth();
        int bottom = top + focused.getHeight();
        float x = event.getRawX();
        float y = event.getRawY();
        // A touch exactly on an edge counts as inside.
        return !(x >= left && x <= right && y >= top && y <= bottom);
    }
    //endregion
}
