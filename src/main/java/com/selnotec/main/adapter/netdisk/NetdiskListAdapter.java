/*
 * Backs the netdisk file list. loadItems asks the netdisk manager for the item of a parent key and
 * shows that item's children as rows, each drawn by a holder kept in the row's tag.
 * postItemRefresh reports a transfer change by handing a key to a main-looper handler, which
 * rebinds only the matching visible row instead of rebuilding the list. Tapping a row's round
 * progress bar pauses or restarts its transfer, through the optional listener when one is set and
 * through the manager otherwise. setListView must be called before single-row refreshes or
 * findItemView can find anything.
 */
package com.selnotec.main.adapter.netdisk;

import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.objects.other.TaskInfo;
import com.selnotec.main.objmgr.list.NetdiskFileListManager;
import com.selnotec.main.viewData.FileItem;
import com.selnotec.main.widget.RoundProgressBar;

import java.text.MessageFormat;

public class NetdiskListAdapter extends BaseAdapter {

    private BaseActivity activity;
    private TaskOperationListener listener;
    private NetdiskFileListManager manager;
    private LayoutInflater inflater;
    private Handler handler;

    private FileItem items = null;
    private ListView listView = null;

    public NetdiskListAdapter(BaseActivity activity, TaskOperationListener listener) {
        super();

        this.activity = activity;
        this.listener = listener;
        this.manager = this.activity.getMainApp().getNetdiskManager();
        this.inflater = this.activity.getLayoutInflater();

        // Bound to the activity's main looper, so refreshes posted from any thread reach the views
        // on the UI thread.
        this.handler = new Handler(this.activity.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Messages without a String key, or arriving before any items are loaded, are
                // ignored.
                if ((items == null) || !(msg.obj instanceof String)) {
                    return;
                }

                String keyID = (String)msg.obj;
                // A key that is not among the current children, for example after another folder
                // was loaded, gives a negative index and is dropped.
                int index = items.indexOfChild(keyID);
                if (index < 0) {
                    return;
                }

                refreshItemView(index, keyID);
            }
        };
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    public ListView getListView() {
        return listView;
    }

    /**
     * Replaces the rows with the item the manager returns for this parent key and redraws the
     * list; a null result leaves the list empty, since getCount then returns 0.
     */
    public void loadItems(String parent) {
        if ("-1".equals(parent)) {
            this.items = null;
        }

        this.items = manager.onMemberDelete(parent);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return (items == null) ? 0 : items.getChildCount();
    }

    @Override
    public Object getItem(int position) {
        return (items == null) ? null : items.getChild(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void postItemRefresh(String keyID) {
        // Callable from any thread: only the key travels in obj, and sendMessage makes this
        // adapter's handler the target, so the row work runs later on the main thread.
        Message msg = Message.obtain(null, 0, 0, 0, keyID);
        handler.sendMessage(msg);
    }

    /**
     * Rebinds one row in place when it is on screen; rows scrolled off are left alone and get
     * current data when getView draws them again.
     */
    private void refreshItemView(int index, String keyID) {
        if (listView == null) {
            return;
        }

        // Converts the adapter index to a child slot of the list view: for index 12, first visible
        // position 10 and one header, the child is 12 - 10 + 1 = 3.
        int top = index - listView.getFirstVisiblePosition();
        top += listView.getHeaderViewsCount();

        View itemView = listView.getChildAt(top);
        if (itemView == null) {
            return;
        }

        // Fresh data is fetched from the manager by key, not taken from the cached children.
        FileItem data = manager.onMemberDelete(keyID);
        ItemHolder holder = (ItemHolder)itemView.getTag();
        if ((data == null) || (holder == null)) {
            return;
        }

        holder.bind(data);
    }

    /**
     * Uses the same index-to-child conversion as refreshItemView. It returns null when the key is
     * unknown, no list view is set, or the row is off screen.
     */
    public View findItemView(String keyID) {
        int index;

        if ((items == null) || ((index = items.indexOfChild(keyID)) < 0)) {
            return null;
        }
        if ((listView == null)) {
            return null;
        }

        int top = index - listView.getFirstVisiblePosition();
        top += listView.getHeaderViewsCount();

        return listView.getChildAt(top);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder holder;
        View view = convertView;

        if (view == null) {
            view = inflater.inflate(R.layout.netdisk_item_layout, null);
            holder = new ItemHolder(view);
            view.setTag(holder);
        } else {
            holder = (ItemHolder)view.getTag();
        }

        holder.bind((items == null) ? null : items.getChild(position));

        return view;
    }

    /**
     * Holds the views of one row and the item last bound to it. Rows are recycled, so the click
     * handler reads the current data field rather than the item the row was created for.
     */
    private class ItemHolder {

        private FileItem data;
        private ImageView logoView;
        private ImageView stateIcon;
        private TextView nameView;
        private RelativeLayout introPart;
        private TextView sizeView, timeView, countView;
        private RelativeLayout rightPart;
        private ImageView selectIcon;
        private RoundProgressBar progressBar;

        ItemHolder(View view) {
            data = null;

            logoView = (ImageView)view.findViewById(R.id.iv_logo);
            stateIcon = (ImageView)view.findViewById(R.id.iv_state);
            nameView = (TextView)view.findViewById(R.id.tv_name);
            introPart = (RelativeLayout)view.findViewById(R.id.rl_intropart);
            sizeView = (TextView)view.findViewById(R.id.tv_file_size);
            timeView = (TextView)view.findViewById(R.id.tv_file_time);
            countView = (TextView)view.findViewById(R.id.tv_file_count);
            rightPart = (RelativeLayout)view.findViewById(R.id.rl_rightpart);
            selectIcon = (ImageView)view.findViewById(R.id.iv_select);
            progressBar = (RoundProgressBar)view.findViewById(R.id.round_progress);

            progressBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (data == null) {
                        return;
                    }

                    String keyID = data.getKey();
                    AppLogger.logDebug("netDiskInfo", "NetdiskListView_onItemProgressClick. keyID=" + keyID + ", state=" + data.getState());

                    // pause a running transfer, resume a stopped one
                    switch (data.getState()) {
                        case 1:
                            manager.stopDownload(activity, new String[]{keyID});
                            break;

                        case 3:
                        case 4:
                        case 10:
                            // When a listener is set, it receives the key in the first array for
                            // these states and in the second array for states 6, 7 and 11. The
                            // manager is called directly only when there is no listener.
                            if (listener != null) {
                                listener.startTasks(new String[]{keyID}, null);
                            } else {
                                manager.download(activity, new String[]{keyID});
                            }
                            break;

                        case 5:
                            manager.stopUpload(activity, new String[]{keyID});
                            break;

                        case 6:
                        case 7:
                        case 11:
                            if (listener != null) {
                                listener.startTasks(null, new String[]{keyID});
                            } else {
                                manager.continueUpload(activity, new String[]{keyID});
                            }
                            break;

                        default:
                            break;
                    }
                }
            });
        }

