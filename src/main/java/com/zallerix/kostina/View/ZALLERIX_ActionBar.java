/*
 * Provides a title bar with two rows: a normal row (back button, title, and either a right image
 * button or a right text button) and an edit row (cancel, title, and a select-all toggle). setEdit
 * switches between the rows. All five clickable views share one onClick, which forwards each tap
 * to the callback set through setInterface; if no callback is set, taps do nothing. The host must
 * report selection changes back through setSelectAll so that the toggle label and the value sent
 * on the next tap stay in step.
 */
package com.zallerix.kostina.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallerix.kostina.R;

public class ZALLERIX_ActionBar extends FrameLayout implements View.OnClickListener {

    private ImageButton btn_back;
    private ImageButton btn_right;
    private TextView tv_cancel;

    private RelativeLayout rl_normal;
    private RelativeLayout rl_edit;
    private TextView      tv_edit_cancel;
    private TextView      tv_edit_title;
    private TextView      tv_edit_select;

    private Context               m_context   = null;
    private ZALLERIX_ActionBarCallback mInterface  = null;
    private TextView              tv_title    = null;
    /**
     * Only setEdit writes this flag, and the bar only reports it; click routing does not read it.
     */
    private boolean               isEdit      = false;
    /**
     * The select tap sends the negation of this flag, and only setSelectAll changes it. If the
     * host does not call setSelectAll after willSelectAll, every tap sends the same value again.
     */
    private boolean               isSelectall = false;

    public ZALLERIX_ActionBar(Context context) {
        super(context);
        Init(context);
    }

    public ZALLERIX_ActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        Init(context);
    }

    public ZALLERIX_ActionBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Init(context);
    }

    /**
     * Every constructor runs this after super. Inflating with attachToRoot true makes the layout's
     * views children of this FrameLayout, so the findViewById lookups below must come after the
     * inflate or they return null.
     */
    private void Init(Context context){
        m_context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_zallerix_action_bar, this, true);

        btn_back   = (ImageButton) findViewById(R.id.btn_back);
        btn_right  = (ImageButton) findViewById(R.id.btn_right);
        tv_title   = (TextView) findViewById(R.id.tv_title);
        tv_cancel  = (TextView) findViewById(R.id.tv_cancel);

        rl_normal      = (RelativeLayout) findViewById(R.id.rl_normal);
        rl_edit        = (RelativeLayout) findViewById(R.id.rl_edit);
        tv_edit_cancel = (TextView) findViewById(R.id.tv_edit_cancel);
        tv_edit_title  = (TextView) findViewById(R.id.tv_edit_title);
        tv_edit_select = (TextView) findViewById(R.id.tv_edit_select);

        // Only these five views are wired to onClick; the two title views are never clickable.
        btn_back.setOnClickListener(this);
        btn_right.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
        tv_edit_cancel.setOnClickListener(this);
        tv_edit_select.setOnClickListener(this);
    }

    /**
     * show left back button
     * @param isShow
     */
    public void showLeftBtn(boolean isShow){
        btn_back.setVisibility(isShow == true?View.VISIBLE:View.GONE);
    }

    /**
     * show right image button with the given image resource and hide the text button
     * @param isShow
     */
    public void showRightImageBtn(boolean isShow, int resid){
        // Both overloads hide the text button, so the right side shows at most one of the image
        // button and the text button.
        btn_right.setVisibility(isShow == true?View.VISIBLE:View.GONE);
        // The image is set even when isShow is false, so the button already carries it if it is
        // shown later.
        btn_right.setImageResource(resid);
        tv_cancel.setVisibility(View.GONE);
    }

    /**
     * show right button is image button, when image button is no set source or background source
     * @param isShow
     */
    public void showRightImageBtn(boolean isShow){
        btn_right.setVisibility(isShow == true?View.VISIBLE:View.GONE);
        tv_cancel.setVisibility(View.GONE);
    }

    /**
     * show right button is text button
     * @param isShow
     */
    public void showRightTextBtn(boolean isShow){
        tv_cancel.setVisibility(isShow == true?View.VISIBLE:View.GONE);
        btn_right.setVisibility(View.GONE);
    }

    public void setInterface(ZALLERIX_ActionBarCallback mInterface) {
        this.mInterface = mInterface;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) { // back main
            if (mInterface != null) {
                mInterface.willReturnBack();
            }
        } else if (id == R.id.btn_right || id == R.id.tv_cancel || id == R.id.tv_edit_cancel) {
            if (mInterface != null) {
                mInterface.editBtnAction();
            }
        } else if (id == R.id.tv_edit_select) {
            if (mInterface != null) {
                // For example, while isSelectall is false the tap sends true, asking the host to
                // select everything.
                mInterface.willSelectAll(!isSelectall);
            }
        }
    }

    /**
     * Both rows get the same text, so the title survives a switch between modes.
     */
    public void setTitle(String title) {
        tv_title.setText(title);
        tv_edit_title.setText(title);
    }

    public boolean isEdit() {
        return isEdit;
    }

    public void setEdit(boolean edit) {
        isEdit = edit;
        if (edit) {
            rl_normal.setVisibility(GONE);
            rl_edit.setVisibility(VISIBLE);
        } else {
            rl_normal.setVisibility(VISIBLE);
            rl_edit.setVisibility(GONE);
            // Leaving edit mode resets the toggle to false and restores the zallerix_all label, so
            // the next edit session starts with nothing selected.
            setSelectAll(false);
        }
    }

    public void setSelectAll(boolean selectall) {
        isSelectall = selectall;
        // The label names the action of the next tap: once everything is selected it shows the
        // zallerix_none string.
        if (selectall) {
            tv_edit_select.setText(m_context.getString(R.string.zallerix_none));
        } else {
            tv_edit_select.setText(m_context.getString(R.string.zallerix_all));
        }
    }

    public interface ZALLERIX_ActionBarCallback {
        void editBtnAction();
        void willSelectAll(boolean select);
        void willReturnBack();
    }
}
