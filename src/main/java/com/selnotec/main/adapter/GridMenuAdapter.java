/*
 * Backs a grid menu with parallel arrays of titles and drawable resource ids, one cell per title.
 * getView recycles cells through a holder stored in the view's tag, and the holder sets the title
 * and icon for each position.
 */
package com.selnotec.main.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;

public class GridMenuAdapter extends BaseAdapter {

  private BaseActivity activity;
  /**
   * The title count sets the number of cells, and getItem returns the title string.
   */
  private String[] titles;
  private int[] icons;
  private LayoutInflater inflater;

  public GridMenuAdapter(BaseActivity packageActivity, String[] titles, int[] icons) {
    this.activity = packageActivity;
    inflater = activity.getLayoutInflater();
    this.titles = titles;
    this.icons = icons;
  }

  @Override
  public int getCount() {
    return titles.length;
  }

  @Override
  public Object getItem(int position) {
    return titles[position];
  }

  @SuppressLint("InflateParams")
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    GridMenuViewHolder holder;
    if (convertView == null) {
      // The view is inflated without a parent, hence the lint suppression. The holder is stored as
      // the tag so recycled cells skip the view lookups.
      convertView = inflater.inflate(R.layout.grid_menu_item, null);
      holder = new GridMenuViewHolder(convertView);
      convertView.setTag(holder);
    } else {
      holder = (GridMenuViewHolder) convertView.getTag();
    }
    holder.bind(position);
    return convertView;
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  private class GridMenuViewHolder {
    private ImageView iconView;
    private TextView titleView;

    GridMenuViewHolder(View v) {
      iconView = (ImageView) v.findViewById(R.id.iv_head);
      titleView = (TextView) v.findViewById(R.id.tv_name);
    }

    void bind(int position) {
      titleView.setText(titles[position]);
      // icons may be shorter than titles; rows past its end get their icon cleared here.
      if (position < icons.length) {
        // Each icons entry is used as a drawable resource id, resolved through the activity's
        // resources.
        iconView.setImageDrawable(activity.getResources().getDrawable(icons[position]));
      } else {
        iconView.setImageDrawable(null);
      }
    }
  }
}
