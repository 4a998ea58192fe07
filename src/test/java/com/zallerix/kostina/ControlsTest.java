package com.zallerix.kostina;

import static com.zallerix.kostina.AppTestSupport.*;
import static org.junit.Assert.*;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zallerix.kostina.Activity.ZALLERIX_FileRootActivity;
import com.zallerix.kostina.Activity.ZALLERIX_MainActivity;
import com.zallerix.kostina.View.ZALLERIX_LinearButton;
import com.zallerix.kostina.View.ZALLERIX_LoadingDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The app's own controls: the file screen's image buttons and the loading dialog the screens show. */
@RunWith(RobolectricTestRunner.class)
public class ControlsTest {

    @After
    public void end() throws Exception {
        // The loading dialog is one instance shared across tests; it is closed so the next test
        // starts with none showing.
        ZALLERIX_LoadingDialog.getInstance().close();
        // null: this test started no camera.
        tearDown(null);
    }

    /** A button made in code takes a layout's defaults; a deselected button shows its image untinted. */
    @Test
    public void linearButtonsMadeInCodeOrDeselected() {
        ZALLERIX_MainActivity main = launch(ZALLERIX_MainActivity.class);
        main.findViewById(R.id.btn_file).performClick();
        ZALLERIX_FileRootActivity files = next(main, ZALLERIX_FileRootActivity.class);

        // Built with no attributes, as code does.
        ZALLERIX_LinearButton made = new ZALLERIX_LinearButton(files);
        assertEquals(ContextCompat.getColor(files, R.color.generalTextColor),
                ((TextView) made.findViewById(R.id.tv_title)).getCurrentTextColor());

        ZALLERIX_LinearButton saved = files.findViewById(R.id.btn_saved_files);
        ImageView image = saved.findViewById(R.id.iv_left);
        // Selected tints the image; deselecting must remove the filter, not leave it set.
        saved.setSelected(true);
        assertNotNull(image.getColorFilter());
        saved.setSelected(false);
        assertNull(image.getColorFilter());
    }

    /** The auto-close of a dialog shown with a delay neither reports to nor closes the one shown after it. */
    @Test
    public void anEarlierDelayLeavesTheNextLoadingDialogAlone() {
        ZALLERIX_MainActivity main = launch(ZALLERIX_MainActivity.class);
        ZALLERIX_LoadingDialog loading = ZALLERIX_LoadingDialog.getInstance();
        List<String> reports = new ArrayList<>();
        // The first dialog closes itself at 1000 ms; each callback records which dialog reported.
        loading.showLoading(main, 1000, null, index -> reports.add("first " + index));
        advance(500);
        // Shown at 500 ms, while the first one's timer is still pending.
        loading.showLoading(main, 0, null, index -> reports.add("second " + index));
        // The clock reaches 1500 ms, past the first dialog's deadline. The second must still show,
        // and no callback may have run.
        advance(1000);
        assertTrue(loading.isShowing());
        assertEquals(Arrays.asList(), reports);
    }
}
