/*
 * A compound button view that inflates a vertical or horizontal layout holding a title and two
 * image views, of which only one is shown at a time. The constructors read XML attributes into
 * fields with initAttrs and only then call Init, which inflates the layout and applies those
 * fields, so those two calls must stay in that order. Afterwards, setEnabled and setSelected swap
 * the icon drawable or tint and the title color using the stored values. For drawables, sizes and
 * spacing, -1 means not set. setImageResource replaces the drawables that those state methods use.
 */
package com.zallerix.kostina.View;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zallerix.kostina.R;

public class ZALLERIX_LinearButton extends ZALLERIX_BasicView {

    private Context m_context = null;
    private String mOrientation = null;
    private int mMode = 0;  //1：left image, otherwise right image
    /**
     * -1 means no size attribute was given; Init then keeps the text size from the layout.
     */
    private float mTitleSize = -1;
    /**
     * Gap in pixels between the children, or -1 for none. Init applies it differently depending on
     * orientation.
     */
    private int mSpace = -1;
    private String mTitle = null;
    /**
     * Drawable ids for the normal, disabled and selected states. -1 means no drawable, and the
     * state methods then tint the icon with a color instead.
     */
    private int mNormalResid = -1;
    private int mDisableResid = -1;
    private int mSelectedResid = -1;
    /**
     * These four hold resolved ARGB color values from TypedArray.getColor, and are passed straight
     * to setTextColor and setColorFilter.
     */
    private int mTextBackgroundColorResid = -1;
    private int mTextColorResid = -1;
    private int mSelectTextColorResid = -1;
    private int mDisableTextColorResid = -1;
    private String mFontFamily = null;
    private TextView mTitleTextView = null;
    private ImageView mLeftImageView = null;
    private ImageView mRightImageView = null;
    private LinearLayout mContentLayout = null;


    /**
     * With no attributes, initAttrs gives every field its default, as for a layout that sets none.
     */
    public ZALLERIX_LinearButton(Context context) {
        super(context);
        initAttrs(context, null);
        Init(context);
    }

