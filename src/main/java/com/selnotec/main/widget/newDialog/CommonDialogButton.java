/*
 * A LinearLayout subclass that places up to three dialog buttons itself, either in one row or
 * stacked, based on an orientation setting. onFinishInflate picks the buttons out of the inflated
 * children by id. onMeasure decides whether to stack and how tall to be. onLayout then places the
 * buttons using the stacked flag that the latest measure pass stored. A button counts only when it
 * is visible and its text is not blank.
 */
package com.selnotec.main.widget.newDialog;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.misc.AppLogger;

public class CommonDialogButton extends LinearLayout
{
    /**
     * 依次为确认、中间、取消按钮
     */
    private TextView[] buttons = new TextView[3];
    /**
     * 按钮的横纵向排列方式
     */
    private ButtonOrientation orientation = ButtonOrientation.HORIZONTAL;
    /**
     * 按钮是否竖向堆叠排列
     */
    private boolean stacked = false;

    /**
     * Gap below each stacked button, and also added to the measured height in both arrangements.
     */
    private int spacing;

    public CommonDialogButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        loadSpacing();
    }

    private void loadSpacing()
    {
        spacing = getContext().getResources().getDimensionPixelSize(R.dimen.default_spacing_normal);
    }

    public void setButtonOrientation(ButtonOrientation orientation)
    {
        this.orientation = orientation;
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        // Children with other ids are ignored. Buttons that are never found stay null, and
        // isButtonVisible treats null as hidden.
        for(int i = 0 ; i < getChildCount() ; i++)
        {
            View childAt = getChildAt(i);
            switch (childAt.getId())
            {
                case R.id.tvPositive:
                    buttons[0] = (TextView) childAt;
                    break;

                case R.id.tvNeutral:
                    buttons[1] = (TextView) childAt;
                    break;

                case R.id.tvNegative:
                    buttons[2] = (TextView) childAt;
                    break;
            }
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {

        // The width is taken from the spec size whatever the measure mode is.
        int width = MeasureSpec.getSize(widthMeasureSpec);

        stacked = false;
        switch (orientation)
        {
            case VERTICAL:
                stacked = true;
                break;

            case HORIZONTAL:
                stacked = false;
                break;

            case AUTO:
                // 按钮总宽度超出可用宽度时改为竖向排列
                int width2 = 0;
                // Only counted buttons add width. For example, widths 200, 180 and 160 inside 500
                // sum to 540, so the buttons stack.
                for (TextView textView : buttons)
                {
                    if (isButtonVisible(textView))
                    {
                        measureChild(textView,
                                widthMeasureSpec,
                                heightMeasureSpec);
                        width2 += textView.getMeasuredWidth();
                    }
                }

                if (width2 > width)
                {
                    stacked = true;
                }
                break;
        }

        // Stacked height sums the button heights plus one spacing each; a row takes the tallest
        // button plus one spacing. For two 48 px buttons with spacing 16, that is 128 stacked or
        // 64 in a row. With no counted buttons the height is 0.
        int totalHeight = 0;
        int totalSpacing = 0;
        for(TextView textView:buttons)
        {
            if(isButtonVisible(textView))
            {
                measureChild(textView, widthMeasureSpec, heightMeasureSpec);

                if (stacked)
                {
                    totalHeight += textView.getMeasuredHeight();
                    totalSpacing += spacing;
                }
                else
                {
                    totalHeight = Math.max(totalHeight, textView.getMeasuredHeight());
                    totalSpacing = spacing;
                }
            }
        }
        setMeasuredDimension(width, totalHeight + totalSpacing);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        int screenPadding=getContext().getResources().getDimensionPixelSize(R.dimen.dialog_padding);
        int width = r - l;
        // stacked comes from the latest onMeasure, so layout depends on measure having run first.
        if(stacked)
        {
            int top=0;
            for (TextView textView : buttons)
            {
                if (isButtonVisible(textView))
                {
                    // Each stacked button is right-aligned inside the padding, in array order from
                    // the top down, so positive is first and negative is last.
                    textView.layout(width - textView.getMeasuredWidth() - screenPadding, top,
                            width - screenPadding , top + textView.getMeasuredHeight());
                    top += textView.getMeasuredHeight() + spacing;
                }
            }
        }
        else
        {
            // Row: the neutral button sits at the left edge and the positive button at the far
            // right. The negative button sits directly left of the positive one. For example, with
            // width 600, padding 24, positive 100 and negative 80 wide, negative spans 396..476 and
            // positive spans 476..576.
            if (isButtonVisible(buttons[1]))
                buttons[1].layout(screenPadding, 0,
                        buttons[1].getMeasuredWidth()+screenPadding, buttons[1].getMeasuredHeight());

            // A hidden positive button counts as zero width, so the negative button then moves to
            // the right edge.
            int positiveWidth = isButtonVisible(buttons[0]) ? buttons[0].getMeasuredWidth() : 0;
            if (isButtonVisible(buttons[2]))
                buttons[2].layout(width - positiveWidth - buttons[2].getMeasuredWidth()-screenPadding, 0,
                        width - positiveWidth - screenPadding, buttons[2].getMeasuredHeight());

            if (isButtonVisible(buttons[0]))
                buttons[0].layout(width - buttons[0].getMeasuredWidth() -screenPadding, 0,
                        width -screenPadding, buttons[0].getMeasuredHeight());
            if (buttons[0] != null)
                AppLogger.logFatal("atMsg","XYZ CommonDialogButton(onLayout) : l = "+(r - buttons[0].getMeasuredWidth())+" t ="+0+" r = "+r+" b = "+buttons[0].getMeasuredHeight());
        }
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // Draws nothing beyond what LinearLayout draws.
        super.onDraw(canvas);
    }

    /**
     * 判断按钮是否可见且有文字。
     * @param textView TextView对象。
     */
    private boolean isButtonVisible(TextView textView)
    {
        boolean visible=false;
        if(textView != null && textView.getVisibility()== VISIBLE)
            visible=true;
        // Text is trimmed first, so a button whose text is only spaces counts as hidden.
        if(visible && TextUtils.isEmpty(textView.getText().toString().trim()))
        {
            visible=false;
        }
        return visible;
    }
}
