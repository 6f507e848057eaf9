package com.selnotec.main.widget.crm;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;

/**
 * One block of the CRM statistics page: a title (attribute statistics_item_title) over one of the
 * sub-items of statistics_item_view, the one getSubItemId names, which bindViews fills.
 */
public abstract class StatisticsItemView extends LinearLayout {

  public StatisticsItemView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    setOrientation(VERTICAL);
    LayoutInflater.from(context).inflate(R.layout.statistics_item_view, this, true);
    View subItem = findViewById(getSubItemId());
    subItem.setVisibility(VISIBLE);
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StatisticsItemView, defStyle, 0);
    bindViews(a, subItem);
    a.recycle();
  }

  protected void bindViews(TypedArray a, View subItem) {
    ((TextView) findViewById(R.id.tvStatisticsTitle)).setText(a.getString(R.styleable.StatisticsItemView_statistics_item_title));
  }

  protected abstract int getSubItemId();
}
