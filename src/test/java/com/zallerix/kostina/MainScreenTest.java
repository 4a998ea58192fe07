/*
 * Drives ZALLERIX_MainActivity under Robolectric through its exit button dialog, the double back
 * press, the help contacts popup and sharing the debug log from the logo. Each test starts from a
 * main screen launched in start() and torn down in end(). Every path that may end the app runs
 * inside exits(), which swaps in a SecurityManager that blocks System.exit and records the call.
 * The assertions can then check both that the app asked to exit and that the test JVM goes on
 * running.
 */
package com.zallerix.kostina;

import static com.zallerix.kostina.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Process;
import android.provider.OpenableColumns;
import android.widget.ListView;
import android.widget.TextView;

import com.zallerix.kostina.Activity.ZALLERIX_FileRootActivity;
import com.zallerix.kostina.Activity.ZALLERIX_MainActivity;
import com.zallerix.kostina.Tools.ZALLERIX_LogUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;

/** The main screen's own jobs: exit (button and back), the help contacts, sharing the debug log. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    ZALLERIX_MainActivity main;

    @Before
    public void start() {
        main = launch(ZALLERIX_MainActivity.class);
    }

    @After
    public void end() throws Exception {
        // These tests start no camera, so there is none to hand to tearDown.
        tearDown(null);
    }

    /** The exit dialog: cancel (value 0) keeps the app, Exit (value 1) finishes every screen and ends the process. */
    @Test
    public void exitButtonAsksThenFinishesEveryScreen() {
        // A second screen is opened first so that Exit can be shown to finish more than the main
        // screen.
        main.findViewById(R.id.btn_file).performClick();
        ZALLERIX_FileRootActivity files = next(main, ZALLERIX_FileRootActivity.class);

        main.findViewById(R.id.btn_exit).performClick();
        // The dialog's title, message and both button labels are checked before either button is
        // pressed.
        assertEquals(string(R.string.zallerix_tip), dialogText(R.id.title_textview));
        assertEquals(string(R.string.zallerix_confirm_exit_app), dialogText(R.id.tv_detail));
        assertEquals(string(R.string.zallerix_cancel), dialogText(R.id.btn_cancel));
        assertEquals(string(R.string.zallerix_main_exit), dialogText(R.id.btn_confirm));
        // Cancel must not reach System.exit, so exits() returns false and the dialog closes with
        // both screens still alive.
        assertFalse(exits(() -> inDialog(R.id.btn_cancel).performClick()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(main.isFinishing() || files.isFinishing());

        // Cancel closed the dialog, so the exit button is pressed again to reopen it.
        main.findViewById(R.id.btn_exit).performClick();
        assertTrue(exits(() -> inDialog(R.id.btn_confirm).performClick()));
        assertTrue(main.isFinishing());
        assertTrue(files.isFinishing());
        // Exit both finishes the screens and kills the process, which ShadowProcess records for
        // our own pid.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /** Back once only warns; a second back within 2 s exits; after 2 s the count starts over. */
    @Test
    public void backTwiceWithinTwoSecondsExits() {
        // The first press only shows the warning toast and starts the 2 s window.
        assertFalse(exits(() -> main.onBackPressed()));
        assertEquals(string(R.string.zallerix_exit_confirm), toast());
        // 2100 ms is past the 2 s window, so the next press counts as a first press again: a
        // second toast, no exit.
        advance(2100);
        assertFalse(exits(() -> main.onBackPressed()));
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(main.isFinishing());

        // The third press comes 1500 ms after the second, inside the 2 s window, so it exits.
        advance(1500);
        assertTrue(exits(() -> main.onBackPressed()));
        assertTrue(main.isFinishing());
    }

    /** The help popup lists the contacts; a tap starts the row's intent and closes the popup. */
    @Test
    public void helpRowsOpenTheirContact() {
        // Each row holds the shown title, the shown detail, the expected intent action and the
        // expected data URI. For Telegram and MAX the URI differs from the text shown.
        String[][] rows = {
                {"Telegramm", "https://t.me/@Example_Support", Intent.ACTION_VIEW, "tg://resolve?domain=Example_Support"},
                {"MAX", "+7(900)000-00-00", Intent.ACTION_VIEW, "https://max.ru/u/PROFILE_ID"},
                {"Mail", "support@company.example", Intent.ACTION_SENDTO, "mailto:support@company.example"},
                {"Website", "https://www.company.example", Intent.ACTION_VIEW, "https://www.company.example"},
                {"Phone", "+7(900)000-00-00", Intent.ACTION_DIAL, "tel:+7(900)000-00-00"}};
        for (int i = 0; i < rows.length; i++) {
            // The popup is reopened on each pass because a tap closes it.
            ListView list = openHelp();
            assertEquals(rows.length, list.getChildCount());
            assertEquals(rows[i][0], ((TextView) list.getChildAt(i).findViewById(R.id.tv_title)).getText().toString());
            assertEquals(rows[i][1], ((TextView) list.getChildAt(i).findViewById(R.id.tv_detail)).getText().toString());
            list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // intent from its own tap.
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(rows[i][2], started.getAction());
            assertEquals(rows[i][3], started.getDataString());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }

        // Without the Telegram app the row falls back to Telegram's web link.
        shadowOf(app()).checkActivities(true);
        // Only the data string of this intent is used, as the expected result of the fallback.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/@Example_Support"));
        // A browser activity that accepts https VIEW intents is registered. With activity checking
        // on, the web link resolves and the tg: link does not.
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(browser, filter);
        ListView list = openHelp();
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        assertEquals(web.getDataString(), shadowOf(main).getNextStartedActivity().getDataString());
    }

    /** The logo shares the debug log through the FileProvider, or says there is none. */
    @Test
    public void logoSharesDebugLog() throws Exception {
        // The log is written where ZALLERIX_LogUtil.logpath points. Its parent folders are created
        // first, since they may not exist yet.
        File log = new File(ZALLERIX_LogUtil.logpath);
        log.getParentFile().mkdirs();
        Files.write(log.toPath(), "debug line\n".getBytes(StandardCharsets.UTF_8));

        main.findViewById(R.id.iv_logo).performClick();
        // The chooser wraps the real SEND intent in EXTRA_INTENT.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // A content: URI means the file goes out through a provider, not as a raw file path.
        assertEquals("content", uri.getScheme());
        // Querying the provider must give back the file's name and its size, which is 11 bytes for
        // "debug line\n".
        try (Cursor c = app().getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(log.getName(), c.getString(c.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)));
            assertEquals(log.length(), c.getLong(c.getColumnIndexOrThrow(OpenableColumns.SIZE)));
        }

        // With the file deleted, the second tap must start nothing and show the "no log" dialog
        // instead.
        assertTrue(log.delete());
        main.findViewById(R.id.iv_logo).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(string(R.string.zallerix_tip), dialogText(R.id.title_textview));
        // Only the start of the message is checked.
        assertTrue(dialogText(R.id.tv_detail).startsWith("No debug log file"));
        assertEquals(string(R.string.zallerix_continue), dialogText(R.id.btn_confirm));
        inDialog(R.id.btn_confirm).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Presses help, runs pending work so the popup's list is laid out, and returns that list.
     */
    private ListView openHelp() {
        main.findViewById(R.id.btn_help).performClick();
        idle();
        return (ListView) inDialog(R.id.listview);
    }

    /**
     * Runs the action with System.exit turned into a SecurityException (a security manager that
     * refuses only exit, installed just for the call), so the test JVM survives the app's exit().
     * Returns whether the action called System.exit.
     */
    @SuppressWarnings("removal")
    static boolean exits(Runnable action) {
        // A one-element array lets the anonymous SecurityManager record the exit.
        boolean[] exited = {false};
        // The previous manager is put back in finally, even when the action throws.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // Both checkPermission overrides allow everything, so nothing but exit is refused.
            // That includes the later call that restores the old manager.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            // Runtime.exit calls checkExit before it halts, so throwing here stops the exit.
            @Override
            public void checkExit(int status) {
                exited[0] = true;
                throw new SecurityException("System.exit(" + status + ")");
            }
        });
        try {
            action.run();
        } catch (SecurityException e) {
            // A SecurityException not caused by exit is passed on unchanged.
            if (!exited[0]) throw e;
        } finally {
            System.setSecurityManager(before);
        }
        return exited[0];
    }
}
