package com.selnotec.main.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.iminc.Styleable;
import com.selnotec.main.widget.checkbox.ItemSelectedImageCheckBox;

/**
 * A settings-row compound view inflated from common_view, with a title, an optional subtitle and
 * left icon, and a right side that holds text, an image or a checkbox. Flags set at construction
 * choose the layout. checkMode shows only the checkbox and hides the right text, image, arrow and
 * red-point views. rightImageMode shows the image in place of the text. Most setters check these
 * flags and do nothing in the other mode, and the getters then return "", null or false. The XML
 * constructor reads checkMode from attribute index 0; the (Context, boolean) constructor takes it
 * as an argument.
 */
public class CommonViewRL extends RelativeLayout {
    private TextView titleView = null;
    private TextView subTitleView = null;
    private TextView rightTextView = null;
    private ImageView rightImageView = null;
    private ImageView arrowView = null;
    private ImageView redPointView = null;
    private TextView redPointText = null;
    private ProgressBar progressBar = null;
    private ItemSelectedImageCheckBox checkBox = null;

    /**
     * Decides visibility only once, in applyAttributes; later changes through setRightCheckBox
     * affect only the setters' guards.
     */
    private boolean checkMode = false;
    private boolean rightImageMode = false;
    /**
     * -1 or 0 means right text is never shortened.
     */
    private int maxRightTextLength = -1;

    public CommonViewRL(Context context) {
        this(context, null);
    }

    public CommonViewRL(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonViewRL(Context context, boolean checkMode) {
        super(context, null, 0);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.common_view, this);
        // With a null AttributeSet, the getters in applyAttributes fall back to their default
        // arguments unless another source supplies a value.
        TypedArray a = context.obtainStyledAttributes(null, Styleable.CommonViewRL);
        this.applyAttributes(a, checkMode);
        a.recycle();
    }

    public CommonViewRL(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.common_view, this);

