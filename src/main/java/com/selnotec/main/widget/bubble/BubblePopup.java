/*
 * Shows a text bubble with an arrow in a PopupWindow and places it so the arrow tip lands on a
 * point of an anchor view. The constructor inflates the bubble layout and styles the popup, and
 * the chained setters configure the inner BubbleView. show() reads the anchor's rectangle in
 * window coordinates and gets the tip point from an ArrowPointProvider or, without one, from the
 * arrow direction. It then measures the bubble and turns the tip into the popup's top-left corner.
 * Direction and margins must be set before show(), which reads them at that moment, and tapping
 * the bubble dismisses it.
 */
package com.selnotec.main.widget.bubble;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.misc.AppLogger;

/**
 * Wraps one BubbleView in one PopupWindow. Every show() recomputes the position from the anchor's
 * current location and measured size.
 */
public class BubblePopup
{

    /**
     * 将要被添加气泡的Activity
     */


    private BaseActivity activity;


    /**
     * 气泡
     */
    private BubbleView bubbleView;


    /**
     * The view the arrow points at. Its window location and measured size are read on each show().
     */
    private View anchorView;


    /**
     * 箭头尖端的坐标
     */
    private Point anchorPoint;

    /**
     * 气泡浮窗
     */
    private PopupWindow popupWindow;

    /**
     * 气泡父控件
     */
    private View rootView;

    /**
     * Optional. When it is null, show() falls back to computeAnchorPoint, which uses the arrow
     * direction.
     */
    private ArrowPointProvider arrowPointProvider;

    /**
     * Receives the anchor's rectangle in window coordinates and writes the arrow tip into the
     * Point that show() allocates.
     */
    public interface ArrowPointProvider
    {
        public void computeArrowPoint(Rect pointViewRect, Point result);
    }

