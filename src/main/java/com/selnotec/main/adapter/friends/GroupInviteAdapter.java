/*
 * Lists pending group invitations in a header/footer recycler list, reading count and rows from
 * the app's shared invite list. Each row shows the room name and an inviting line built from the
 * owner, plus either an agree button or a state label, chosen by the invite's type. Tapping agree
 * queues a `GroupInviteMessage` on the activity.
 */
package com.selnotec.main.adapter.friends;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.adapter.HeaderFooterAdapter;
import com.selnotec.main.objmgr.friend.GroupInviteList;
import com.selnotec.main.processPM.GroupInviteMessage;
import com.selnotec.main.viewData.ChatRoomInfo;

public class GroupInviteAdapter extends HeaderFooterAdapter
{
  private LayoutInflater inflater;
  private GroupInviteList inviteModel;
  private BaseActivity activity;

  public GroupInviteAdapter(BaseActivity activity)
  {
    inviteModel = activity.getMainApp().getGroupInviteList();
    inflater = activity.getLayoutInflater();
    this.activity = activity;
  }

  @Override
  protected void bindDataViewHolder(RecyclerView.ViewHolder viewHolder, int index)
  {
    InviteViewHolder holder = (InviteViewHolder) viewHolder;
    holder.bind(inviteModel.getInvite(index));
  }

  @Override
  protected int getDataCount()
  {
    return inviteModel.getCount();
  }

  @Override
  protected View inflateItemView(ViewGroup parent, int viewType)
  {
    return inflater.inflate(R.layout.group_invite_item, parent, false);
  }

  @Override
  protected RecyclerView.ViewHolder createViewHolder(View view, int viewType)
  {
    return new InviteViewHolder(view);
  }

  /**
   * Clears the activity and inflater; after this, `inflateItemView`, `bind` and the agree handler
   * would all use null references, so call it only when the list is torn down.
   */
  public void release()
  {
    activity = null;
    inflater = null;
  }

  @Override
  protected long getDataItemId(int index)
  {
    // Position doubles as item id, so ids are not stable across inserts or removals.
    return index;
  }

  private class InviteViewHolder extends RecyclerView.ViewHolder
  {
    private TextView nameText, messageText, stateText, agreeText;

    private InviteViewHolder(View itemView)
    {
      super(itemView);
      agreeText = (TextView) itemView.findViewById(R.id.agreeTv);
      stateText = (TextView) itemView.findViewById(R.id.inviteStateTv);
      nameText = (TextView) itemView.findViewById(R.id.nameTv);
      messageText = (TextView) itemView.findViewById(R.id.messageTv);
    }

    private void bind(final ChatRoomInfo info)
    {
      // -1 means no state label; any other value is a string resource id.
      int agreeState = -1;
      // Both views are hidden first because holders are recycled and a previous invite may have
      // shown either one.
      agreeText.setVisibility(View.INVISIBLE);
      stateText.setVisibility(View.INVISIBLE);

      // Type 0 shows only the agree button; types 1, 4 and 5 show a state text (agreed, already in
      // group, group gone); any other type leaves both views hidden.
      switch (info.getType())
      {
        case 1:
          agreeState = R.string.agreed;
          break;

        case 0:
          agreeText.setVisibility(View.VISIBLE);
          break;

        case 4:
          agreeState = R.string.in_group;
          break;

        case 5:
          agreeState = R.string.group_non_existent;
          break;
      }

      if(agreeState != -1)
      {
        stateText.setVisibility(View.VISIBLE);
        stateText.setText(agreeState);
      }

      // The listener is set on every bind whatever the type, and captures this row's invite.
      agreeText.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v)
        {
          // Sub-command 4, with the invite's id as message id and its `getCount()` value as group
          // id, both in slot 0.
          GroupInviteMessage message = GroupInviteMessage.createWithSubCmd(4);
          message.setMessageId(0, info.getId());
          message.setGroupId(0, info.getCount());
          activity.addTask(message);
        }
      });
      nameText.setText(info.getRoomName());
      messageText.setText(activity.getString(R.string.invite_join_group, info.getOwner()));
    }
  }
}
