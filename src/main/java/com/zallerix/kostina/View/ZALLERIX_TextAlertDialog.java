/*
 * Shows an alert dialog with one text field, filled in with a starting value and hint, and passes
 * the trimmed, uppercased text to a callback on confirm. setupSubviews inflates the layout, wires
 * both buttons to close the dialog, and installs input filters that keep only ASCII letters and
 * digits, up to nine characters.
 */
package com.zallerix.kostina.View;

import android.app.AlertDialog;
import android.content.Context;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;

import com.zallerix.kostina.R;
import com.zallerix.kostina.Tools.ZALLERIX_Utils;

import java.util.Locale;

public class ZALLERIX_TextAlertDialog
{

    public interface ZALLERIX_AlertDialogInterface {
        void didSelectValue(String value);
    }
    public AlertDialog mDialog;
    private Context context;
    EditText et_input;
    ZALLERIX_AlertDialogInterface mInterface;
    public ZALLERIX_TextAlertDialog(Context context, String value, String hint, ZALLERIX_AlertDialogInterface inter)
    {
        this.context = context;
        mInterface = inter;
        setupSubviews(value,hint);
    }

    void setupSubviews(String value,String hint)
    {
        mDialog = ZALLERIX_Utils.onCreateAlertDialog(context, R.layout.view_zallerix_text_alert_dialog, true);

        mDialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the dialog without calling the callback.
                mDialog.dismiss();
            }
        });

        mDialog.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mInterface != null){
                    // For example, "ab12 " becomes "AB12". Uppercasing ignores the device's locale.
                    mInterface.didSelectValue(et_input.getText().toString().trim().toUpperCase(Locale.ROOT));
                }
                mDialog.dismiss();
            }
        });

        // et_input is assigned after the confirm listener is registered; the listener only reads
        // it at click time, so it is set by then.
        et_input = mDialog.findViewById(R.id.et_input);
        et_input.setHint(hint);
        // The text is set before the filters are installed, so the starting value bypasses them; a
        // value with symbols or more than 9 characters stays as given until it is edited.
        et_input.setText(value);
        // Symbols are removed before the length limit runs, so a paste keeps up to 9 letters and
        // digits: pasting "A-B-C-D-E-F" into an empty field leaves "ABCDEF".
        et_input.setFilters(new InputFilter[]{
                (source, start, end, dest, dstart, dend) -> {
                    // A chunk made only of letters and digits is kept as typed by returning null.
                    // An empty chunk, as from a deletion, fails the match and is replaced by an
                    // equally empty string.
                    if (source.toString().matches("[a-zA-Z0-9]+")) {
                        return null;  // 允许输入字母和数字
                    }
                    // 过滤掉空格和特殊符号
                    return source.toString().replaceAll("[^a-zA-Z0-9]", "");
                },
                new InputFilter.LengthFilter(9)  // 设置最大输入长度为9
        });
    }
}