        TypedArray a = context.obtainStyledAttributes(attrs, Styleable.CommonViewRL);
        this.parseAttributes(a);
        a.recycle();
    }


    private void applyAttributes(TypedArray a, boolean checkMode) {
        this.checkMode = checkMode;
        // Index map: 3 icon, 11 title, 9 subtitle, 1 image mode, 2 arrow, 5 right icon, 6 right
        // text, 7 hint, 8 max length, 10 title color; -1 marks a missing icon.
        int icon = a.getResourceId(3, -1);
        String title = a.getString(11);
        String subTitle = a.getString(9);
        this.rightImageMode = a.getBoolean(1, false);
        boolean showArrow = a.getBoolean(2, true);
        int rightIcon = a.getResourceId(5, -1);
        String rightContent = a.getString(6);
        String rightHint = a.getString(7);
        this.maxRightTextLength = a.getInteger(8, -1);

        // Falls back to the text_black color resource.
        int titleColor = a.getColor(10
                , this.getContext().getResources().getColor(R.color.text_black));

        this.titleView = (TextView) this.findViewById(R.id.tvTitle);
        this.titleView.setTextColor(titleColor);
        this.subTitleView = (TextView) this.findViewById(R.id.tvSubTitle);
        ImageView iconView = (ImageView) this.findViewById(R.id.ivHead);

        this.arrowView = this.findViewById(R.id.ivArrow);
        this.redPointView = this.findViewById(R.id.ivRedPoint);
        this.redPointText = this.findViewById(R.id.tvRedPointText);

        this.rightTextView = (TextView) this.findViewById(R.id.tvRightText);
        this.rightImageView = this.findViewById(R.id.tvRightIcon);


        this.progressBar = (ProgressBar) this.findViewById(R.id.pbProgressLoading);

        this.checkBox = (ItemSelectedImageCheckBox) this.findViewById(R.id.icbCommon);

        if (icon == -1)
            iconView.setVisibility(GONE);
        else
            iconView.setImageResource(icon);

        this.titleView.setText(title);
        // An empty subtitle leaves the view at its layout visibility.
        if (!TextUtils.isEmpty(subTitle)) {
            this.subTitleView.setVisibility(View.VISIBLE);
            this.subTitleView.setText(subTitle);
        }

        if (this.checkMode) {
            this.checkBox.setVisibility(View.VISIBLE);

            this.rightTextView.setVisibility(View.GONE);
            this.rightImageView.setVisibility(View.GONE);
            this.arrowView.setVisibility(View.GONE);
            this.redPointView.setVisibility(View.GONE);
            this.redPointText.setVisibility(View.GONE);
        } else {
            if (!showArrow)
                this.arrowView.setVisibility(GONE);
            if (this.rightImageMode) {
                this.rightImageView.setVisibility(View.VISIBLE);
                this.rightImageView.setImageResource(rightIcon);

                this.rightTextView.setVisibility(GONE);
            } else {
                // The initial hint and content are set as they are, without the truncation that
                // setRightContentText applies.
                if (!TextUtils.isEmpty(rightHint))
                    this.rightTextView.setHint(rightHint);
                if (!TextUtils.isEmpty(rightContent))
                    this.rightTextView.setText(rightContent);
            }
        }
    }

    private void parseAttributes(TypedArray a) {
        this.checkMode = a.getBoolean(0, false);
        // checkMode must be read first, because applyAttributes uses it to decide every right-side
        // visibility.
        this.applyAttributes(a, this.checkMode);
    }

    public void setTitleText(int resId) {
        this.titleView.setText(resId);
    }

    public void setTitleText(String title) {
        this.titleView.setText(title);
    }

    public String getTitle() {
        return this.titleView.getText().toString();
    }

    public void setSubTitleText(@StringRes int resId) {
        this.subTitleView.setVisibility(View.VISIBLE);
        this.subTitleView.setText(resId);
    }

    public void setSubTitleText(String subTitle) {
        if (subTitle == null)
            this.subTitleView.setVisibility(GONE);
        else {
            this.subTitleView.setVisibility(View.VISIBLE);
            this.subTitleView.setText(subTitle);
        }
    }

    public void setRightContentText(int resid) {
        // getText keeps any styling in the resource text.
        setRightContentText(this.getContext().getResources().getText(resid));
    }

    public void setRightContentText(CharSequence content) {
        if (checkMode || rightImageMode)
            return;

        if (!TextUtils.isEmpty(content))
        {
            String tmp = content.toString();
            // Example with a limit of 5: "Hello world" becomes "Hello...", so the shown text is at
            // most limit plus 3 characters.
            if ((maxRightTextLength > 0) && (tmp.length() > maxRightTextLength))
            {
                tmp = String.format("%s...", tmp.substring(0, maxRightTextLength));
                rightTextView.setText(tmp);
                return;
            }
        }
        rightTextView.setText(content);
    }

    public void setRightContentHint(String rightHint) {
        if (!this.checkMode && !this.rightImageMode)
            this.rightTextView.setHint(rightHint);
    }

    public boolean isRightContentEmpty()
    {
        // Trimming makes whitespace-only text count as empty.
        String content = this.rightTextView.getText().toString().trim();

        return TextUtils.isEmpty(content);
    }

    public String getRightContent() {
        if (this.checkMode || this.rightImageMode)
            return "";
        else
            return this.rightTextView.getText().toString();
    }

    public void setRightContentHint(int resId) {
        if (!this.checkMode && !this.rightImageMode)
            this.rightTextView.setHint(resId);
    }

    public void setRightArrowVisible(boolean value) {
        if (this.checkMode)
            return;

        if (value)
            this.arrowView.setVisibility(View.VISIBLE);
        else
            this.arrowView.setVisibility(View.GONE);
    }

    /**
     * 设置小红点的显示内容
     */
    public void setRedPointText(@StringRes int resId) {
        if (this.checkMode)
            return;

        this.redPointText.setVisibility(View.VISIBLE);
        this.redPointText.setText(resId);
    }

    /**
     * true shows the red point and false hides it, whatever the parameter name suggests.
     */
    public void setRedPointHintVisible(boolean gone) {
        if (this.checkMode)
            return;

        if (gone)
            this.redPointView.setVisibility(View.VISIBLE);
        else
            this.redPointView.setVisibility(View.GONE);
    }

    public ImageView getRightImageView() {
        if (this.rightImageMode)
            return this.rightImageView;
        else
            return null;
    }

    public void setRightImageClickListener(OnClickListener listener) {
        if (this.rightImageMode)
            this.rightImageView.setOnClickListener(listener);
    }

    public void setRightImageVisible(boolean value) {
        if (this.rightImageMode) {
            if (value)
                this.rightImageView.setVisibility(View.VISIBLE);
            else
                this.rightImageView.setVisibility(View.GONE);
        }
    }

    public void setProgressLoading(boolean value) {
        if (this.checkMode)
            return;

        if (value)
            this.progressBar.setVisibility(View.VISIBLE);
        else
            this.progressBar.setVisibility(View.GONE);
    }

    public boolean toggleChecked() {
        if (!this.checkMode)
            return false;

        // Flips the box and returns the new state; outside check mode it returns false and changes
        // nothing.
        boolean value = !this.checkBox.isChecked();
        this.checkBox.setChecked(value);

        return value;
    }

    public void setIsChecked(boolean value) {
        if (!this.checkMode)
            return;

        this.checkBox.setChecked(value);
    }

    public boolean isChecked() {
        // False outside check mode, whatever the box holds.
        return this.checkMode && this.checkBox.isChecked();
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);

        // Taps on the checkbox are forwarded as clicks on the whole row, so l handles both. The
        // forwarding is installed only if checkMode is true when this is called.
        if (this.checkMode) {
            this.checkBox.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonViewRL.this.performClick();
                }
            });
        }
    }

    public void setVisibility(boolean visible) {
        // true maps to VISIBLE and false to GONE; this overload never uses INVISIBLE.
        super.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * 构造后设置是否为多选框模式
     */
    public void setRightCheckBox(boolean checkMode) {
        // Changes only the flag; no views are shown or hidden, so the layout built at construction
        // stays as it was.
        this.checkMode = checkMode;
    }
}
