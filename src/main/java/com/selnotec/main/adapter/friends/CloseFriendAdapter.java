/*
 * Shows the user's close friends in a header/footer recycler list, each row with an avatar, a name
 * and a remove button. Row count and row data come from the app's shared close-friend list, read
 * live at each bind. Confirming removal in a dialog queues a `UserListMessage` on the hosting
 * activity; the list itself is not changed here.
 */
package com.selnotec.main.adapter.friends;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.adapter.HeaderFooterAdapter;
import com.selnotec.main.objmgr.friend.CloseFriendList;
import com.selnotec.main.processPM.UserListMessage;
import com.selnotec.main.viewData.SettingItem;
import com.selnotec.main.widget.newDialog.CommonDialog;

public class CloseFriendAdapter extends HeaderFooterAdapter
{
  /**
   * Shared app-level model, taken from the activity's main app at construction, so the adapter
   * reflects whatever that list holds when rows are counted or bound.
   */
  private CloseFriendList friendModel;
  private LayoutInflater inflater;
  /**
   * Needed by `bind` and the click handlers for dialogs, strings, image loading and task queueing.
   */
  private BaseActivity activity;

  public CloseFriendAdapter(BaseActivity activity)
  {
    this.activity = activity;
    inflater = this.activity.getLayoutInflater();
    friendModel = activity.getMainApp().getCloseFriendList();
  }

  @Override
  protected void bindDataViewHolder(RecyclerView.ViewHolder viewHolder, int index)
  {
    ((FriendViewHolder) viewHolder).bind(friendModel.getFriend(index));
  }

  @Override
  protected int getDataCount()
  {
    return friendModel.getCount();
  }

  @Override
  protected View inflateItemView(ViewGroup parent, int viewType)
  {
    return inflater.inflate(R.layout.close_friend_item, parent, false);
  }

  @Override
  protected RecyclerView.ViewHolder createViewHolder(View view, int viewType)
  {
    return new FriendViewHolder(view);
  }

  public void release()
  {
    // Drops the activity reference; call only once no more rows will be bound or clicked, since
    // `bind` and the remove dialog read `activity`.
    activity = null;
  }

  @Override
  protected long getDataItemId(int index)
  {
    // Uses the position as the stable id, so an item's id changes whenever rows before it are
    // added or removed.
    return index;
  }

  public class FriendViewHolder extends RecyclerView.ViewHolder
  {
    private ImageView headImage;
    private TextView nameText, removeButton;

    FriendViewHolder(View itemView)
    {
      super(itemView);
      headImage = (ImageView) itemView.findViewById(R.id.headIv);
      removeButton = (TextView) itemView.findViewById(R.id.removeTv);
      nameText = (TextView) itemView.findViewById(R.id.nameTv);
    }

    /**
     * Rebinds a recycled holder: the name and avatar are overwritten and a fresh click listener
     * replaces the old one, so no earlier item leaks through.
     */
    void bind(final SettingItem item)
    {
      nameText.setText(item.getLabel());
      item.loadImage(activity, headImage);

      removeButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v)
        {
          // Asks for confirmation first, with the friend's label inserted into the title string.
          new CommonDialog.Builder(activity)
            .setCancelType(2)
            .setTitle(activity.getString(R.string.confirm_remove_close_friend,
              item.getLabel()))
            .setBottomTipRes(R.string.cancel)
            .setConfirmButtonResColor(R.string.confirm, R.color.scan_blue,
              new CommonDialog.ButtonClickListener() {
                @Override
                public boolean onClick(CommonDialog dialog)
                {
                  // Builds a user-list message with sub-command 3 and puts the friend's index in
                  // uid slot 0, then hands it to the activity's task queue. The handler returns
                  // true.
                  UserListMessage msg = UserListMessage.create(3);
                  msg.setUid(0, item.getIndex());
                  activity.addTask(msg);
                  return true;
                }
              }).show();
        }
      });
    }
  }
}
