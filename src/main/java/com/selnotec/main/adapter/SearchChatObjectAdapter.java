/*
 * Shows a list of HeadViewData entries in a ListView, each as an avatar and a label, taking the
 * count and rows by position from a UniqueList. When an entry that is neither selected nor dirty
 * is bound, it is marked dirty and an ObjectInfoMessage for its key is queued on the activity, so
 * details load for rows as they are shown.
 */
package com.selnotec.main.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.misc.UniqueList;
import com.selnotec.main.processPM.ObjectInfoMessage;
import com.selnotec.main.viewData.HeadViewData;

//聊天记录搜索页面适配器
public class SearchChatObjectAdapter extends BaseAdapter {

    private BaseActivity activity;
    private UniqueList<HeadViewData> data;

    public SearchChatObjectAdapter(BaseActivity activity, UniqueList<HeadViewData> data) {
        this.activity = activity;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SearchChatObjectViewHolder holder;
        if (convertView == null) {
            // Each new row gets one holder, stored in its tag for reuse when the row is recycled.
            convertView = activity.getLayoutInflater().inflate(R.layout.search_chat_object_item, parent, false);
            holder = new SearchChatObjectViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (SearchChatObjectViewHolder) convertView.getTag();
        }
        holder.bind(data.get(position));
        return convertView;
    }

    public class SearchChatObjectViewHolder {


        private ImageView headView;
        private TextView nameView;

        SearchChatObjectViewHolder(View itemView) {
            this.headView = itemView.findViewById(R.id.headIv);
            this.nameView = itemView.findViewById(R.id.nameTv);

        }

        void bind(HeadViewData item) {
            item.loadImage(activity, headView);
            nameView.setText(item.getLabel());
            // Dirty is set before the request, so a later rebind of the same entry does not queue
            // it a second time.
            if (!item.isSelected() && !item.isDirty()) {
                // Object Info Message
                item.markDirty();
                activity.addTask(ObjectInfoMessage.createWithText(0
                        , item.getKey()));
            }

        }
    }

}
