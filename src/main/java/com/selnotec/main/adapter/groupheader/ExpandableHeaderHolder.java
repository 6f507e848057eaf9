/*
 * Binds one section header of a group tree list: an arrow, a name and an online-count label inside
 * two alternative layouts.
 */
package com.selnotec.main.adapter.groupheader;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.viewData.GroupTreeList;

public class ExpandableHeaderHolder
{
  private RelativeLayout dividerLayout, showLayout;
  private ImageView arrowImage;
  private TextView nameText, onlineNumText;

  public ExpandableHeaderHolder(View sectionView)
  {
    dividerLayout = (RelativeLayout) sectionView.findViewById(R.id.sp_div);
    showLayout = (RelativeLayout) sectionView.findViewById(R.id.sp_show);
    arrowImage = (ImageView) sectionView.findViewById(R.id.arrow);
    nameText = (TextView) sectionView.findViewById(R.id.name);
    onlineNumText = (TextView) sectionView.findViewById(R.id.online_num);
  }

  /**
   * `divider` picks the arrow: true gives the down icon, false the right icon. A null list or a
   * list whose index is 1 returns right after both layouts are set gone, leaving the arrow and
   * name untouched.
   */
  public void bind(boolean divider, GroupTreeList list)
  {
    dividerLayout.setVisibility(View.GONE);
    showLayout.setVisibility(View.GONE);

    if (list == null || list.getIndex() == 1)
    {
      return;
    }

    arrowImage.setImageResource(divider ? R.drawable.icon_down : R.drawable.icon_right);
    nameText.setText(list.getLabel());

    // The online count is always hidden, whatever the list holds.
    onlineNumText.setVisibility(View.INVISIBLE);
  }
}
