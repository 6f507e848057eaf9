/*
 * Feeds an ExpandableListView with a group's members taken from a GroupMemberManager. Each group
 * row is a SellerTargetListItem section, and each child row is a LevelItem member inside that
 * section. The setup order matters: construct the adapter with the manager, then call setActivity
 * to get the inflater and build the highlighter, then call setListView, which passes the list to
 * that highlighter. The view holders read the manager's group type, host id and member flags at
 * bind time, so labels and badges follow the manager's current state. release nulls all five
 * references the adapter holds.
 */
package com.selnotec.main.adapter;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.misc.ExpandableListHighlighter;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.objmgr.list.GroupMemberManager;
import com.selnotec.main.processPM.ObjectInfoMessage;
import com.selnotec.main.viewData.DayViewData;
import com.selnotec.main.viewData.ItemRow;
import com.selnotec.main.viewData.LevelItem;
import com.selnotec.main.viewData.SellerTargetListItem;

public class CogroupMemberAdapter2 extends BaseExpandableListAdapter {
  private BaseActivity activity = null;
  private LayoutInflater inflater = null;
  private ExpandableListView listView = null;
  /**
   * Can be null, because release clears it; getGroupCount and expandAllGroups check for that.
   */
  private GroupMemberManager groupData;
  /**
   * Created only in setActivity, and setListView dereferences it, so setActivity must run before
   * setListView.
   */
  private ExpandableListHighlighter<String> groupSection = null;

  public CogroupMemberAdapter2(GroupMemberManager groupData) {
    this.groupData = groupData;
  }

  public void setActivity(BaseActivity packageActivity) {
    this.activity = packageActivity;
    inflater = activity.getLayoutInflater();
    // The highlighter maps a member key to a position through the manager. It does nothing for
    // group rows. For child rows it rebinds the row's content in place.
    groupSection = new ExpandableListHighlighter<String>(activity.getApplicationContext()) {
      @Override
      protected int[] computeHighlightPosition(String key) {
        return groupData.findMemberPosition(key);
      }

      @Override
      protected void onHighlightGroup(View v, int groupPosition) {
      }

      @Override
      protected void onHighlightChild(View v, int groupPosition, int childPosition) {
        // Only views made by getChildView carry a MemberViewHolder tag, so a group view that
        // reaches this check is left alone.
        if (v.getTag() instanceof MemberViewHolder) {
          ((MemberViewHolder) v.getTag()).bind(((SellerTargetListItem) groupData.getViewOf(groupPosition)).getItemAt(childPosition));
        }
      }
    };
  }

  public void setListView(ExpandableListView listView) {
    this.listView = listView;
    groupSection.setListView(listView);
  }

  public void expandAllGroups() {
    // Either reference is null before setListView has been called or after release; the method
    // then does nothing.
    if ((listView == null) || (groupData == null)) return;
    for (int i = 0; i < groupData.getViewCount(); i++) {
      listView.expandGroup(i);
    }
  }

  @Override
  public Object getChild(int groupPosition, int childPosition) {
    // Groups are SellerTargetListItem sections, and the child is the LevelItem at childPosition
    // within that section.
    return ((SellerTargetListItem) groupData.getViewOf(groupPosition)).getItemAt(childPosition);
  }

  @Override
  public long getChildId(int groupPosition, int childPosition) {
    // Ids are plain positions, which is why hasStableIds reports false.
    return childPosition;
  }

