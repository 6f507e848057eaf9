/*
 * Lists conferences from a ConferenceListManager's sorted list in a RecyclerView; each row shows a
 * name, a time and a status line. onBindViewHolder takes the ConfStateInfo at the position, and
 * ConferenceHolder.bind fills the row. The current user's own entry is labelled with the "my"
 * string, and other entries take the title of the RankedItem obtained from the manager.
 * getItemCount and binding both read getSortedConferences(), so the count and the bound rows agree
 * only while that list stays the same.
 */
package com.selnotec.main.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.objects.RankedItem;
import com.selnotec.main.objmgr.list.ConferenceListManager;
import com.selnotec.main.processPM.ObjectInfoMessage;
import com.selnotec.main.viewData.ConfStateInfo;
import com.selnotec.main.viewData.UserViewData;

public class ConferenceAdapter extends ItemClickRecyclerAdapter
{
    /**
     * Used to inflate rows, look up strings and colors, find the logged-in user and queue info
     * requests.
     */
    private BaseActivity activity = null;
    private ConferenceListManager conferences = null;

    public ConferenceAdapter(BaseActivity activity, ConferenceListManager conferences)
    {
        this.activity = activity;
        this.conferences = conferences;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // The base class's binding runs before this row is filled with the conference at the same
        // position.
        super.onBindViewHolder(holder, position);
        ((ConferenceHolder)holder).bind(conferences.getSortedConferences().getAt(position));
    }

    @Override
    public View inflateItemView(ViewGroup parent, int viewType)
    {
        return LayoutInflater.from(activity).inflate(R.layout.item_conference, parent, false);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(View itemView, int viewType)
    {
        return new ConferenceHolder(itemView);
    }

    @Override
    public int getItemCount()
    {
        return conferences.getSortedConferences().size();
    }

    class ConferenceHolder extends RecyclerView.ViewHolder
    {
        TextView nameView, infoView, timeView, statusView;

        ConferenceHolder(View view)
        {
            super(view);
            this.nameView = (TextView)view.findViewById(R.id.tv_name);
            this.infoView = (TextView)view.findViewById(R.id.tv_info);
            this.timeView = (TextView)view.findViewById(R.id.tv_time);
            this.statusView = (TextView)view.findViewById(R.id.tv_status);
        }

        void bind(ConfStateInfo stateInfo)
        {
            if(stateInfo == null) return;
            UserViewData user = activity.getMainApp().getUserViewData();

            // getTextRes() is compared with the logged-in user's index, and a match means the row
            // is the user's own entry. Without a logged-in user, every row takes the manager's
            // title.
            if((user != null) && (stateInfo.getTextRes() == user.getIndex()))
            {
                nameView.setText(activity.getStringRes(R.string.my));
            }
            else
            {
                // The manager's RankedItem for this index supplies the title. Its selected and
                // dirty flags decide whether an info request is still needed.
                RankedItem confInfo = conferences.obtainConferenceInfo(stateInfo.getTextRes());
                String name = confInfo.getTitle();
                // An empty name with no request pending triggers one info request. In that branch
                // the name view is set to the empty name too, so a recycled row drops its old text.
                // An empty name that is already dirty or selected is set, which clears the view.
                if(TextUtils.isEmpty(name) && !confInfo.isSelected() && !confInfo.isDirty())
                {
                    nameView.setText(name);
                    confInfo.markDirty();
                    activity.addTask(ObjectInfoMessage.createWithText(0, confInfo.getKey()));
                }
                else
                {
                    nameView.setText(name);
                }
            }

            // getIconRes() is formatted as the time. Times from this year drop the year, older ones
            // include it.
            String pattern = (TimeUtil.isSameYear(stateInfo.getIconRes()))?"MM-dd HH:mm":"yyyy-MM-dd HH:mm";
            timeView.setText(TimeUtil.formatSeconds(stateInfo.getIconRes(), pattern));
            updateStatus(stateInfo);
        }

        /**
         * Maps the state code and extra code to text and color. Status 1 with extra 1 or 2 gives
         * conf_being in the speaking color. Extra 3 or 4 gives the invited-time text followed by
         * getCount() in mm:ss, in gray. Extra 5 gives conf_no_connect in its own color. Any other
         * extra leaves empty gray text. Status 2 shows the invited time while getCount() is above
         * 0 and conf_no_connect otherwise, and any other status leaves empty gray text.
         */
        private void updateStatus(ConfStateInfo state)
        {
            // Both views are set on every path from these defaults, so a recycled row never keeps
            // the previous row's status text or color.
            String text = "";
            int status = state.getState();
            int type = state.getExtra();
            int color = R.color.text_gray;
            if(status == 1)
            {
                switch (type)
                {
                    case 1:
                    case 2:
                        text = activity.getStringRes(R.string.conf_being);
                        color = R.color.conf_type_speaking;
                        break;
                    case 3:
                    case 4:
                        text = activity.getStringRes(R.string.conf_invited_time) + " " +
                                TimeUtil.formatSeconds(state.getCount(), "mm:ss");
                        break;
                    case 5:
                        text = activity.getStringRes(R.string.conf_no_connect);
                        color = R.color.conf_type_no_connect;
                        break;
                    default:break;
                }
            }
            // This check is not an else branch, but the two status values exclude each other, so
            // at most one block runs.
            if(status == 2)
            {
                if(state.getCount() > 0)
                {
                    text = activity.getStringRes(R.string.conf_invited_time) + " " +
                            TimeUtil.formatSeconds(state.getCount(), "mm:ss");
                }
                else
                {
                    text = activity.getStringRes(R.string.conf_no_connect);
                    color = R.color.conf_type_no_connect;
                }
            }
            statusView.setText(text);
            statusView.setTextColor(activity.getColorRes(color));
        }
    }
}
