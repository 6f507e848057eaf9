/*
 * A statistics item showing up to three rows, each made of a container holding a content text and
 * a sub-content text. bindViews first runs the parent's binding, then fills three parallel arrays
 * so that index i refers to row i in all of them. The setters then address a row by that index,
 * and getMaxSize reports the same count of three.
 */
package com.selnotec.main.widget.crm;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;

public class StatisticsItemThirdNormalView extends StatisticsItemView {
  private TextView[] subContentViews;
  private TextView[] contentViews;
  private LinearLayout[] rowContainers;

  public StatisticsItemThirdNormalView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }//end public StatisticsItemThirdNormalView(Context context, AttributeSet attrs)

  public StatisticsItemThirdNormalView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  protected void bindViews(TypedArray a, View normalItem) {
    super.bindViews(a, normalItem);
    // The arrays are parallel and each has three slots. This matches getMaxSize and the index > 2
    // guards in the setters.
    this.rowContainers = new LinearLayout[3];
    this.contentViews = new TextView[3];
    this.subContentViews = new TextView[3];

    this.rowContainers[0] = (LinearLayout)normalItem.findViewById(R.id.rlFirstContent);
    this.contentViews[0] = (TextView)normalItem.findViewById(R.id.tvFirstContent);
    this.subContentViews[0] = (TextView)normalItem.findViewById(R.id.tvFirstSubContent);

    this.rowContainers[1] = (LinearLayout)normalItem.findViewById(R.id.rlSecondContent);
    this.contentViews[1] = (TextView)normalItem.findViewById(R.id.tvSecondContent);
    this.subContentViews[1] = (TextView)normalItem.findViewById(R.id.tvSecondSubContent);

    this.rowContainers[2] = (LinearLayout)normalItem.findViewById(R.id.rlThirdContent);
    this.contentViews[2] = (TextView)normalItem.findViewById(R.id.tvThirdContent);
    this.subContentViews[2] = (TextView)normalItem.findViewById(R.id.tvThirdSubContent);
  }// end protected void bindViews(TypedArray a, View normalItem)

  @Override
  protected int getSubItemId() {
    return R.id.iThirdNormalItem;
  }//end protected int getSubItemId()

  public int getMaxSize(){
    return 3;
  }//end public int getMaxSize()

  public void setContent(int index,String content){
    // Indices above 2 are ignored without an error. Callers must pass a non-negative index,
    // because only the upper bound is checked.
    if(index>2){
      return;
    }// end if
   this.contentViews[index].setText(content);
  }//end public void setContent(int index,String content)

  public void setSubContent(int index,String content){
    if(index>2){
      return;
    }// end if
    this.subContentViews[index].setText(content);
  }//end public void setSubContent(int index,String content)

  public void setRowVisible(int index,boolean visible){
    if(index>2){
      return;
    }// end if
    // GONE removes the row from layout entirely, so the remaining rows close the gap instead of
    // leaving blank space.
    this.rowContainers[index].setVisibility(visible?View.VISIBLE:View.GONE);
  }//end public void setRowVisible(int index,boolean visible)
}
