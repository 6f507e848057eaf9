/*
 * Shows one conference record's details: its start time, total length, the current user's own
 * time, and a grid of participants with online or offline icons. create attaches the activity, and
 * attachActivity then calls inflateView. onCreateView finds the views and registers a data-change
 * listener on the conference list. showConfDetail fills the texts and builds the grid adapter that
 * this listener refreshes, so showConfDetail has to run before change notifications are expected.
 * Participant details are requested lazily as rows are bound.
 */
package com.selnotec.main.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.ConfRecordActivity;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.objects.RankedItem;
import com.selnotec.main.objmgr.list.ConferenceListManager;
import com.selnotec.main.processPM.ObjectInfoMessage;
import com.selnotec.main.widget.ConfirmDialogs;

@SuppressLint("ValidFragment")
public class ConfDetailDialogView extends BaseView {

    private GridView userGrid;
    private TextView startTimeView;
    private TextView totalTimeView;
    private TextView inviteTimeView;

    private UserStatusAdapter userAdapter;
    /**
     * Source of participants: getConferenceInfos gives the Integer-keyed list that showConfDetail
     * and the adapter read.
     */
    private ConferenceListManager confInfo;
    /**
     * Cast of the attached activity. Attaching any other activity type throws ClassCastException.
     */
    private ConfRecordActivity confActivity;

    public static ConfDetailDialogView create(BaseActivity activity,ConferenceListManager conferenceInfo){
        ConfDetailDialogView view = new ConfDetailDialogView(conferenceInfo);
        view.attachActivity(activity);
        return view;
    }

    /**
     * Private, so create is the only way to build the view with its conference list.
     */
    private ConfDetailDialogView(ConferenceListManager conferenceInfo) {
        confInfo = conferenceInfo;
        setLayoutRes(R.layout.dialog_conf_detail);

    }

    @Override
    public void attachActivity(BaseActivity activity){
        this.confActivity = (ConfRecordActivity)activity;
        super.attachActivity(activity);
        inflateView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        userGrid = (GridView) rootView.findViewById(R.id.gv_list);
        startTimeView = (TextView) rootView.findViewById(R.id.tv_start_time);
        totalTimeView = (TextView) rootView.findViewById(R.id.tv_total_time);
        inviteTimeView = (TextView) rootView.findViewById(R.id.tv_invite_time);

        // Registered under the key notify_conf_detail. Any data change refreshes the grid
        // regardless of the clear flag, and item changes are ignored.
        confInfo.setListener("notify_conf_detail",
                new ConfirmDialogs.DataChangeListener() {
            @Override
            public void onDataChanged(boolean clear) {
                userAdapter.notifyDataSetChanged();
            }

                    @Override
                    public void onItemChanged(int opt, int start, String siteID) {

                    }
                });
        return rootView;
    }

    /**
     * startTime is formatted as seconds with the pattern MM-dd HH:mm, and totalTime is formatted
     * as a duration.
     */
    public void showConfDetail(int startTime, int totalTime){
        startTimeView.setText(confActivity.getString(R.string.conf_started_at) + TimeUtil.formatSeconds(startTime, "MM-dd HH:mm"));
        totalTimeView.setText(confActivity.getString(R.string.conf_total_time) + TimeUtil.formatDuration(totalTime));
        // The user's own entry is found by the user's index. Its rank is shown as the user's time,
        // and a missing entry shows 0.
        RankedItem me = confInfo.getConferenceInfos().get(Integer.valueOf(confActivity.getMainApp()
                .getUserViewData().getIndex()));
        inviteTimeView.setText(confActivity.getString(R.string.conf_my_time) + TimeUtil.formatDuration(me != null ? me.getRank() :
                    0));
        // A new adapter is built on every call.
        userAdapter = new UserStatusAdapter(confActivity, confInfo.getConferenceInfos());
        userGrid.setAdapter(userAdapter);
    }

    class UserStatusAdapter extends BaseAdapter {
        private HashList<Integer, RankedItem> users;
        private ConfRecordActivity activity;

        UserStatusAdapter(BaseActivity activity, HashList<Integer, RankedItem> users) {
            this.activity = (ConfRecordActivity) activity;
            this.users = users;
        }

        @Override
        public int getCount() {
            return users.size();
        }

        @Override
        public Object getItem(int position) {
            return users.getAt(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            View view = convertView;
            // Rows are recycled: a new row gets a ViewHolder stored as its tag, and a reused row
            // reads it back.
            if (view == null) {
                view = activity.getLayoutInflater().inflate(R.layout.item_conf_user_status, null);
                viewHolder = new ViewHolder(view);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            viewHolder.bind(users.getAt(position));
            return view;
        }

        private class ViewHolder {
            private ImageView avatarView;
            private ImageView stateView;

            ViewHolder(View view) {
                avatarView = (ImageView) view.findViewById(R.id.obj_iv);
                stateView = (ImageView) view.findViewById(R.id.state_iv);

            }

            void bind(RankedItem item) {
                item.loadImage(confActivity, avatarView);

                // Requests details only for items that are neither selected nor dirty, marking
                // each dirty first so it is queued only once.
                if (!item.isSelected() && !item.isDirty()) {
                    item.markDirty();
                    confActivity.addTask(ObjectInfoMessage
                            .createWithText(0,
                                    item.getKey()));
                }
                // A participant counts as online when the score is 2 or the rank is positive. For
                // example, score 0 with rank 30 is online, and score 1 with rank 0 is offline.
                if (item.getScore() == 2 || item.getRank() > 0) {
                    stateView.setImageResource(R.drawable.rtv_online);
                } else {
                    stateView.setImageResource(R.drawable.rtv_offline);
                }
            }
        }
    }
}
