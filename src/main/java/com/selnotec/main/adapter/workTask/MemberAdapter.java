/*
 * Builds a list of task members from a WorkTaskMemberList and adds two action cells after the
 * members, one labelled "add member" and one labelled "delete member". Each row's MemberViewHolder
 * binds either a member or an action cell. A member's delete icon removes that member through the
 * data source, redraws the adapter and queues a TopicRequest built from the source's calendar on
 * the activity. attachActivity must run before the first getView, because the inflater and the
 * activity start as null. An optional MemberListener is told about each notifyDataSetChanged call
 * and about a confirmed deletion of the whole task.
 */
package com.selnotec.main.adapter.workTask;

import android.annotation.SuppressLint;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.workCalendar.WorkTaskActivity;
import com.selnotec.main.misc.CommonUtils;
import com.selnotec.main.objmgr.workCalendar.WorkTaskMemberList;
import com.selnotec.main.processPM.ObjectInfoMessage;
import com.selnotec.main.processPM.TopicRequest;
import com.selnotec.main.viewData.BaseViewData;
import com.selnotec.main.viewData.MonthViewData;
import com.selnotec.main.widget.newDialog.CommonDialog;

public class MemberAdapter extends BaseAdapter {

    /**
     * Set by attachActivity and used for dialogs, drawables, queued requests and leaving the
     * screen.
     */
    private WorkTaskActivity taskActivity = null;
    private LayoutInflater inflater = null;
    private WorkTaskMemberList dataSource = null;
    /**
     * Optional; every place that calls it checks for null first.
     */
    private MemberListener listener = null;

