/*
 * Builds a two-column text row in code: a RelativeLayout holding a title pinned to the left edge
 * and a content text pinned to the right edge. createRow sets the row's size and margins, and
 * createLabel gives both texts the same color, size and gravity.
 */
package com.selnotec.main.widget.crm;

import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.misc.ScreenInfo;

public class CRMRowFactory {

  /**
   * The row fills the parent's width with 20dp above and below it, converted to pixels for the
   * given activity.
   */
  public static RelativeLayout createRow(BaseActivity activity,String title,String content){
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    params.setMargins(0,ScreenInfo.dpToPx(20.0F,activity),0,ScreenInfo.dpToPx(20.0F,activity));
    RelativeLayout view = new RelativeLayout(activity);
    view.setLayoutParams(params);

    {
      // The title is added before the content, so the content is the later child and draws over
      // the title if they ever overlap.
      TextView tv = createLabel(activity,title,true);
      view.addView(tv);
    }

    {
      TextView tv = createLabel(activity,content,false);
      view.addView(tv);
    }
    return view;
  }//end public static RelativeLayout createRow(BaseActivity activity,String title,String content)

  private static TextView createLabel(BaseActivity activity,String text,boolean left){
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    // The left flag is the only difference between the two labels: true aligns to the parent's
    // left edge, false to its right.
    params.addRule(left?RelativeLayout.ALIGN_PARENT_LEFT : RelativeLayout.ALIGN_PARENT_RIGHT);
    TextView tv = new TextView(activity);
    tv.setTextColor(activity.getColorRes(R.color.text_black));
    // The float overload of setTextSize uses scaled pixels, so 16 follows the user's font scale.
    tv.setTextSize(16);
    tv.setGravity(Gravity.LEFT);
    tv.setLayoutParams(params);
    tv.setText(text);
    return tv;
  }//end private static TextView createLabel(BaseActivity activity,String text,boolean left)
}
