/*
 * Feeds the results of a chat-history search into a ListView, reading the count and rows from a
 * SearchResultManager. Each row shows an avatar, the item's time label as its title, its date text
 * and its sub-label. It shows the sender's role only when the open chat session matches the
 * searched target. Binding an item that is neither selected nor dirty marks it dirty and queues an
 * ObjectInfoMessage for its key.
 */
package com.selnotec.main.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.SearchChatMsgActivity;
import com.selnotec.main.chatMsg.ChatMsgManager2;
import com.selnotec.main.objmgr.list.SearchResultManager;
import com.selnotec.main.processPM.ObjectInfoMessage;
import com.selnotec.main.viewData.DateLabelViewData;

//聊天记录搜索页面适配器
public class SearchChatMsgAdapter extends BaseAdapter {

    private SearchChatMsgActivity activity;
    private SearchResultManager data;

    public SearchChatMsgAdapter(SearchChatMsgActivity searchChatMsgActivity, SearchResultManager data) {
        this.activity = searchChatMsgActivity;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.resultCount();
    }

    @Override
    public Object getItem(int position) {
        return data.getResult(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SearchChatMsgViewHolder holder;
        if (convertView == null) {
            // Recycled rows reuse the holder stored in their tag; new rows are inflated against
            // the parent without being attached to it.
            convertView = activity.getLayoutInflater().inflate(R.layout.search_chat_item, parent, false);
            holder = new SearchChatMsgViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (SearchChatMsgViewHolder) convertView.getTag();
        }
        holder.bind(data.getResult(position));
        return convertView;
    }

    public class SearchChatMsgViewHolder {


        private ImageView headView;
        private TextView nameView;
        private TextView memberTypeView;
        private TextView lastTimeView;
        private TextView lastChatView;

        SearchChatMsgViewHolder(View itemView) {
            this.headView = itemView.findViewById(R.id.head);
            this.nameView = itemView.findViewById(R.id.name);
            this.memberTypeView = itemView.findViewById(R.id.tvMemberType);
            this.lastTimeView = itemView.findViewById(R.id.last_time);
            this.lastChatView = itemView.findViewById(R.id.last_chat);
        }

        void bind(DateLabelViewData item) {
            item.loadImage(activity, headView);

            nameView.setText(item.getTimeLabel());
            ChatMsgManager2 manager = activity.getMainApp().getChatMessageManager();
            // The chat message manager fills the role text only when its session key equals the
            // search target's key; otherwise the role view is hidden.
            if (manager.getSessionKey().equals(data.getTargetKey())) {
                manager.setTextForRole(item.getIndex(), memberTypeView);
            } else {
                this.memberTypeView.setVisibility(View.GONE);
            }
            lastTimeView.setText(item.getDateText());
            lastChatView.setText(item.getSubLabel());
            // Setting the dirty flag first means this item asks for its info once, not on every
            // rebind.
            if (!item.isSelected() && !item.isDirty()) {
                // Object Info Message
                item.markDirty();
                activity.addTask(ObjectInfoMessage.createWithText(0
                        , item.getKey()));
            }

        }
    }

    /**
     * Drops the activity and manager references; every other method reads them, so the adapter
     * must not serve the list after this call.
     */
    public void release() {
        activity = null;
        data = null;
    }
}
