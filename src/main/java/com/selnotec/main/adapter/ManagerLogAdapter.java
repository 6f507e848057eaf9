/*
 * Shows a RecyclerView list of log entries held in a HashList of ItemRecord. Each row takes its
 * record's type as an Integer key into detailMap to find a CodeRecord. That CodeRecord supplies
 * the title and detail text that surround a clickable label. Clicking the label opens a friend's
 * detail page. The base ItemClickRecyclerAdapter calls inflateItemView and createViewHolder, and
 * onBindViewHolder runs its binding before the row's own. detach drops the activity, which both
 * image loading and clicks rely on.
 */
package com.selnotec.main.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.objects.records.CodeRecord;
import com.selnotec.main.objects.records.ItemRecord;

public class ManagerLogAdapter extends ItemClickRecyclerAdapter
{
    class ManagerLogHolder extends RecyclerView.ViewHolder
    {
        private ImageView avatar;
        private TextView managerName;
        private TextView optionText;
        private TextView optionNameText;
        private TextView subOptionText;
        private TextView timeText;

        private ManagerLogHolder(View itemView)
        {
            super(itemView);
            avatar = (ImageView)itemView.findViewById(R.id.ivHead);
            managerName = (TextView)itemView.findViewById(R.id.tvManagerName);
            optionText = (TextView)itemView.findViewById(R.id.tvOption);
            optionNameText = (TextView)itemView.findViewById(R.id.tvOptionName);
            subOptionText = (TextView)itemView.findViewById(R.id.tvSubOption);
            timeText = (TextView)itemView.findViewById(R.id.tvTime);
        }

        private void bind(final ItemRecord record)
        {
            // The avatar is loaded only when the record has an item view that is selected.
            // Otherwise the recycled ImageView keeps whatever it showed before.
            if (record.getItemView() != null && record.getItemView().isSelected())
            {
                record.getItemView().loadImage(activity, avatar);
            }

            managerName.setText(record.getItemText());
            // The code is boxed as an Integer key. With no CodeRecord found, the option, target
            // name and sub-option views are cleared.
            CodeRecord codeRecord = detailMap.get(Integer.valueOf(record.getItemType()));
            // The record's count is formatted as seconds in a month-day hour:minute pattern.
            timeText.setText(TimeUtil.formatSeconds(record.getItemCount(), "MM月dd日 HH:mm"));

            if (codeRecord != null)
            {
                optionText.setText(codeRecord.getTitle());
                optionNameText.setText(record.getItemLabel());
                // A new listener is set on each bind, so the click always targets this row's
                // record. Its flag is turned into a hash key with a leading 0.
                optionNameText.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        ActivitySwitcher.switchToFriendDetail(activity,
                                ChatTarget.makeHashKey(0, record.getItemFlag()));
                    }
                });

                subOptionText.setText(codeRecord.getDetail());
                // post to layout
                ((View) optionNameText.getParent()).post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        int rightWidth = ((View) optionNameText.getParent())
                            .getWidth() - optionText.getWidth() - subOptionText.getWidth();
                        optionNameText.setMaxWidth(rightWidth);
                    }
                });
            }
            else
            {
                // Clearing the listener as well as the text stops a recycled row from opening the
                // previous record's target.
                optionText.setText("");
                optionNameText.setText("");
                optionNameText.setOnClickListener(null);
                subOptionText.setText("");
            }
        }
    }

    private HashList<Integer, ItemRecord> data;
    private BaseActivity activity;
    private HashList<Integer, CodeRecord> detailMap;

    public ManagerLogAdapter(HashList<Integer, ItemRecord> data, BaseActivity activity,
                             HashList<Integer, CodeRecord> detailMap)
    {
        this.data = data;
        this.activity = activity;
        this.detailMap = detailMap;
    }

    @Override
    protected View inflateItemView(ViewGroup parent, int type)
    {
        // Inflated with a null root, so layout parameters from the XML root are not applied.
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.item_manager_log,
                null);
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(View itemView, int type)
    {
        return new ManagerLogHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // The base class binds first, then the row's own content is filled in.
        super.onBindViewHolder(holder, position);
        ((ManagerLogHolder) holder).bind(data.getAt(position));
    }

    @Override
    public int getItemCount()
    {
        return data.size();
    }

    /**
     * Call this when the screen goes away. Rows bound or clicked afterwards would pass a null
     * activity.
     */
    public void detach()
    {
        activity = null;
    }
}