  @SuppressLint("InflateParams")
  @Override
  public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                           ViewGroup parent) {
    MemberViewHolder holder;
    if (convertView == null) {
      // The view is inflated without a parent, hence the lint suppression. The holder is stored as
      // the tag so that recycled views reuse its view lookups.
      convertView = inflater.inflate(R.layout.cogroup_member_item, null);
      holder = new MemberViewHolder(convertView);
      convertView.setTag(holder);
    } else {
      holder = (MemberViewHolder) convertView.getTag();
    }
    holder.bind(((SellerTargetListItem) groupData.getViewOf(groupPosition)).getItemAt(childPosition));
    return convertView;
  }

  @Override
  public int getChildrenCount(int groupPosition) {
    SellerTargetListItem item = ((SellerTargetListItem) groupData.getViewOf(groupPosition));
    // A null section counts as a group with zero children.
    return item == null ? 0 : item.size();
  }

  @Override
  public Object getGroup(int groupPosition) {
    return groupData.getViewOf(groupPosition);
  }

  @Override
  public int getGroupCount() {
    // After release the adapter reports zero groups instead of reading a null manager.
    return groupData == null ? 0 : groupData.getViewCount();
  }

  @Override
  public long getGroupId(int groupPosition) {
    return groupPosition;
  }

  @SuppressLint("InflateParams")
  @Override
  public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                           ViewGroup parent) {
    GroupViewHolder holder;
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.cogroup_member_group_item, null);
      holder = new GroupViewHolder(convertView);
      convertView.setTag(holder);
    } else {
      holder = (GroupViewHolder) convertView.getTag();
    }
    holder.bind((SellerTargetListItem) groupData.getViewOf(groupPosition));
    return convertView;
  }

  @Override
  public boolean hasStableIds() {
    return false;
  }

  @Override
  public boolean isChildSelectable(int groupPosition, int childPosition) {
    return true;
  }

  @Override
  public void notifyDataSetChanged() {
    super.notifyDataSetChanged();
  }

  /*释放所有引用*/
  public void release() {
    activity = null;
    groupData = null;
    inflater = null;
    listView = null;
    groupSection = null;
  }

  private class GroupViewHolder {
    private TextView nameView;
    private TextView numberView;

    GroupViewHolder(View v) {
      nameView = (TextView) v.findViewById(R.id.tv_name);
      numberView = (TextView) v.findViewById(R.id.tv_number);
    }

    private void bind(SellerTargetListItem item) {
      String title = item.getLabel();
      int flag = item.getIndex();
      // Group type 3 hides the member count, and for the section whose index is 2 it replaces the
      // label with the charge_man string. Other types show the count for this section's index. For
      // example, if getGroupSize(2) returns 5, n_person is formatted with 5.
      if (groupData.getGroupType() == 3) {
        numberView.setVisibility(View.GONE);
        if (flag == 2) title = activity.getStringRes(R.string.charge_man);
      } else {
        numberView.setVisibility(View.VISIBLE);
        numberView.setText(String.format(activity.getStringRes(R.string.n_person),
            groupData.getGroupSize(flag)));
      }
      nameView.setText(title);
    }
  }

  private class MemberViewHolder {
    private TextView nameView;
    private ImageView avatarView;
    private TextView typeView;
    private ImageView arrowView;
    private ImageView memberBanIcon;
    private String currentId;

    MemberViewHolder(View v) {
      avatarView = (ImageView) v.findViewById(R.id.iv_head);
      nameView = (TextView) v.findViewById(R.id.tv_name);
      typeView = (TextView) v.findViewById(R.id.tv_type);
      arrowView = (ImageView) v.findViewById(R.id.ivArrow);
      memberBanIcon = (ImageView) v.findViewById(R.id.memberBanIv);
    }

    /**
     * The title is chosen in this order: the item's custom text; then, for group type 1, the
     * manager's member name for the item index, or for other types the non-empty title of the
     * item's DayViewData for the owner id; finally the item's own label.
     */
    private void bind(LevelItem item) {
      currentId = item.getKey();
      item.loadImage(activity, avatarView);
      int groupType = groupData.getGroupType();
      String title;
      if (groupType == 1) {
        title = item.getCustomText();
        if (TextUtils.isEmpty(title)) title = groupData.getMemberName(item.getIndex());
      } else {
        title = item.getCustomText();
        if (TextUtils.isEmpty(title)) {
          DayViewData dayData = item.findDay(groupData.getOwnerId());
          if (dayData != null) {
            String dayTitle = dayData.getTitle();
            if (!TextUtils.isEmpty(dayTitle)) title = dayTitle;
          }
        }
      }
      if (TextUtils.isEmpty(title)) title = item.getLabel();
      // The selected flag is cleared only when every title source is empty. A cleared flag lets
      // the fetch check at the end of bind request fresh info if the item is not already dirty.
      if (TextUtils.isEmpty(title)) item.setSelected(false);
      nameView.setText(title);
      //现在处理类型：
      int userId = item.getIndex();
      int groupHost = groupData.getHostId();
      // The host gets the yellow group_host badge whatever its level. For other members, level 2
      // gets a blue badge reading charge_man in group type 3 and admin otherwise, and every other
      // level hides the badge.
      if (userId == groupHost) {
        typeView.setVisibility(View.VISIBLE);
        typeView.setText(activity.getStringRes(R.string.group_host));
        typeView.setBackgroundResource(R.drawable.cc_member_identify_yellow);
      } else {
        int typeFlag = item.getLevel();
        if (typeFlag == 2) {
          typeView.setVisibility(View.VISIBLE);
          typeView.setBackgroundResource(R.drawable.cc_member_identify_blue);
          if (groupType == 3)
            typeView.setText(activity.getStringRes(R.string.charge_man));
          else typeView.setText(activity.getStringRes(R.string.admin));
        } else {
          typeView.setVisibility(View.GONE);
        }
      }
      //展开箭头与状态
      ItemRow row = activity.getMainApp().getGroupListManager().findMember(ChatTarget.parseId(groupData.getGroupKey()));
      boolean isExpand = (row != null && row.isExpanded());
      arrowView.setVisibility((groupData.isAdminRank() || isExpand) ? View.VISIBLE : View.GONE);

      //禁言标记
      boolean isFlag = groupData.isMemberFlagged(item.getIndex());
      // Visible only when the manager flags this member's index.
      memberBanIcon.setVisibility(isFlag ? View.VISIBLE : View.GONE);
      //随后更新信息
      if (!item.isSelected() && (!item.isDirty())) {
        item.markDirty();
        String key = item.getKey();
        activity.addTask(ObjectInfoMessage
            .createWithTextAndFlag(0, key, true));
      }
    }
  }
}
