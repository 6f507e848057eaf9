package com.selnotec.main.widget.crm;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.yun.qiao.iminc.R;

/**
 * Statistics item with two content/sub-content pairs. The four views are set only in bindViews, so
 * a setter called earlier dereferences null.
 */
public class StatisticsItemSecondNormalView extends StatisticsItemView {
  private TextView firstContentView;
  private TextView firstSubContentView;
  private TextView secondContentView;
  private TextView secondSubContentView;

  public StatisticsItemSecondNormalView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }//end public StatisticsItemSecondNormalView(Context context, AttributeSet attrs)

  public StatisticsItemSecondNormalView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }//end StatisticsItemSecondNormalView(Context context, AttributeSet attrs, int defStyle)

  @Override
  protected void bindViews(TypedArray a, View normalItem) {
    // The superclass binding runs first; this class then looks up its four text views in the given
    // view.
    super.bindViews(a, normalItem);

    this.firstContentView = (TextView) normalItem.findViewById(R.id.tvFirstContent);
    this.firstSubContentView = (TextView) normalItem.findViewById(R.id.tvFirstSubContent);
    this.secondContentView = (TextView) normalItem.findViewById(R.id.tvSecondContent);
    this.secondSubContentView = (TextView) normalItem.findViewById(R.id.tvSecondSubContent);
  }// end protected void bindViews(TypedArray a, View normalItem)

  @Override
  protected int getSubItemId() {
    return R.id.iSecondNormalItem;
  }//end protected int getSubItemId()

  public void setFirstContent(String content) {
    this.firstContentView.setText(content);
  }//end public void setFirstContent(String content)

  /**
   * The int overloads take string resource ids, not numbers to display.
   */
  public void setFirstContent(@StringRes int sid) {
    this.firstContentView.setText(sid);
  }//end public void setFirstContent(@StringRes int sid)

  public void setFirstSubContent(String content) {
    this.firstSubContentView.setText(content);
  }//end public void setFirstSubContent(String content)

  public void setFirstSubContent(@StringRes int sid) {
    this.firstSubContentView.setText(sid);
  }//end public void setFirstSubContent(@StringRes int sid)

  public void setSecondContent(String content) {
    this.secondContentView.setText(content);
  }//end public void setSecondContent(String content)

  public void setSecondContent(@StringRes int sid) {
    this.secondContentView.setText(sid);
  }//end public void setSecondContent(@StringRes int sid)

  public void setSecondSubContent(String content) {
    this.secondSubContentView.setText(content);
  }//end public void setSecondSubContent(String content)

  public void setSecondSubContent(@StringRes int sid) {
    this.secondSubContentView.setText(sid);
  }//end public void setSecondSubContent(@StringRes int sid)
}