    public MemberAdapter(WorkTaskMemberList dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * The cast throws ClassCastException for any activity that is not a WorkTaskActivity. Call
     * this before getView, which inflates rows with the inflater set here.
     */
    public void attachActivity(BaseActivity activity) {
        taskActivity = (WorkTaskActivity) activity;
        inflater = activity.getLayoutInflater();
    }

    public void setListener(MemberListener listener) {
        this.listener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        // The listener is told before the adapter's registered observers are.
        if (listener != null)
            listener.onDataChanged();
        super.notifyDataSetChanged();
    }

    // two extra cells at the end: "add member" and "delete member"
    @Override
    public int getCount() {
        return dataSource.getTaskCount()+2;
    }

    @Override
    public Object getItem(int position) {
        return dataSource.getMemberAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MemberViewHolder holder;
        // A recycled row keeps its holder, so bind has to reset every view that an earlier binding
        // changed.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.member_item, null);
            holder = new MemberViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MemberViewHolder) convertView.getTag();
        }
        // Positions below the count are members, the count itself is the add cell and count + 1 is
        // the delete cell; with getTaskCount() of 3, positions 0–2 are members, 3 is add and 4 is
        // delete.
        int total = dataSource.getTaskCount();
        if (position == total)
            holder.bind(null, true);
        else if (position == total+1)
            holder.bind(null, false);
        else
            holder.bind(dataSource.getMemberAt(position), false);
        return convertView;
    }

    /**
     * onDeleteConfirmed comes from the dialog shown when fewer than two entries remain;
     * onDataChanged comes from each notifyDataSetChanged.
     */
    public interface MemberListener {
        void onDeleteConfirmed();
        void onDataChanged();
    }

    public class MemberViewHolder {

        private RelativeLayout itemLayout;
        private ImageView headView;
        private ImageView addDelView;
        private TextView nameView;
        private ImageView deleteView;
        private ImageView finishView;

        MemberViewHolder(View view) {
            itemLayout = (RelativeLayout) view.findViewById(R.id.memberItemRl);
            headView = (ImageView) view.findViewById(R.id.headIv);
            addDelView = (ImageView) view.findViewById(R.id.addAndDelHeadIv);
            nameView = (TextView) view.findViewById(R.id.nameTv);
            deleteView = (ImageView) view.findViewById(R.id.deleteIv);
            finishView = (ImageView) view.findViewById(R.id.finishIv);
            // Each holder has one click listener, and it reads the member from the icon's tag,
            // which bind sets, so it acts on whichever member the recycled row shows now.
            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseViewData viewData = (BaseViewData) deleteView.getTag();
                    String name = viewData.getKey();
                    // A member whose index differs from the source's task id is removed at once; a
                    // member whose index equals it goes through confirmDelete.
                    if (viewData.getIndex() != dataSource.getTaskId())
                        removeMember(name);
                    else
                        confirmDelete(name);
                }
            });
        }

        /**
         * There are three outcomes: a remind id of -1 removes at once; fewer than two entries asks
         * whether to delete the task and reports a yes through the listener without removing;
         * otherwise the user confirms, then the member is removed and switchToLastActivity is
         * called.
         */
        private void confirmDelete(final String name) {
            // task not created on the server yet
            if (dataSource.getCalendar().getRemindId() == -1)
                removeMember(name);
            else if (dataSource.getTaskCount() < 2) {
                new CommonDialog.Builder(taskActivity)
                        .setCancelType(2)
                        .setTitleRes(R.string.delete_this_task_if_this_task_only_you)
                        .setConfirmButtonRes(R.string.delete, new CommonDialog.ButtonClickListener() {
                            @Override
                            public boolean onClick(CommonDialog dialog) {
                                if (listener != null)
                                    listener.onDeleteConfirmed();
                                return true;
                            }
                        })
                        .setBottomTipRes(R.string.cancel)
                        .show();
            } else {
                new CommonDialog.Builder(taskActivity)
                        .setCancelType(2)
                        .setTitleRes(R.string.confirm_exit_the_work)
                        .setConfirmButtonRes(R.string.confirm, new CommonDialog.ButtonClickListener() {
                            @Override
                            public boolean onClick(CommonDialog dialog) {
                                removeMember(name);
                                taskActivity.switchToLastActivity();
                                return true;
                            }
                        })
                        .setBottomTipRes(R.string.cancel)
                        .show();
            }
        }

        /**
         * The member is removed before the request is built, so the TopicRequest reflects the
         * calendar after removal; notifyDataSetChanged also reaches the listener's onDataChanged.
         */
        private void removeMember(String name) {
            dataSource.onMemberDelete(name);
            notifyDataSetChanged();
            TopicRequest topicRequest = TopicRequest.fromTopicItems(dataSource.getCalendar());
            taskActivity.addTask(topicRequest);
        }

        void bind(MonthViewData member, boolean forAdd) {
            itemLayout.setVisibility(View.VISIBLE);
            // A null member means an action cell: only the add/delete icon and the label show, and
            // forAdd picks which one.
            if (member == null) {
                deleteView.setVisibility(View.GONE);
                headView.setVisibility(View.GONE);
                finishView.setVisibility(View.GONE);
                addDelView.setVisibility(View.VISIBLE);
                if (forAdd) {
                    addDelView.setImageDrawable(ContextCompat.getDrawable(taskActivity, R.drawable.add_memeber));
                    nameView.setText(R.string.add_member);
                } else {
                    addDelView.setImageDrawable(ContextCompat.getDrawable(taskActivity, R.drawable.del_member));
                    nameView.setText(R.string.del_member);
                }
                return;
            }
            headView.setVisibility(View.VISIBLE);
            addDelView.setVisibility(View.GONE);
            // The tag and the delete icon are set only while the source reports dirty; otherwise
            // the icon is hidden and any earlier tag stays on it.
            if (dataSource.isDirty()) {
                deleteView.setTag(member);
                deleteView.setVisibility(View.VISIBLE);
            } else
                deleteView.setVisibility(View.GONE);
            // The finish mark follows the source's checked state for this member's index.
            finishView.setVisibility(dataSource.isChecked(member.getIndex())?View.VISIBLE:View.GONE);
            member.loadImage(taskActivity, headView);
            // The label is getDayName for the calendar's selected index, passed through
            // CommonUtils.truncate with a limit of 6.
            nameView.setText(CommonUtils.truncate(member.getDayName(dataSource.getCalendar().getSelectedIndex()), 6));
            // If a member is neither selected nor dirty, it is marked dirty and an
            // ObjectInfoMessage for its key is queued on the activity; the isDirty check keeps
            // later binds from queueing the request again.
            if (!member.isSelected() && !member.isDirty()) {
                member.markDirty();
                taskActivity.addTask(
                        ObjectInfoMessage.createWithTextAndFlag(0,
                                member.getKey(), true));
            }
        }
    }
}