    /**
     * 创建一个气泡
     *
     * @param _activity    依附的Activity
     * @param anchorView 气泡指向的控件
     */
    @SuppressLint("InflateParams")
    public BubblePopup(final BaseActivity _activity, @NonNull final View anchorView)
    {
        activity = _activity;
        popupWindow = new PopupWindow(_activity);
        this.anchorView = anchorView;
        applyPopupStyle();
        // The activity's content frame is the parent for showAtLocation. Coordinates given there
        // are window coordinates, which matches getLocationInWindow.
        rootView = activity.findViewById(android.R.id.content);

        // Inflated without a parent, so the whole inflated tree becomes the popup content. Only
        // the BubbleView inside it is kept in a field.
        final View  root  = LayoutInflater.from(activity).inflate(R.layout.layout_default_bubble, null);
        this.bubbleView = (BubbleView) root.findViewById(R.id.bubble);
        popupWindow.setContentView(root);
        // Tapping the bubble closes the popup.
        bubbleView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                BubblePopup.this.dismiss();


            }
        });



    }

    /**
     * 设置气泡文本
     *
     * @param text 气泡文本
     * @return {@link BubblePopup}
     */
    public BubblePopup setText(String text)
    {
        bubbleView.setText(text);
        return this;
    }

    /**
     * 设置气泡箭头的方向
     *
     * @param direction 箭头的方向，取值为0~3
     * @return {@link BubblePopup}
     */
    public BubblePopup setArrowDirection(@IntRange(from = 0L,
            to = 3L) int direction)
    {
        bubbleView.setArrowDirection(direction);
        return this;
    }

    /**
     * 设置箭头与左边框的间距
     *
     * @param marginLeft px
     * @return {@link BubblePopup}
     */
    public BubblePopup setArrowMarginLeft(int marginLeft)
    {
        bubbleView.setArrowMarginLeft(marginLeft);
        return this;
    }

    /**
     * 设置箭头与右边框的间距
     *
     * @param marginRight px
     * @return {@link BubblePopup}
     */
    public BubblePopup setArrowMarginRight(int marginRight)
    {
        bubbleView.setArrowMarginRight(marginRight);
        return this;
    }

    /**
     * 设置计算箭头位置的接口，未设置时按箭头方向计算
     *
     * @param provider 计算箭头位置的接口
     * @return {@link BubblePopup}
     */
    public BubblePopup setArrowPointProvider(ArrowPointProvider provider)
    {
        this.arrowPointProvider = provider;
        return this;
    }

    /**
     * 显示气泡
     *
     * @return {@link BubblePopup}
     */
    public BubblePopup show()
    {
        Rect anchorRect = new Rect();
        int[] pos = new int[2];
        anchorView.getLocationInWindow(pos);

        // Builds the anchor rectangle from its window position plus its measured size. For
        // example, an anchor at (40,200) that is 100x50 gives Rect(40,200,140,250).
        anchorRect.left = pos[0];
        anchorRect.top = pos[1];
        anchorRect.right = anchorRect.left + anchorView.getMeasuredWidth();
        anchorRect.bottom = anchorRect.top + anchorView.getMeasuredHeight();
        if (arrowPointProvider != null)
        {
            anchorPoint = new Point();
            arrowPointProvider.computeArrowPoint(anchorRect, anchorPoint);
        }
        else
        {
            //根据箭头方向计算箭头位置
            computeAnchorPoint(bubbleView.getArrowDirection(), anchorRect);
        }

        // Both specs are AT_MOST, and BubbleView.onMeasure answers that with its wrap-content size
        // whatever the 0 limit says. This must run before calculateArrowOffset reads the measured
        // width and height.
        bubbleView.measure(
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.AT_MOST));
        Point point = calculateArrowOffset();
        AppLogger.logFatal("debugTest", "Bubble show " + " pointViewRect=" + anchorRect + ", mArrowPoint=" + anchorPoint);
        try
        {
            // A failure to show is logged and swallowed, so show() still returns this.
            popupWindow.showAtLocation(rootView, Gravity.NO_GRAVITY, point.x, point.y);
        }
        catch (Exception e)
        {
            AppLogger.logErrorWithThrowable("errorPoint", e);
        }

        return this;
    }


    /**
     * Sets a transparent background drawable, wrap-content size on both axes and the dialog
     * animation.
     */
    private void applyPopupStyle()
    {
        Drawable drawable = null;
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            drawable= activity.getDrawable(R.drawable.popup_window_transparent);
        }else {
            drawable = activity.getDrawableRes(R.drawable.popup_window_transparent);

        }


        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(drawable);

        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);

        // With clipping off, the popup may sit partly beyond the screen edges; the computed offset
        // is never clamped.
        popupWindow.setClippingEnabled(false);
        // Lets touches outside the bubble be delivered to the popup window.
        popupWindow.setOutsideTouchable(true);

    }

    /**
     * Requires a provider, so the tip comes from it and not from the arrow direction.
     */
    public static BubblePopup create(final BaseActivity _activity,
                                     final String text,
                                     final View anchorView, @NonNull final ArrowPointProvider provider)
    {
        final BubblePopup popup = new BubblePopup(_activity, anchorView);
        popup.setText(text);
        popup.setArrowPointProvider(provider);
        return popup;
    }

    /**
     * Resolves the string through the activity's getStringRes, then behaves exactly like create.
     */
    public static BubblePopup createFromResource(final BaseActivity _activity,
                                                 final @StringRes int idTitle,
                                                 final View anchorView, @NonNull final ArrowPointProvider provider)
    {
        final String text = _activity.getStringRes(idTitle);
        return create(_activity, text, anchorView, provider);
    }



    /**
     * 根据箭头尖端的坐标计算气泡浮窗的显示位置
     *
     * @return 气泡浮窗左上角的坐标
     */
    private Point calculateArrowOffset()
    {
        // Subtracts the arrow tip's position inside the bubble from anchorPoint. Directions 0 and
        // 1 place the tip horizontally by marginRight when it is positive, otherwise by
        // marginLeft; directions 2 and 3 do the same vertically with marginBottom or marginTop.
        // Example, direction 0, marginLeft 10, arrowWidth 30, tip at (100,250): x = 100 - 10 - 15
        // = 75 and y = 250, so an arrow drawn 25 px from the bubble's left edge lands on x 100.
        Point result = new Point();
        int offsetX = 0;
        int offsetY = 0;

        int arrowWidth = (int) bubbleView.getArrowWidth();
        int marginLeft = (int) bubbleView.getArrowMarginLeft();
        int marginRight = (int) bubbleView.getArrowMarginRight();
        int marginTop = (int) bubbleView.getArrowMarginTop();
        int marginBottom = (int) bubbleView.getArrowMarginBottom();
        int bubbleWidth = bubbleView.getMeasuredWidth();
        int bubbleHeight = bubbleView.getMeasuredHeight();

        switch (bubbleView.getArrowDirection())
        {
            case 0:
                if (marginRight > 0)
                {
                    // With a right margin, the arrow is counted from the bubble's right edge: x =
                    // tip + arrowWidth/2 + marginRight - bubbleWidth.
                    offsetX = (anchorPoint.x + arrowWidth / 2 + marginRight - bubbleWidth);
                }
                else
                {
                    offsetX = (anchorPoint.x - marginLeft - arrowWidth / 2);
                }
                // Direction 0 has its arrow on top, so the bubble's top edge sits at the tip.
                offsetY = (anchorPoint.y);
                break;
            case 1:
            {
                if (marginRight > 0)
                {
                    offsetX = (anchorPoint.x + arrowWidth / 2 + marginRight - bubbleWidth);
                }
                else
                {
                    offsetX = (anchorPoint.x - marginLeft - arrowWidth / 2);
                }
                // Direction 1 has its arrow at the bottom, so the whole bubble sits above the tip.
                offsetY = (anchorPoint.y - bubbleHeight);
            }
            break;
            case 2:
            {
                // Direction 2 has its arrow on the left edge, so the bubble starts at the tip's x.
                offsetX = (anchorPoint.x);
                if (marginBottom > 0)
                {
                    offsetY = (anchorPoint.y + arrowWidth / 2 + marginBottom - bubbleHeight);
                }
                else
                {
                    offsetY = (anchorPoint.y - arrowWidth / 2 - marginTop);
                }
            }
            break;
            case 3:
            {
                // Direction 3 has its arrow on the right edge, so the bubble ends at the tip's x.
                offsetX = (anchorPoint.x - bubbleWidth);
                if (marginBottom > 0)
                {
                    offsetY = (anchorPoint.y + arrowWidth / 2 + marginBottom - bubbleHeight);
                }
                else
                {
                    offsetY = (anchorPoint.y - arrowWidth / 2 - marginTop);
                }
            }
            break;
            // Any other direction leaves the popup at (0,0) and does not read anchorPoint.
            default:
                break;
        }

        result.x = offsetX;
        result.y = offsetY;

        return result;
    }

    /**
     * 隐藏气泡
     */
    public void dismiss()
    {
        // Only a showing popup is dismissed. Errors from dismiss are logged, not thrown.
        if (popupWindow != null && popupWindow.isShowing())
        {
            try
            {
                popupWindow.dismiss();
            }
            catch (Exception e)
            {
                AppLogger.logErrorWithThrowable("errorPoint", e);
            }

        }
    }


    /**
     * Picks the tip point on the anchor rectangle: bottom-left for 0, top-left for 1 and 3,
     * top-right for 2. Any other value leaves anchorPoint as it was, which is null if it was never
     * set.
     */
    private void computeAnchorPoint(int arrowDirection, Rect pointViewRect)
    {
        switch (arrowDirection)
        {
            case 0:
                anchorPoint = new Point(pointViewRect.left, pointViewRect.bottom);
                break;
            case 1:
                anchorPoint = new Point(pointViewRect.left, pointViewRect.top);
                break;
            case 2:
                anchorPoint = new Point(pointViewRect.right, pointViewRect.top);
                break;
            case 3:
                anchorPoint = new Point(pointViewRect.left, pointViewRect.top);
                break;
        }
    }

}
