/*
 * Draws a text label on a filled background whose lower-left corner is rounded, and picks the fill
 * color and text from a label type and a status code. The constructor reads the starting fill
 * color and label type from styled attributes. Each setter changes the shared fillPaint color and
 * the text, then calls invalidate so onDraw repaints. onDraw rebuilds the background path from the
 * current size on every pass and paints it under the text.
 */
package com.selnotec.main.widget.crm;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.yun.qiao.iminc.R;
import com.selnotec.iminc.AttrIds;

public class CRMLabelView extends AppCompatTextView {
  private int horizontalInset = 5;
  private int verticalInset = 5;
  private Path clipPath;
  private PaintFlagsDrawFilter drawFilter;
  private Paint fillPaint;
  /**
   * Chooses which state table applyStatus uses. It starts at 1, is replaced by the styled
   * attribute at index 1, and later by setStateAndType.
   */
  private int labelType = 1;

  public CRMLabelView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }//end CRMLabelView(Context context, AttributeSet attrs)

  public CRMLabelView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    // Attribute index 0 is the fill color, which defaults to the white color resource. Index 1 is
    // the label type.
    TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.Styleable.CRMLabelView, defStyle, 0);
    int fillColor = a.getColor(0,
        context.getResources().getColor(R.color.white));
    // Both values are read before recycle, because the TypedArray must not be used after it is
    // recycled.
    this.labelType = a.getInt(1,1);
    a.recycle();

    this.clipPath = new Path();
    this.fillPaint = new Paint();
    this.fillPaint.setAntiAlias(true);
    this.fillPaint.setColor(fillColor);
    // The draw filter adds anti-aliasing and bitmap filtering to every canvas draw in onDraw.
    this.drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
        | Paint.FILTER_BITMAP_FLAG);

    // The left padding is wider than the right, which leaves room beside the curved lower-left
    // corner.
    this.setPadding(dpToPx(15), dpToPx(4), dpToPx(6), dpToPx(4));
  }// end CRMLabelView(Context context, AttributeSet attrs, int defStyle)

  public void setColorAndTextRes(int colorId, @StringRes int textId) {
    this.fillPaint.setColor(ContextCompat.getColor(this.getContext(), colorId));
    setText(textId);
    invalidate();
  }// end public void setColorAndTextRes(int colorId, @StringRes int textId)

  /**
   * 设置并显示颜色
   * 
   * @param colorId
   *          颜色资源ID
   * @param text
   *          文本
   */
  private void setColorAndText(int colorId, String text) {
    this.fillPaint.setColor(ContextCompat.getColor(this.getContext(), colorId));
    setText(text);
    invalidate();
  }// end private void setColorAndText(int colorId, String text)

  /**
   * 设置并显示颜色
   * 
   * @param colorStr
   *          颜色值
   * @param text
   *          文本
   */
  public void setHexColorAndText(String colorStr, String text) {
    // A null or empty color string keeps the current fill color and changes only the text.
    // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
    if (!TextUtils.isEmpty(colorStr)) {
      this.fillPaint.setColor(Color.parseColor(colorStr));
    }
    setText(text);
    invalidate();
  }// end public void setHexColorAndText(String colorStr, String text)

  /**
   * The new label type is stored and applies to every later applyStatus call, not only this one.
   */
  public void setStateAndType(int labelType, int state,boolean isPicOpen){
    this.labelType = labelType;
    applyStatus(state,isPicOpen);
  }

  /**
   * 设置业务状态,已签单，待审批等。按当前标签类型选取颜色和文本
   * @param state 状态码
   * @param isPicOpen 为false时直接显示为已关闭
   */
  public void applyStatus(int state, boolean isPicOpen) {
    // These defaults (closed color and text) apply when isPicOpen is false, when labelType has no
    // case, or when the state has no case for that type. For example, type 2 with state 2 shows as
    // closed.
    int labelBackgroundResId = R.color.crm_order_close;
    int resId = R.string.already_close;
    if (isPicOpen) {
      switch (labelType){
        case 1:
          switch (state) {
            case 1:
              labelBackgroundResId = R.color.crm_order_not_approval;
              resId = R.string.waiting_for_verify;
              break;
            case 2:
              labelBackgroundResId = R.color.crm_order_checking;
              resId = R.string.checking;
              break;
            case 3:
              labelBackgroundResId = R.color.crm_order_signed;
              resId = R.string.already_signed;
              break;
            case 4:
              labelBackgroundResId = R.color.crm_order_delivery_payback;
              resId = R.string.in_delivery;
              break;
            case 5:
              labelBackgroundResId = R.color.crm_order_delivery_payback;
              resId = R.string.shipments;
              break;
            case 6:
              labelBackgroundResId = R.color.crm_order_delivery_payback;
              resId = R.string.in_payment;
              break;
            case 7:
              labelBackgroundResId = R.color.crm_order_done;
              resId = R.string.remind_finished;
              break;
            // State 8 changes only the text and keeps the closed background color.
            case 8:
              resId = R.string.no_belong;
              break;
          }
          break;
        case 2:
          switch (state){
            case 1:
              resId = R.string.not_approval;
              labelBackgroundResId = R.color.crm_business_state_follow_color;
              break;
            case 3:
              resId = R.string.verified;
              labelBackgroundResId = R.color.crm_business_state_follow_color;
              break;
          }
          break;
        case 3:
          switch (state){
            case 101:
              labelBackgroundResId = R.color.crm_visit_phone;
              resId = R.string.field_visit;
              break;
            case 102:
              labelBackgroundResId = R.color.crm_visit_position;
              resId = R.string.phone_visit;
              break;
          }
          break;
        case 4:
          switch (state){
            case 1:
              labelBackgroundResId = R.color.crm_delivery_payback_not_approval;
              resId = R.string.waiting_for_verify;
              break;
            case 2:
              labelBackgroundResId = R.color.crm_delivery_payback_checking;
              resId = R.string.checking;
              break;
            case 3:
              labelBackgroundResId = R.color.crm_delivery_payback_down;
              resId = R.string.shipments;
              break;
          }
          break;
        // Type 5 matches type 4 in colors and in states 1 and 2. It differs only in the text for
        // state 3.
        case 5:
          switch (state){
            case 1:
              labelBackgroundResId = R.color.crm_delivery_payback_not_approval;
              resId = R.string.waiting_for_verify;
              break;
            case 2:
              labelBackgroundResId = R.color.crm_delivery_payback_checking;
              resId = R.string.checking;
              break;
            case 3:
              labelBackgroundResId = R.color.crm_delivery_payback_down;
              resId = R.string.had_payback;
              break;
          }
          break;
      }
    }
    // The string is resolved here, while setColorAndText resolves the color resource and triggers
    // the redraw.
    setColorAndText(labelBackgroundResId, getResources().getString(resId));
  }// end public void applyStatus(int state, boolean isPicOpen)

  @Override
  protected void onDraw(Canvas canvas) {
    // The path object is reused, so it must be reset, or each frame would add segments to the old
    // outline.
    this.clipPath.reset();
    this.clipPath.setFillType(Path.FillType.EVEN_ODD);
    final int width = getWidth();
    final float height = getHeight();
    // The corner radius is half the height. For a 40px-tall view the edge runs from (0,0) down to
    // (0,20), then curves to (20,40) before the bottom edge.
    float clip = 0.5f * height;

    this.clipPath.moveTo(0, 0);

    this.clipPath.lineTo(0, height - clip);
    this.clipPath.quadTo(0, height, clip, height);

    this.clipPath.lineTo(width, height);
    this.clipPath.lineTo(width, 0);

    this.clipPath.lineTo(0, 0);

    this.clipPath.close();

    canvas.setDrawFilter(this.drawFilter);
    // The background is painted before super.onDraw so that the text is drawn on top of it.
    canvas.drawPath(this.clipPath, this.fillPaint);

    super.onDraw(canvas);
  } // end protected void onDraw(Canvas canvas)

  /**
   * dp转像素
   * 
   * @param dpValue
   *          dp值
   * @return 像素值
   */
  private int dpToPx(int dpValue) {
    // Adding 0.5 before the int cast rounds to the nearest pixel. For example, 15dp at density 1.5
    // gives 22.5 + 0.5 = 23.0, which becomes 23.
    double value = dpValue * getContext().getResources().getDisplayMetrics().density + 0.5;
    return (int) value;
  }// end private int dpToPx(int dpValue)
}
