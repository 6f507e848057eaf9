/*
 * Lists members from a caller-supplied HashList keyed by string. As each row is bound, it queues
 * one ObjectInfoMessage per member not yet requested and marks that member dirty so it is asked
 * for only once. When details arrive, requestRefresh posts the member's key to a main-looper
 * handler, which finds the key's index and rebinds just that row if it is on screen. Refreshes
 * only take effect after setListView has been called. setSkipLoad(true) stops new requests while
 * rows still draw.
 */
package com.selnotec.main.adapter.workTask;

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
import com.selnotec.main.misc.HashList;
import com.selnotec.main.processPM.ObjectInfoMessage;
import com.selnotec.main.viewData.BaseViewData;

public class SelectMemberAdapter extends BaseAdapter
{
    private BaseActivity activity = null;
    private LayoutInflater inflater = null;
    private HashList<String, BaseViewData> members = null;
    private ListView listView = null;
    /**
     * When true, bind only paints rows and queues no info requests.
     */
    private boolean skipLoad = false;

    // Refreshes the visible row of the member whose key arrives in the message
    private Handler handler = null;

    public SelectMemberAdapter(BaseActivity activity, HashList<String, BaseViewData> members) {
        this.activity = activity;
        this.inflater = activity.getLayoutInflater();
        this.members = members;
        // Bound to the main looper, so requestRefresh may be called from any thread while the
        // views are still touched on the UI thread.
        this.handler = new Handler(this.activity.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                String text = (String)msg.obj;
                if (text == null || "".equals(text) || SelectMemberAdapter.this.members == null) return;
                int index = SelectMemberAdapter.this.members.indexOfKey(text);
                // A key no longer in the list gives a negative index and is dropped.
                if (index < 0 || index >= SelectMemberAdapter.this.members.size()) return;
                refreshRow(index);
            }
        };
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    public void setSkipLoad(boolean skipLoad) {
        this.skipLoad = skipLoad;
    }

    @Override
    public int getCount() {
        return members.size();
    }

    @Override
    public Object getItem(int position) {
        return members.getAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SelectMemberHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.select_member_for_work,null);
            holder = new SelectMemberHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (SelectMemberHolder)convertView.getTag();
        }
        holder.bind(members.getAt(position));
        return convertView;
    }

    public void requestRefresh(String text) {
        // Built with no target; sendMessage sets the handler as target. The key travels in obj,
        // and what, arg1 and arg2 are unused by handleMessage.
        Message msg = Message.obtain(null, 0, 0, 0, text);
        if (handler != null) {
            handler.sendMessage(msg);
        }
    }

    /**
     * Turns a list position into a child index. For example, with first visible position 10,
     * member 13 is child 3. Off-screen members give a negative or too-large index, getChildAt
     * returns null, and nothing is redrawn.
     */
    private void refreshRow(int position) {
        if (listView == null) return;
        int firstVisible = position - listView.getFirstVisiblePosition();
        View convertView = listView.getChildAt(firstVisible);
        if (convertView == null) return;
        BaseViewData detail = (BaseViewData)getItem(position);
        SelectMemberHolder holder = (SelectMemberHolder)convertView.getTag();
        if (detail == null || holder == null) return;
        holder.bind(detail);
    }

    public class SelectMemberHolder
    {
        private ImageView avatarView = null;
        private TextView nameView = null;

        SelectMemberHolder(View itemView) {
            avatarView = (ImageView)itemView.findViewById(R.id.iv_head);
            nameView = (TextView)itemView.findViewById(R.id.tv_name);
        }

        /**
         * Until a member's label arrives, the row shows the loading text. The later refresh
         * replaces it.
         */
        void bind(BaseViewData detail) {
            detail.loadImage(activity, avatarView);
            String text = detail.getLabel();
            if (text == null || text.length() == 0) {
                nameView.setText(activity.getStringRes(R.string.loading));
            } else {
                nameView.setText(text);
            }
            if (skipLoad) return;
            // Selected or already-dirty members are skipped. Marking dirty before queuing keeps a
            // rebind of the same row from sending a second request.
            if (detail.isSelected() || detail.isDirty()) return;
            detail.markDirty();
            activity.addTask(ObjectInfoMessage.createWithText(0, detail.getKey()));
        }
    }
}
