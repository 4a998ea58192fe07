/*
 * Builds a horizontal row with an optional left icon, a title that fills the remaining width, and
 * a right arrow-style icon, all drawn over a rounded solid background. init loads defaults from
 * resources and takes only the title and left icon from XML attributes; setupView then creates the
 * three child views once. Each setter stores its value in a field and pushes it to the child view
 * if that view exists. Background color and corner radius both rebuild the background drawable
 * from their two fields. createWithTitleAndImage builds a button in code.
 */
package com.zallerix.kostina.View;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zallerix.kostina.R;

public class ZALLERIX_MainButton extends LinearLayout {
    private String mTitle;

    private Drawable mLeftIcon;

    private Drawable mRightIcon;
    private int mTextColor;

    private int mBackgroundColor;

    /**
     * Held in pixels: getDimension returns pixels, and the title applies it with COMPLEX_UNIT_PX.
     */
    private float mTextSize;

    /**
     * Pixels truncated to int. Together with mBackgroundColor it is the input to
     * createRoundedBackground.
     */
    private int mCornerRadius;

    private ImageView mLeftImageView;
    private TextView mTitleTextView;
    private ImageView mRightImageView;
    private Context mContext;

    public ZALLERIX_MainButton(Context context) {
        super(context);
        init(context, null);
    }

    public ZALLERIX_MainButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ZALLERIX_MainButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Text color, size, background color, corner radius and the right icon always start from
     * resource defaults. Only the title and the left icon can come from XML. Anything else has to
     * be changed through the setters.
     */
    private void init(Context context, AttributeSet attrs) {
        this.mContext = context;

        // Default values
        mTextColor = ContextCompat.getColor(context, R.color.generalTextColor);
        mTextSize = context.getResources().getDimension(R.dimen.general_detail_text_font_17);
        mBackgroundColor = ContextCompat.getColor(context, R.color.colorWhite);
        mCornerRadius = (int)context.getResources().getDimension(R.dimen.general_margin_15);
        mRightIcon = ContextCompat.getDrawable(context, R.mipmap.zallerix_main_access);

        if (attrs != null) {
            // Every attribute must be read before recycle returns the TypedArray to its pool.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ZALLERIX_MainButton);

            mTitle = typedArray.getString(R.styleable.ZALLERIX_MainButton_title);

            // Load left icon from resource ID
            int iconResId = typedArray.getResourceId(R.styleable.ZALLERIX_MainButton_image, -1);
            // -1 marks an absent attribute; the left icon then stays null and its ImageView stays
            // empty.
            if (iconResId != -1) {
                mLeftIcon = ContextCompat.getDrawable(context, iconResId);
            }

            typedArray.recycle();
        }

        setupView();
    }

    private void setupView() {
        // Set up main layout
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(mBackgroundColor);
        setBackground(createRoundedBackground());

        // Set padding
        int padding = (int)mContext.getResources().getDimension(R.dimen.general_margin_25);
        setPadding(padding, padding, padding, padding);

        // Left image view
        mLeftImageView = new ImageView(mContext);
        mLeftImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        if (mLeftIcon != null) {
            mLeftImageView.setImageDrawable(mLeftIcon);
        }

        // Title text view
        mTitleTextView = new TextView(mContext);
        mTitleTextView.setTextColor(mTextColor);
        mTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
        mTitleTextView.setGravity(Gravity.CENTER_VERTICAL);
        // The title wraps to at most two lines and is shown in capitals, whatever case the caller
        // passes in.
        mTitleTextView.setMaxLines(2);
        mTitleTextView.setAllCaps(true);
        // Normal typeface, drawn bold through the fake bold paint flag
        mTitleTextView.setTypeface(android.graphics.Typeface.create(android.graphics.Typeface.DEFAULT, android.graphics.Typeface.NORMAL));
        mTitleTextView.setPaintFlags(mTitleTextView.getPaintFlags() | android.graphics.Paint.FAKE_BOLD_TEXT_FLAG);
        if (mTitle != null) {
            mTitleTextView.setText(mTitle);
        }

        // Right image view
        mRightImageView = new ImageView(mContext);
        mRightImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        if (mRightIcon != null) {
            mRightImageView.setImageDrawable(mRightIcon);
        }

        // Layout params
        LayoutParams leftParams = new LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        );


        // A width of 0 with weight 1 gives the title all the space left after both icons are
        // measured at wrap_content. This pins the right icon to the end edge, and the margins keep
        // the text off both icons.
        LayoutParams titleParams = new LayoutParams(
            0,
            LayoutParams.WRAP_CONTENT,
            1.0f
        );
        int margin = (int)mContext.getResources().getDimension(R.dimen.general_margin_15);
        titleParams.setMarginStart(margin);
        titleParams.setMarginEnd(margin);

        LayoutParams rightParams = new LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        );

        // Add views to layout
        addView(mLeftImageView, leftParams);
        addView(mTitleTextView, titleParams);
        addView(mRightImageView, rightParams);
    }
    /**
     * Creates a new drawable on every call from the current color and radius fields, so changing
     * either field rebuilds the whole background.
     */
    private Drawable createRoundedBackground() {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(mBackgroundColor);
        shape.setCornerRadius(mCornerRadius);
        return shape;
    }
    // Set title text
    public void setTitle(String title) {
        // The field is stored even when the view does not exist yet. The null check covers calls
        // made before setupView has created the child views.
        this.mTitle = title;
        if (mTitleTextView != null) {
            mTitleTextView.setText(title);
        }
    }

    public void setTitle(int resid) {
        // Resolves the string through the context saved in init.
        setTitle(mContext.getString(resid));
    }
    // Set left icon from resource ID
    public void setLeftIcon(int resId) {
        mLeftIcon = ContextCompat.getDrawable(mContext, resId);
        if (mLeftImageView != null) {
            mLeftImageView.setImageDrawable(mLeftIcon);
        }
    }
    public void setLeftIcon(Drawable icon) {
        this.mLeftIcon = icon;
        if (mLeftImageView != null) {
            mLeftImageView.setImageDrawable(icon);
        }
    }

    // Set right icon from resource ID
    public void setRightIcon(int resId) {
        // Unlike the left icon, the right icon can only be replaced from a resource id.
        mRightIcon = ContextCompat.getDrawable(mContext, resId);
        if (mRightImageView != null) {
            mRightImageView.setImageDrawable(mRightIcon);
        }
    }
    // Set text color
    public void setTextColor(int color) {
        this.mTextColor = color;
        if (mTitleTextView != null) {
            mTitleTextView.setTextColor(color);
        }
    }

    // Set text size
    public void setTextSize(float size) {
        this.mTextSize = size;
        if (mTitleTextView != null) {
            mTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    // Set background color
    @Override
    public void setBackgroundColor(int color) {
        // Overrides View.setBackgroundColor, so any caller, including code that treats this as a
        // plain View, keeps the rounded corners instead of a square color fill.
        this.mBackgroundColor = color;
        setBackground(createRoundedBackground());
    }

    // Set corner radius
    public void setCornerRadius(int radius) {
        // The radius is in pixels and is applied by rebuilding the background drawable.
        this.mCornerRadius = radius;
        setBackground(createRoundedBackground());
    }
    // Factory method to create mainButton with title and left image
    public static ZALLERIX_MainButton createWithTitleAndImage(Context context, String title, int leftIconResId) {
        // Uses the one-argument constructor, so there are no attributes; every default applies,
        // and the title and left icon are then set through the setters.
        ZALLERIX_MainButton button = new ZALLERIX_MainButton(context);
        button.setTitle(title);
        button.setLeftIcon(leftIconResId);
        return button;
    }

}