    public ZALLERIX_LinearButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
        Init(context);
    }

    public ZALLERIX_LinearButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
        Init(context);
    }

    /**
     * Reads the Playme_LinearButton attributes, each with a default: orientation "vertical", mode
     * 1, colors from the app's color resources, and -1 for unset ids and dimensions. Null attrs
     * yield all defaults. The TypedArray is recycled at the end, so it must not be read after
     * that.
     */
    private void initAttrs(Context context, AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.Playme_LinearButton);
        mOrientation = typedArray.getString(R.styleable.Playme_LinearButton_orientation);
        if (mOrientation == null) mOrientation = "vertical";
        mMode = typedArray.getInt(R.styleable.Playme_LinearButton_mode, 1);
        mNormalResid = typedArray.getResourceId(R.styleable.Playme_LinearButton_normalResid, -1);
        mDisableResid = typedArray.getResourceId(R.styleable.Playme_LinearButton_disableResid, -1);
        mSelectedResid = typedArray.getResourceId(R.styleable.Playme_LinearButton_selectedResid, -1);
        mTitle = typedArray.getString(R.styleable.Playme_LinearButton_title);
        mTextBackgroundColorResid = typedArray.getColor(R.styleable.Playme_LinearButton_textBackgroundColor, ContextCompat.getColor(context, R.color.clearColor));
        mTextColorResid = typedArray.getColor(R.styleable.Playme_LinearButton_textColor, ContextCompat.getColor(context, R.color.generalTextColor));
        mSelectTextColorResid = typedArray.getColor(R.styleable.Playme_LinearButton_selectTextColor, ContextCompat.getColor(context, R.color.theamColor));
        mDisableTextColorResid = typedArray.getColor(R.styleable.Playme_LinearButton_disableTextColor, ContextCompat.getColor(context, R.color.disableStateColor));
        // getDimension returns pixels already scaled by display metrics, which is why Init sets
        // the size with COMPLEX_UNIT_PX. For example, 16dp at density 2.0 arrives here as 32.0.
        mTitleSize = typedArray.getDimension(R.styleable.Playme_LinearButton_titleSize, -1);
        // The cast drops the fraction, e.g. 7.5 px becomes 7.
        mSpace = (int) typedArray.getDimension(R.styleable.Playme_LinearButton_space, -1);
        mFontFamily = typedArray.getString(R.styleable.Playme_LinearButton_fontFamily);
        typedArray.recycle();
    }

    private void Init(Context context)
    {
        m_context = context;
        int layoutid = R.layout.view_linear_layout_h;
        // Only the exact string "vertical" picks the vertical layout; any other value, such as
        // "Vertical" or "horizontal", gets the horizontal one.
        if (mOrientation.equals("vertical"))
            layoutid = R.layout.view_linear_layout_v;
        // With attachToRoot true, inflate returns this view itself, so the lookups below search
        // the inflated children through it.
        View rootView = LayoutInflater.from(context).inflate(layoutid, this, true);
        mTitleTextView = (TextView) rootView.findViewById(R.id.tv_title);
        if (mTitle != null)
            mTitleTextView.setText(mTitle);
        mTitleTextView.setTextColor(mTextColorResid);
        mTitleTextView.setBackgroundColor(mTextBackgroundColorResid);
        // -1 is the unset sentinel from initAttrs, so the layout's own text size stays in effect.
        if (mTitleSize != -1)
            mTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTitleSize);
        // A null or empty family keeps the layout's typeface; Typeface.create falls back to the
        // default family for a name it does not know.
        if (mFontFamily != null && (!mFontFamily.isEmpty()))
            mTitleTextView.setTypeface(Typeface.create(mFontFamily, Typeface.NORMAL));
        mLeftImageView = (ImageView) rootView.findViewById(R.id.iv_left);
        mRightImageView = (ImageView) rootView.findViewById(R.id.iv_right);
        // Both images get the normal drawable even though setContentMode hides one, so switching
        // mode later needs no reload.
        if (mNormalResid != -1) {
            mLeftImageView.setImageResource(mNormalResid);
            mRightImageView.setImageResource(mNormalResid);
        }
        // In the vertical layout the spacing becomes a top margin; in the horizontal one it
        // becomes a start margin, which mirrors in right-to-left layouts. The casts require the
        // right image and the title to sit in a LinearLayout.
        if (mSpace != -1)
        {
            if (mOrientation.equals("vertical"))
            {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rootView.findViewById(R.id.iv_right).getLayoutParams();
                layoutParams.setMargins(0, mSpace, 0, 0);
                rootView.findViewById(R.id.iv_right).setLayoutParams(layoutParams);

                layoutParams = (LinearLayout.LayoutParams) rootView.findViewById(R.id.tv_title).getLayoutParams();
                layoutParams.setMargins(0, mSpace, 0, 0);
                rootView.findViewById(R.id.tv_title).setLayoutParams(layoutParams);
            }
            else
            {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rootView.findViewById(R.id.iv_right).getLayoutParams();
                layoutParams.setMarginStart(mSpace);
                rootView.findViewById(R.id.iv_right).setLayoutParams(layoutParams);

                layoutParams = (LinearLayout.LayoutParams) rootView.findViewById(R.id.tv_title).getLayoutParams();
                layoutParams.setMarginStart(mSpace);
                rootView.findViewById(R.id.tv_title).setLayoutParams(layoutParams);
            }
        }
        mContentLayout = (LinearLayout) rootView.findViewById(R.id.ll_content);
        // The mode is applied last, once both image views have been found.
        setContentMode(mMode);
    }

    /**
     * Mode 1 shows only the left image; any other value, including 0, shows only the right one.
     * The hidden image is GONE, so it takes no space.
     */
    public void setContentMode(int mode)
    {
        if (mode == 1)
        {
            mRightImageView.setVisibility(View.GONE);
            mLeftImageView.setVisibility(View.VISIBLE);
        }
        else
        {
            mRightImageView.setVisibility(View.VISIBLE);
            mLeftImageView.setVisibility(View.GONE);
        }
    }

    /**
     * When enabled, a set normal drawable is shown with any tint cleared; otherwise the icon is
     * tinted with the text color. When disabled, a set disabled drawable is used, or else a tint
     * with the disabled color. The title always takes the same color as the icon tint.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // This starting value is overwritten in both branches below.
        int color = mTextColorResid;
        if (enabled) {
            color = mTextColorResid;
            if (mNormalResid != -1) {
                mLeftImageView.setImageResource(mNormalResid);
                mRightImageView.setImageResource(mNormalResid);
                mLeftImageView.clearColorFilter();
                mRightImageView.clearColorFilter();
            } else {
                mLeftImageView.setColorFilter(color);
                mRightImageView.setColorFilter(color);
            }
        }
        else {
            color = mDisableTextColorResid;
            if (mDisableResid != -1) {
                mLeftImageView.setImageResource(mDisableResid);
                mRightImageView.setImageResource(mDisableResid);
                mLeftImageView.clearColorFilter();
                mRightImageView.clearColorFilter();
            } else {
                mLeftImageView.setColorFilter(color);
                mRightImageView.setColorFilter(color);
            }
        }
        mTitleTextView.setTextColor(color);
    }

    /**
     * Selected shows the selected drawable if one is set, or else tints the icon with the select
     * color. Deselecting restores the normal look, and the title color follows in both cases.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        int color = mSelectTextColorResid;
        if (!selected) {
            color = mTextColorResid;
            // As in setEnabled, the normal drawable replaces the tint a selection left.
            if (mNormalResid != -1)
            {
                mLeftImageView.setImageResource(mNormalResid);
                mRightImageView.setImageResource(mNormalResid);
                mLeftImageView.clearColorFilter();
                mRightImageView.clearColorFilter();
            }
            else
            {
                mLeftImageView.setColorFilter(color);
                mRightImageView.setColorFilter(color);
            }
        }
        else {
            color = mSelectTextColorResid;

            if (mSelectedResid != -1)
            {
                mLeftImageView.setImageResource(mSelectedResid);
                mRightImageView.setImageResource(mSelectedResid);
            }
            else
            {
                mLeftImageView.setColorFilter(color);
                mRightImageView.setColorFilter(color);
            }
        }
        mTitleTextView.setTextColor(color);
    }

    public void setTitleText(int resid)
    {
        mTitleTextView.setText(resid);
    }

    public void setTitleText(String title)
    {
        mTitleTextView.setText(title);
    }

    /**
     * Stores all three ids for later state changes but shows only the normal one now. Passing -1
     * for the disabled or selected id makes that state tint the icon instead.
     */
    public void setImageResource(int normalResid, int disableResid, int selectedResid)
    {
        this.mNormalResid = normalResid;
        this.mDisableResid = disableResid;
        this.mSelectedResid = selectedResid;

        mLeftImageView.setImageResource(normalResid);
        mRightImageView.setImageResource(normalResid);
    }

    /**
     * True hides the content layout with GONE, so the title and images take no space; false shows
     * it again.
     */
    public void setBlankMode(boolean blank)
    {
        mContentLayout.setVisibility(blank? View.GONE: View.VISIBLE);
    }
}
