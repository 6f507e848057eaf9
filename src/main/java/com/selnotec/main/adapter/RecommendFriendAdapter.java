/*
 * Lists recommended friends from a FriendDataManager's current list in a ListView, each row with
 * an avatar, a name and a follow button. postRefresh sends a user id through RefreshHandler, whose
 * messages run on the looper of the thread that built the adapter. The handler finds that user's
 * position and rebinds just that row if it is on screen and a list view has been set. Binding can
 * queue an info request for the user unless fetching is suppressed, and follow clicks report the
 * bound item's index.
 */
package com.selnotec.main.adapter;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.objmgr.list.FriendDataManager;
import com.selnotec.main.processPM.ObjectInfoMessage;
import com.selnotec.main.viewData.SettingItem;

import java.lang.ref.WeakReference;

public class RecommendFriendAdapter extends BaseAdapter {
  private BaseActivity activity;
  private FriendDataManager dataSource;
  private OnFollowClickListener followListener;
  /**
   * When true, bind skips queuing info requests.
   */
  private boolean suppressFetch = false;
  private ListView listView = null;
  private RefreshHandler refreshHandler;

  public void setSuppressFetch(boolean suppressFetch) {
    this.suppressFetch = suppressFetch;
  }

  public void setListView(ListView listView) {
    this.listView = listView;
  }

  public interface OnFollowClickListener {
    void onFollowClick(int position);
  }

  static class RefreshHandler extends Handler {
    /**
     * Holds the adapter weakly so a pending message does not keep it alive. Once the adapter is
     * gone, the handler drops all of its queued messages.
     */
    private WeakReference<RecommendFriendAdapter> activityRef;

    RefreshHandler(RecommendFriendAdapter activity) {
      activityRef = new WeakReference<>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);

      RecommendFriendAdapter activity = activityRef.get();
      if (activity != null) {
        String userId = (String) msg.obj;
        // msg.obj carries the user id from postRefresh. valueIndex maps that id to a list
        // position, and a negative or out-of-range result is ignored.
        int position = activity.dataSource.currentList().valueIndex(userId);
        if ((position < 0) || (position >= activity.dataSource.currentList().size()))  return;
        activity.refreshItemAt(position);
      } else {
        removeCallbacksAndMessages(null);
      }
    }
  }

  public RecommendFriendAdapter(BaseActivity packageActivity, FriendDataManager dataSource,
                                OnFollowClickListener followListener) {
    this.activity = packageActivity;
    this.dataSource = dataSource;
    this.followListener = followListener;
    refreshHandler = new RefreshHandler(this);
  }

  @Override
  public int getCount() {
    return dataSource.currentList().size();
  }

  @Override
  public Object getItem(int position) {
    return dataSource.currentList().getAt(position);
  }

  private void refreshItemAt(int position) {
    if (listView == null) return;
    // ListView children cover only the visible rows, so the adapter position is turned into a
    // child index. For example, position 12 with first visible 10 gives child 2. Off-screen rows
    // give a null child and are skipped, and getView binds them when they appear.
    int li = position - listView.getFirstVisiblePosition();
    View v = listView.getChildAt(li);
    if (v == null) return;
    //取得数据项：
    SettingItem item = dataSource.currentList().getAt(position);
    RecommendViewHolder holder = (RecommendViewHolder) v.getTag();
    if ((item != null) && (holder != null)) holder.bind(item);
  }

  public void postRefresh(String userId) {
    // The message uses what 0 and args 0, and carries the user id as obj.
    Message msg = Message.obtain(null, 0, 0, 0, userId);
    refreshHandler.sendMessage(msg);
  }

  @SuppressLint("InflateParams")
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    RecommendViewHolder holder;
    if (convertView == null) {
      LayoutInflater inflater = activity.getLayoutInflater();
      convertView = inflater.inflate(R.layout.recommend_friend_item, null);
      holder = new RecommendViewHolder(convertView);
      convertView.setTag(holder);
    } else {
      holder = (RecommendViewHolder) convertView.getTag();
    }
    SettingItem item = dataSource.currentList().getAt(position);
    holder.bind(item);
    return convertView;
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  public class RecommendViewHolder {
    private ImageView avatarView;
    private TextView nameView;
    private TextView stateView;
    /**
     * Holds item.getIndex(), not the list position, and that index is the value onFollowClick
     * receives.
     */
    private int position = -1;

    RecommendViewHolder(View v) {
      avatarView = (ImageView) v.findViewById(R.id.iv_head);
      nameView = (TextView) v.findViewById(R.id.name);
      stateView = (TextView) v.findViewById(R.id.tv_state);
      setupFollowClick();
    }

    private void setupFollowClick() {
      // The listener is set once per holder and reads the position field at click time, so a
      // recycled row reports the item it was most recently bound to.
      stateView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (followListener == null) return;
          followListener.onFollowClick(position);
        }
      });
    }

    void bind(SettingItem item) {
      this.position = item.getIndex();
      item.loadImage(activity, avatarView);
      String title = item.getLabel();
      nameView.setText(title);
      bindFollowState(item);
      //随后更新信息
      if ((!suppressFetch) && (!item.isSelected()) && (!item.isDirty())) {
        item.markDirty();
        activity.addTask(ObjectInfoMessage
            .createWithText(5, ChatTarget.makeHashKey(0,
                item.getIndex())));
      }
    }

    private void bindFollowState(SettingItem item) {
      // A non-zero min value shows the enabled add button. Zero shows a disabled already_add label
      // with no background.
      if (item.getMinValue() != 0) {
        stateView.setEnabled(true);
        stateView.setBackgroundResource(R.drawable.cc_btn_light_light_blue);
        stateView.setText(activity.getStringRes(R.string.add));
        stateView.setTextColor(activity.getColorRes(R.color.white));
      } else {
        stateView.setEnabled(false);
        stateView.setBackgroundResource(0);
        stateView.setText(activity.getStringRes(R.string.already_add));
        stateView.setTextColor(activity.getColorRes(R.color.gray));
      }
    }
  }
}