        void bind(FileItem data) {
            this.data = data;
            // A null item leaves the other views as they were; only the stored data is cleared, so
            // taps on the bar do nothing.
            if (data == null) {
                return;
            }

            int state = data.getState();
            int type = data.getFolderFlag();
            // getIndex() is kept as count and is used only below, to choose the progress bar's
            // look and whether it is clickable.
            int count = data.getIndex();
            int resID = data.getIconResId();

            logoView.setImageResource(resID);

            ViewGroup.LayoutParams lp = logoView.getLayoutParams();
            // Special keys keep the icon's natural size; all others are forced to a 35 dp square,
            // e.g. 70 x 70 px at density 2.0.
            if (TaskInfo.isSpecialCode(data.getKey())) {
                lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else {

                float density = activity.getResources().getDisplayMetrics().density;
                int size = (int) (35 * density);

                lp.width = lp.height = size;
            }
            logoView.setLayoutParams(lp);

            nameView.setText(data.getFileName());

            // States 1 and 5 are checked before the two flags, and the flags before states 4 and
            // 10. Any other case clears the icon, so a recycled row does not keep its old one.
            if (state == 1) {
                stateIcon.setImageResource(R.drawable.ico_state_downloading);
            } else if (state == 5) {
                stateIcon.setImageResource(R.drawable.ico_state_upload);
            } else if (data.isStateTwoFlag(true) || data.isStateEightFlag(true)) {
                stateIcon.setImageResource(R.drawable.ico_state_downloaded);
            } else if ((state == 4) || (state == 10)) {
                stateIcon.setImageResource(R.drawable.ico_state_stop);
            } else {
                stateIcon.setImageDrawable(null);
            }

            // Special keys show only the icon, name and state icon; the intro part is hidden here
            // and the select icon below.
            boolean showIntro = !TaskInfo.isSpecialCode(data.getKey());
            introPart.setVisibility(showIntro ? View.VISIBLE : View.GONE);

            if (showIntro) {
                boolean showSize = (type == 0);
                sizeView.setVisibility(showSize ? View.VISIBLE : View.GONE);
                sizeView.setText(data.getSizeText());

                timeView.setText(TimeUtil.formatSeconds(data.getCount(), "yyyy-MM-dd"));

                // The count line shows for folder flag 2 with a non-negative kind, as the kind
                // number followed by the R.string.zhang text, e.g. 12 and then that text.
                boolean showAlbum = (type == 2) && (data.getKind() >= 0);
                countView.setVisibility(showAlbum ? View.VISIBLE : View.GONE);
                countView.setText(MessageFormat.format("{0}{1}", data.getKind(), activity.getStringRes(R.string.zhang)));
            }

            // Selection and progress exclude each other: the select icon needs manager.isLoaded()
            // and the progress part needs it false, so at most one of them appears.
            boolean multiSelect = manager.isLoaded() && !TaskInfo.isSpecialCode(data.getKey());
            selectIcon.setVisibility(multiSelect ? View.VISIBLE : View.GONE);
            if (multiSelect) {
                selectIcon.setImageResource(manager.isPending(data.getKey()) ? R.drawable.photo_item_selected : R.drawable.photo_item_unselected);
            }

            // Progress shows only for folder flag 0, outside the loaded mode, and in states other
            // than 0, 2 and 8.
            boolean showProgress = (!manager.isLoaded()
                    && (state != 0)
                    && (state != 2)
                    && (state != 8)
                    && (type == 0));
            rightPart.setVisibility(showProgress ? View.VISIBLE : View.GONE);

            if (!showProgress) {
                return;
            }

            progressBar.setProgress(data.getProgress());
            // When count is 2, the bar is fixed in state 4 and ignores taps. Otherwise it shows
            // state 2 for states 1 and 5 and state 3 for the rest.
            progressBar.setClickable(count != 2);
            if (count == 2) {
                progressBar.setState(4);
            } else {
                boolean progressing = (state == 1) || (state == 5);
                progressBar.setState(progressing ? 2 : 3);
            }
        }
    }
}
