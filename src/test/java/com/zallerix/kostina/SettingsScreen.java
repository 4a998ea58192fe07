package com.zallerix.kostina;

import static com.zallerix.kostina.AppTestSupport.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zallerix.kostina.Activity.ZALLERIX_DeviceSettingActivity;
import com.zallerix.kostina.Activity.ZALLERIX_LiveviewActivity;
import com.zallerix.kostina.View.ZALLERIX_LoadingDialog;

import java.util.ArrayList;
import java.util.List;

/** The device settings screen as the user sees it: its rows by title, the sheet, the dialogs. */
final class SettingsScreen {
    final ZALLERIX_DeviceSettingActivity activity;

    private SettingsScreen(ZALLERIX_DeviceSettingActivity activity) {
        this.activity = activity;
    }

    /** Live view's settings button, then waits until the screen has loaded the camera's values. */
    static SettingsScreen open(ZALLERIX_LiveviewActivity live) {
        live.findViewById(R.id.btn_setting).performClick();
        // The screen loads the camera's values behind the loading dialog, so rows are read only
        // after it closes.
        SettingsScreen screen = new SettingsScreen(next(live, ZALLERIX_DeviceSettingActivity.class));
        screen.waitIdle();
        return screen;
    }

    void waitIdle() {
        waitFor("loading to end", () -> !ZALLERIX_LoadingDialog.getInstance().isShowing());
    }

    ListView list() {
        return activity.findViewById(R.id.listview);
    }

    /** A fresh view of each row, built by the screen's own adapter. */
    private View view(int position) {
        // A null convertView makes the adapter build a new view, so rows that the ListView has not
        // laid out can be read too.
        return list().getAdapter().getView(position, null, list());
    }

    /** Titles of the listed rows, in order (rows without a title are left out). */
    List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list().getAdapter().getCount(); i++) {
            TextView title = view(i).findViewById(R.id.tv_title);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    private int position(String title) {
        ListAdapter adapter = list().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tv = view(i).findViewById(R.id.tv_title);
            if (tv != null && tv.getText().toString().equals(title)) {
                return i;
            }
        }
        // fail throws, so the return only satisfies the compiler.
        fail("no row " + title + " in " + titles());
        return -1;
    }

    View row(String title) {
        return view(position(title));
    }

    String detail(String title) {
        return ((TextView) row(title).findViewById(R.id.tv_detail)).getText().toString();
    }

    boolean switchOn(String title) {
        // The switch shows its state through selection, not a checked state.
        return row(title).findViewById(R.id.btn_switch).isSelected();
    }

    void click(String title) {
        int position = position(title);
        // The position is passed as the item id as well.
        list().performItemClick(view(position), position, position);
        idle();
    }

    void flip(String title) {
        // No idle here; callers wait for the camera's answer themselves.
        row(title).findViewById(R.id.btn_switch).performClick();
    }

    void tab(int buttonId) {
        activity.findViewById(buttonId).performClick();
        idle();
    }

    /** The reset/format row's button (R.id.btn_reset or R.id.btn_format). */
    void expandButton(int buttonId) {
        for (int i = 0; i < list().getAdapter().getCount(); i++) {
            // The first row holding the button is used.
            View button = view(i).findViewById(buttonId);
            if (button != null) {
                button.performClick();
                idle();
                return;
            }
        }
        fail("no reset/format row");
    }

    /** The open bottom sheet's choices. */
    static List<String> sheetChoices() {
        ListView sheet = (ListView) inDialog(R.id.listview);
        List<String> choices = new ArrayList<>();
        for (int i = 0; i < sheet.getAdapter().getCount(); i++) {
            choices.add(((TextView) sheet.getAdapter().getView(i, null, sheet).findViewById(R.id.tv_title)).getText().toString());
        }
        return choices;
    }

    /** Taps a choice of the open bottom sheet. */
    static void pick(String choice) {
        int position = sheetChoices().indexOf(choice);
        // indexOf gives -1 for a missing choice, so the assert names the choices that are there.
        assertTrue("no choice " + choice + " in " + sheetChoices(), position >= 0);
        ListView sheet = (ListView) inDialog(R.id.listview);
        sheet.performItemClick(sheet.getAdapter().getView(position, null, sheet), position, position);
        idle();
    }

    /** How the screen shows the camera's "3MIN"/"5MIN" and "MIDDLE" labels. */
    static String minutes(int n) {
        // Values of 5 and above take the second minutes string, for example 3 gives "3 " plus the
        // first and 5 gives "5 " plus the second.
        return n + " " + string(n >= 5 ? R.string.zallerix_setting_minutes2 : R.string.zallerix_setting_minutes);
    }
}
