package com.selnotec.main.widget.crm;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.yun.qiao.iminc.R;

/**
 * Statistics item with a main text and a sub text. Both views are assigned only in bindViews, so
 * the setters must not be called before it has run.
 */
public class StatisticsItemNormalView extends StatisticsItemView {
  private TextView contentView;
  private TextView subContentView;

  public StatisticsItemNormalView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }//end public StatisticsItemNormalView(Context context, AttributeSet attrs)

  public StatisticsItemNormalView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }//end StatisticsItemNormalView(Context context, AttributeSet attrs, int defStyle)

  @Override
  protected void bindViews(TypedArray a, View normalItem) {
    // The superclass binding runs first; this class then looks up its own children in the given
    // view.
    super.bindViews(a, normalItem);

    this.contentView = (TextView) normalItem.findViewById(R.id.tvContent);
    this.subContentView = (TextView) normalItem.findViewById(R.id.tvSubContent);
  }// end protected void bindViews(TypedArray a, View normalItem)

  @Override
  protected int getSubItemId() {
    return R.id.iNormalItem;
  }//end protected int getSubItemId()

  public void setContent(String content) {
    this.contentView.setText(content);
  }//end public void setContent(String content)

  public void setContent(@StringRes int sid) {
    this.contentView.setText(sid);
  }//end public void setContent(@StringRes int sid)

  public void setSubContent(String content) {
    this.subContentView.setText(content);
  }//end public void setSubContent(String content)

  /**
   * Takes styled text. A plain String argument resolves to the String overload instead.
   */
  public void setSubContent(CharSequence content) {
    this.subContentView.setText(content);
  }//end public void setSubContent(CharSequence content)

  public void setSubContent(@StringRes int sid) {
    this.subContentView.setText(sid);
  }//end public void setSubContent(@StringRes int sid)
}
