package com.selnotec.main.view.workCalendar;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.workCalendar.WorkTaskActivity;
import com.selnotec.main.adapter.workTask.MemberAdapter;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.StatisticsHelper;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.misc.UniqueList;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.objmgr.workCalendar.WorkTaskMemberList;
import com.selnotec.main.processPM.CreateGroupProcess;
import com.selnotec.main.processPM.TopicRequest;
import com.selnotec.main.serialization.selectMember.WorkTaskAddMemberItem;
import com.selnotec.main.task.NotifyAdapterTask;
import com.selnotec.main.viewData.MonthViewData;
import com.selnotec.main.viewData.RemindRepeatData;
import com.selnotec.main.viewData.UserViewData;
import com.selnotec.main.widget.AdjustHeightGridView;
import com.selnotec.main.widget.ConfirmDialogs;
import com.selnotec.main.widget.DateTimePicker.DateTimePicker;
import com.selnotec.main.widget.newDialog.CommonDialog;
import com.selnotec.main.widget.throttle.ThrottledClickListener;

import java.util.LinkedList;
import java.util.List;

/**
 * Detail page of a task. The call order is constructor, setActivity, initView, then refresh. The
 * listeners registered in the constructor already use activity and the widgets, so they depend on
 * that order.
 */
class TaskListView implements View.OnClickListener
{
	private WorkTaskActivity        activity = null;
	private WorkTaskView            workTaskView = null;
	private View                    rootView = null;

	private ImageView               stateImage = null;
	private TextView                titleText = null;
	private TextView                contentText = null;
	private RelativeLayout          repeatTypeLayout = null;
	private TextView                repeatTypeText = null;
	private RelativeLayout          startDateLayout = null;
	private TextView                startDateText = null;
	private RelativeLayout          endDateLayout = null;
	private TextView                endDateText = null;
	private TextView                membersSizeText = null;
	private RelativeLayout          remindMembersLayout = null;
	private AdjustHeightGridView    membersGrid = null;
	private TextView                taskHintText = null;
	private RelativeLayout          priorityLayout = null;
	private TextView                priorityText = null;
	private RelativeLayout          addAnnexLayout = null;
	private TextView                addAnnexText = null;
	private RelativeLayout          taskRecordLayout = null;
	private LinearLayout            footBar = null;
	private TextView                discussText = null;
	private TextView                modifyText = null;
	private TextView                creatorText = null;

	private WorkTaskMemberList      memberList = null;
	private MemberAdapter           memberAdapter = null;
	private RemindRepeatData        remindRepeatData = null;

	/*******************************************************************************************
	 Public methods
	 *******************************************************************************************/
	public TaskListView(WorkTaskView workTaskView, RemindRepeatData remindRepeatData)
	{
		this.workTaskView = workTaskView;
		this.remindRepeatData = remindRepeatData;
		this.memberList = this.workTaskView.getMemberManager();
		memberAdapter = new MemberAdapter(memberList);

		// if the member list is changed, we should update the grid
		memberList.setListener("1/", new ConfirmDialogs.DataChangeListener()
		{
			@Override
			public void onDataChanged(boolean scrollToBottom)
			{
				// The adapter refresh is queued on the activity rather than called directly. A
				// change arriving before setActivity would dereference a null activity.
				activity.addTask(new NotifyAdapterTask("WorkTaskMemberListFG",
					memberAdapter));
			}

			@Override
			public void onItemChanged(int index, int count, String obj)
			{

			}
		});
		memberList.setListener(new WorkTaskMemberList.MemberListener()
		{
			@Override
			public void onValueChanged(String creatorName)
			{
				// creatorText stays null until initView, so a creator name arriving earlier is not
				// shown.
				if(creatorText != null)
					creatorText.setText(String.format(activity.getStringRes(R.string.creator_name), creatorName));
			}
		});
	}

	public void setActivity(WorkTaskActivity activity)
	{
		this.activity = activity;
		memberAdapter.attachActivity(this.activity);
	}

	public void initView()
	{
		rootView = View.inflate(activity, R.layout.act_work_task_content_view, null);

		stateImage = rootView.findViewById(R.id.iv_task_state);
		titleText = rootView.findViewById(R.id.tv_task_title);
		contentText = rootView.findViewById(R.id.tv_task_content);
		repeatTypeLayout = rootView.findViewById(R.id.rl_setting_repeat_type);
		repeatTypeText = rootView.findViewById(R.id.tv_setting_repeat_type);
		startDateLayout = rootView.findViewById(R.id.rl_start_date);
		startDateText = rootView.findViewById(R.id.tv_start_date);
		endDateLayout = rootView.findViewById(R.id.rl_end_date);
		endDateText = rootView.findViewById(R.id.tv_end_date);
		membersSizeText = rootView.findViewById(R.id.tv_task_members_size);
		remindMembersLayout = rootView.findViewById(R.id.rl_remind_members);
		membersGrid = rootView.findViewById(R.id.gv_task_members);
		taskHintText = rootView.findViewById(R.id.tv_task_hint);
		priorityLayout = rootView.findViewById(R.id.rl_priority);
		priorityText = rootView.findViewById(R.id.tv_priority);
		addAnnexLayout = rootView.findViewById(R.id.rl_add_annex);
		addAnnexText = rootView.findViewById(R.id.tv_add_annex);
		taskRecordLayout = rootView.findViewById(R.id.rl_task_record);
		footBar = rootView.findViewById(R.id.page_foot_bar);
		discussText = rootView.findViewById(R.id.tv_work_discuss);
		modifyText = rootView.findViewById(R.id.tv_work_modify);
		creatorText = rootView.findViewById(R.id.tvTaskCreator);

		// bind the adapter to the grid
		membersGrid.setAdapter(memberAdapter);
		// A transparent selector, so pressed grid cells show no highlight.
		membersGrid.setSelector(new ColorDrawable(0));
		membersGrid.setFocusable(false);

		bindListeners();
	}

	public void refresh()
	{
		// bind all texts in the view
		bindViews();

		// update the clickable states of widgets
		updateClickable();
	}

	private void updateClickable()
	{
		// Only the current work handler may edit the fields. The record entry is hidden while
		// editing.
		boolean clickable = this.workTaskView.isCurrentWorkHandle();
		titleText.setClickable(clickable);
		contentText.setClickable(clickable);
		repeatTypeLayout.setClickable(clickable);
		startDateLayout.setClickable(clickable);
		endDateLayout.setClickable(clickable);
		priorityLayout.setClickable(clickable);
		taskRecordLayout.setVisibility(this.workTaskView.isEditing() ? View.GONE : View.VISIBLE);
	}

	public void bindViews()
	{
		// show the title and the content
		bindTitle();

		// show the work repeat type
		bindRepeatType();

		// show the start and end date
		bindDates();

		// show the work priority
		bindPriority();

		// bind the annex hinter
		bindAnnex();

		// bind the state icon
		bindStateIcon();

		// bind the members hint
		bindMembersHint();

		// notify to update the grid members
		notifyMembersChanged();
	}

	private void bindTitle()
	{
		titleText.setText(remindRepeatData.getName());
		contentText.setText(remindRepeatData.getLabel());
	}
	private void bindRepeatType()
	{
		repeatTypeText.setText(remindRepeatData.toRepeatText(activity));
	}
	private void bindDates()
	{
		int startTime = remindRepeatData.getStartLimit();
		// A limit of zero or less is unset and shows as empty text.
		startDateText.setText((startTime > 0) ? TimeUtil.formatSeconds(startTime, "yyyy.MM.dd") : "");
		int endTime = remindRepeatData.getEndLimit();
		endDateText.setText((endTime > 0) ? TimeUtil.formatSeconds(endTime, "yyyy.MM.dd") : "");
	}
	private void bindMembersHint()
	{
		MainApp mainApp = activity.getMainApp();
		UserViewData myUserData = mainApp.getUserViewData();
		// Without my own user data the remind entry keeps its previous visibility.
		if(myUserData == null)return;

		// in view mode the remind entry is visible only when another member
		// has not finished the work on this date
		boolean visible = !this.workTaskView.isEditing();
		taskHintText.setText(visible ? R.string.all_member_can_read_this_work : R.string.create_task_hint);
		if(visible)
		{
			// Every id in this list is tested, not just finished ones. Ids with a day value on the
			// work date go into the checked list. Any other id except mine makes the remind entry
			// visible. Example: [me, A, B] with only A done gives checked [A] and a visible entry
			// for B.
			UniqueList<Integer> completed = remindRepeatData.getCompleted();
			UniqueList<Integer> checked = memberList.getCheckedIds();
			// Cleared first so the checked ids describe only the current work date.
			// sendQuickRemind later skips the ids kept here.
			checked.clear();
			int myId = myUserData.getIndex();
			int size = completed.size();
			visible = false;
			for(int i = 0; i < size; ++i)
			{
				Integer userId = completed.get(i);
				if(remindRepeatData.containsDayValue(userId, workTaskView.getWorkDate()))
				{
					checked.add(userId);
				}
				else
				{
					// skip myself
					if(myId != userId)
					{
						visible = true;
					}
				}
			}
		}
		remindMembersLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	public void notifyMembersChanged()
	{
		memberAdapter.notifyDataSetChanged();
	}
	private void bindPriority()
	{
		priorityText.setText(RemindRepeatData.getPriorityText(activity, remindRepeatData.getOrderIndex()));
	}
	public void bindAnnex()
	{
		int itemNums = remindRepeatData.getItemCount();
		boolean enable;
		String hintText;
		if(itemNums > 0)
		{
			hintText = itemNums + activity.getStringRes(R.string.size);
			enable = true;
		}
		else
		{
			hintText = activity.getStringRes(R.string.no_have);
			// With attachments anyone may open the list. With none, only the handler may open the
			// picker.
			enable = this.workTaskView.isCurrentWorkHandle();
		}
		addAnnexText.setText(hintText);
		addAnnexLayout.setClickable(enable);
	}
	private void bindStateIcon()
	{
		boolean showFoot = false;
		if(this.workTaskView.isEditing())
		{
			stateImage.setVisibility(View.INVISIBLE);
		}
		else
		{
			boolean isCompleted = remindRepeatData.containsDayValue(this.workTaskView.getWorkHandleUid(), this.workTaskView.getWorkDate());
			stateImage.setVisibility(View.VISIBLE);
			stateImage.setImageResource(isCompleted ? R.drawable.task_state_done : R.drawable.task_state_doing);
			if(this.workTaskView.isCurrentWorkHandle())
			{
				showFoot = true;
				int memberCount =  remindRepeatData.getCompleted().size();
				// Discussion needs at least two members.
				discussText.setVisibility((memberCount >= 2) ? View.VISIBLE : View.GONE);
				modifyText.setText(isCompleted ? R.string.start_the_work : R.string.finish_the_work);
			}
		}
		footBar.setVisibility(showFoot ? View.VISIBLE : View.GONE);
	}

	public View getView()
	{
		return rootView;
	}
	/*******************************************************************************************
	 Defined methods
	 *******************************************************************************************/
	private void bindListeners()
	{
		membersGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l)
			{
				// enter the member dirty state
				if(workTaskView.isCurrentWorkHandle())
				{
					//show error hint if all the members data are not loaded
					if(workTaskView.getPendingInitCount() > 0)
					{
						activity.showMessageRes(R.string.task_member_is_initing);
						return true;
					}
					if(!memberList.isDirty())
					{
						memberList.setDirty(true);

						// notify to refresh the adapter
						notifyMembersChanged();
					}
				}
				return true;
			}
		});
		membersGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
			{
				// Grid positions 0 to memberNum-1 are members, memberNum is the add cell, and
				// memberNum+1 is the dirty-toggle cell. memberNum is a local copy, so the ++ in
				// the last test only compares against memberNum+1. Example: with 3 members,
				// positions 3 and 4 are the two extra cells.
				int memberNum = memberList.getTaskCount();
				if(i < memberNum)
				{
					// to the member information page
					String key = memberList.getMemberAt(i).getKey();
					int uid = ChatTarget.parseId(key);
					UserViewData userViewData = activity.getMainApp().getUserViewData();
					if(userViewData != null)
					{
						if(userViewData.getIndex() == uid)
						{
							// switch to my information page
							ActivitySwitcher.switchToMyInformation(activity);
						}
						else
						{
							// switch to the friend detail page
							ActivitySwitcher.switchToFriendDetail(activity, key);
						}
					}
				}
				else
				{
					//show error hint if all the members data are not loaded
					if(workTaskView.getPendingInitCount() > 0)
					{
						activity.showMessageRes(R.string.task_member_is_initing);
					}
					else
					{
						// check if the network is disconnected
						int type = activity.getMainApp().getNetworkMonitor().getState();
						if(type == 0)
						{
							activity.showMessageRes(R.string.net_error_please_check);
						}
						else
						{
							// the add item: leave the dirty state and go to add members
							if(i == memberNum)
							{
								// The dirty state is dropped before leaving for the add-member
								// page.
								if(memberList.isDirty())
								{
									memberList.setDirty(false);
								}
								// get the members key list
								int size = memberList.getTaskCount();
								List<String> members = new LinkedList<>();
								for(int k = 0; k < size; ++k)
								{
									MonthViewData monthViewData = memberList.getMemberAt(k);
									members.add(monthViewData.getKey());
								}
								// hand the work data to the remind manager
								activity.getMainApp().getCacheManager().setHeaderData(remindRepeatData);
								// switch to select a member from my organizations
								ActivitySwitcher.switchToSelectMember(activity,
									new WorkTaskAddMemberItem(remindRepeatData.getSelectedIndex(), workTaskView.isEditing(), members));
							}
							else if(i == ++memberNum)
							{
								// reverse the member dirty states
								memberList.setDirty(!memberList.isDirty());
								// notify to refresh the listview
								notifyMembersChanged();
							}
						}
					}
				}
			}
		});
		memberAdapter.setListener(new MemberAdapter.MemberListener()
		{
			@Override
			public void onDataChanged()
			{
				// update the size label
				int size = memberList.getTaskCount();
				membersSizeText.setText(String.format(activity.getStringRes(R.string.n_size), size));
				// update the discuss visibility when size is more two
				discussText.setVisibility((size >= 2) ? View.VISIBLE : View.GONE);
			}

			@Override
			public void onDeleteConfirmed()
			{
				if(workTaskView != null)
				{
					workTaskView.sendWorkOperation(2, false, false);
				}
			}
		});

		titleText.setOnClickListener(this);
		contentText.setOnClickListener(this);
		repeatTypeLayout.setOnClickListener(this);
		startDateLayout.setOnClickListener(this);
		endDateLayout.setOnClickListener(this);
		priorityLayout.setOnClickListener(this);
		addAnnexLayout.setOnClickListener(this);
		taskRecordLayout.setOnClickListener(this);
		discussText.setOnClickListener(this);
		modifyText.setOnClickListener(this);
		// sendQuickRemind runs inside canClick, and its result is returned as the click decision.
		remindMembersLayout.setOnClickListener(new ThrottledClickListener()
		{
			@Override
			public boolean onThrottledClick()
			{
				return sendQuickRemind();
			}
			@Override
			protected void onTooFrequent()
			{
				AppLogger.logInfo("debugTest", "WorkTaskContentView,onFastClick, ");
			}
		});
	}
	@Override
	public void onClick(View view)
	{
		// In view mode every click, discuss included, is refused on dates where the task is not
		// active. In edit mode the date is not checked.
		if(!this.workTaskView.isEditing())
		{
			if(!remindRepeatData.isActiveOn(workTaskView.getWorkDate()))
			{
				activity.showMessageRes(R.string.the_date_is_unfalid_for_the_work);
				return;
			}
		}

		boolean handled = false;
		switch(view.getId())
		{
		case R.id.tv_work_discuss: handleDiscuss(); handled = true; break;
		}
		// Discuss is dispatched before the network test, so it is never blocked by it. Everything
		// below needs a connection (status 0 is taken as disconnected).
		if(handled)return;

		// handle events that need network
		if(activity.getMainApp().getNetworkMonitor().getState() == 0)
		{
			activity.showMessageRes(R.string.net_error_please_check);
			return;
		}

		switch(view.getId())
		{
		case R.id.tv_task_title: workTaskView.setMode(1); break;
		case R.id.tv_task_content: workTaskView.setMode(2); break;
		case R.id.rl_setting_repeat_type: ActivitySwitcher.switchToWorkTaskSelectRepeat(activity); break;
		case R.id.rl_start_date: pickStartDate(); break;
		case R.id.rl_end_date: pickEndDate(); break;
		case R.id.rl_priority: pickPriority(); break;
		case R.id.rl_add_annex: addAnnex(); break;
		case R.id.rl_task_record: ActivitySwitcher.switchToWorkTaskRecord(activity); break;
		case R.id.tv_work_modify: toggleWorkState(); break;
		}
	}

	private void toggleWorkState()
	{
		int instant = workTaskView.getWorkDate();
		TopicRequest topicRequest = TopicRequest.ofIdAndValue(remindRepeatData.getSelectedIndex(), remindRepeatData.getRemindId());
		topicRequest.setStart(instant);
		int memberId = workTaskView.getWorkHandleUid();
		// check whether the work is finished on this date
		boolean isChecked = remindRepeatData.containsDayValue(memberId, instant);
		if(isChecked)
		{
			// report to statistics
			StatisticsHelper.reportCount(10099, 0);

			// remove the member id from the list
			topicRequest.setFlag27(false);
			// With repeat type 0 all of the member's day values are dropped instead of just this
			// date.
			if(remindRepeatData.getRepeatType() == 0)
			{
				remindRepeatData.updateDayValues(memberId, null);
			}
			else
			{
				remindRepeatData.removeDayValue(memberId, instant);
			}
		}
		else
		{
			// report to statistics
			StatisticsHelper.reportCount(10100, 0);
			topicRequest.setFlag27(true);
			remindRepeatData.addDayValue(memberId, instant);
		}
		// Local data is changed before the request is sent. The state icon below is drawn from
		// that local data, not from a reply.
		activity.addTask(topicRequest);

		// synchronize the check state to the member list
		memberList.setChecked(memberId, !isChecked);
		// reflect the completed to the adapter
		notifyMembersChanged();

		// Only the state icon and foot bar are rebound here, not the whole view.
		bindStateIcon();
	}

	private void handleDiscuss()
	{
		int memberNum = memberList.getTaskCount();
		MainApp mainApp = activity.getMainApp();
		// 0 or 1 members gives a hint, 2 opens a direct chat, 3 to 50 requests a discussion group,
		// and more than 50 is refused.
		switch(memberNum)
		{
		case 0: // no member at all
		case 1:  // or only one member
			activity.showMessageRes(R.string.task_only_you);
			break;
		case 2:
			// with only two members, chat with the other one directly
			UserViewData myUserData = mainApp.getUserViewData();
			if(myUserData != null)
			{
				// find who is the friend
				MonthViewData friendData = memberList.getMemberAt(0);
				// If member 0 is me, the other member is at position 1.
				if(myUserData.getIndex() == friendData.getIndex())
				{
					friendData = memberList.getMemberAt(1);
				}
				// switch to the chat with the friend
				ActivitySwitcher.preSwitchToChat(activity, friendData.getKey(), friendData.getLabel());
			}
			else
			{
				activity.showMessageRes(R.string.wait_until_data_loaded);
			}
			break;
		default:
			// if more than two member, should create a temp group
			if(memberNum > 50)
			{
				activity.showMessageRes(R.string.task_member_is_more);
				break;
			}
			// a group for the task is already being created
			if(!workTaskView.tryLockSubmit())
			{
				activity.showMessageRes(R.string.is_creating_disgroup_for_task);
				break;
			}

			// request a discussion group bound to the task
			CreateGroupProcess createGroup = CreateGroupProcess.ofSubCmdWithHashKey(10, null);
			createGroup.setName(remindRepeatData.getGroupTitle(activity));
			createGroup.setTaskId(remindRepeatData.getRemindId());
			createGroup.setAppId(20);
			// put the members to the list
			createGroup.setMemberNum(memberNum);
			// Member uids fill slots 0 to memberNum-1 in the member list's order, after the slot
			// count is set.
			for(int i = 0; i < memberNum; ++i)
			{
				MonthViewData memberViewData = memberList.getMemberAt(i);
				createGroup.setMemberUid(i, memberViewData.getIndex());
			}
			// send to the server
			activity.addTask(createGroup);
			break;
		}
	}
	private boolean sendQuickRemind()
	{
		UniqueList<Integer> completed = remindRepeatData.getCompleted();
		int nums = completed.size();
		// An empty list sends nothing, and false reaches the throttled click listener.
		if(nums < 1)
		{
			// no member to remind
			activity.showMessageRes(R.string.have_no_other_member);
			return false;
		}

		UserViewData userData = activity.getMainApp().getUserViewData();
		if(userData == null)
		{
			activity.showMessageRes(R.string.wait_until_data_loaded);
			return false;
		}
		int myself = userData.getIndex();

		// prepare to notify to member work remind
		TopicRequest topicRequest = TopicRequest.ofCode(remindRepeatData.getRemindId());
		topicRequest.setValue62(remindRepeatData.getSelectedIndex());

		// collect the other members who have not finished
		int count = 0;
		for(int i = 0; i < nums; ++i)
		{
			int memberUid = completed.get(i);
			// Myself and members already checked for the work date get no remind. The checked list
			// is filled by bindMembersHint and toggleWorkState.
			if((memberUid == myself) || memberList.isChecked(memberUid))continue;
			// add the not completed member to remind list
			topicRequest.setMapped(0, count++, memberUid);
		}
		boolean success = (count > 0);
		if(success)
		{
			// send the topic request
			topicRequest.setCountB(0, count);
			activity.addTask(topicRequest);
		}
		else
		{
			// all other members have finished
			activity.showMessageRes(R.string.other_member_all_finished);
		}
		return success;
	}
	private void pickStartDate()
	{
		// switch to the date picker
		new DateTimePicker(activity).setMode(2).
			setTime(remindRepeatData.getStartLimit()).
			setListener(new DateTimePicker.DateSelectListener()
			{
				@Override
				public boolean onDateSelected(int timeStamp)
				{
					// normalize the picked date
					timeStamp = TimeUtil.truncateToDay(timeStamp);
					if(timeStamp == remindRepeatData.getStartLimit())return true;

					// check if the network is disconnected
					int type = activity.getMainApp().getNetworkMonitor().getState();
					if(type == 0)
					{
						activity.showMessageRes(R.string.net_error_please_check);
						return true;
					}

					// A result of 0 is valid, and a negative result is mapped to a message here.
					// Any positive result is shown as a string resource id.
					int result = RemindRepeatData.checkValidity(timeStamp, remindRepeatData.getEndLimit(), remindRepeatData.getRepeatType(), remindRepeatData.getDays());
					if(result < 0)
					{
						// we should set the start date earlier
						result = R.string.start_time_more_than_end_time;
					}
					if(result == 0)
					{
						remindRepeatData.setStartLimit(timeStamp);
						// show the new start date
						bindDates();

						// in create work mode,we only save the local data,but
						// in the view state, we should send remind to the server
						if(!workTaskView.isEditing())
						{
							TopicRequest topicRequest = TopicRequest.fromTopicList(remindRepeatData);
							activity.addTask(topicRequest);
						}
					}
					else
					{
						// show hint for the reason
						activity.showMessageRes(result);
					}
					return true;
				}
			}).show();
	}
	private void pickEndDate()
	{
		// switch to the date picker
		new DateTimePicker(activity).setMode(2).
			setTime(remindRepeatData.getEndLimit()).
			setListener(new DateTimePicker.DateSelectListener()
			{
				@Override
				public boolean onDateSelected(int timeStamp)
				{
					// normalize the picked date
					timeStamp = TimeUtil.getDayEnd(timeStamp);
					if(timeStamp == remindRepeatData.getEndLimit())return true;

					// check if the network is disconnected
					int type = activity.getMainApp().getNetworkMonitor().getState();
					if(type == 0)
					{
						activity.showMessageRes(R.string.net_error_please_check);
						return true;
					}

					// check validity
					int result = RemindRepeatData.checkValidity(remindRepeatData.getStartLimit(), timeStamp, remindRepeatData.getRepeatType(), remindRepeatData.getDays());
					if(result < 0)
					{
						// we should set the end date more later
						result = R.string.end_time_lower_than_start_time;
					}
					if(result == 0)
					{
						remindRepeatData.setEndLimit(timeStamp);
						// show the new end date
						bindDates();

						// in create work mode,we only save the local data,but
						// in the view state, we should send remind to the server
						if(!workTaskView.isEditing())
						{
							TopicRequest topicRequest = TopicRequest.fromTopicList(remindRepeatData);
							activity.addTask(topicRequest);
						}
					}
					else
					{
						// show hint for the reason
						activity.showMessageRes(result);
					}
					return true;
				}
			}).show();
	}
	private void pickPriority()
	{
		// A one-element array carries the current choice into the dialog. Index 0 is normal and 1
		// is important.
		int[] result = new int[]{remindRepeatData.getOrderIndex()};
	
		// create the priorities string
		String[] priorities = new String[]
		{
			activity.getStringRes(R.string.normal),
			activity.getStringRes(R.string.important),
		};
		new CommonDialog.Builder(activity)
			.setCancelType(2)
			.setSingleChoice(result, priorities, 1)
			.setSelectionListener(new CommonDialog.SelectionListener()
			{
				@Override
				public void onSelectionChanged(int[] result)
				{
					if(result == null)return;
					int checked = result[0];
					// if selected item is not changed, nothing to do
					if(remindRepeatData.getOrderIndex() != checked)
					{
						remindRepeatData.setOrderIndex(checked);

						// bind the priority text
						bindPriority();

						// in create work mode,we only save the local data,but
						// in the view state, we should send remind to the server
						if(!workTaskView.isEditing())
						{
							TopicRequest topicRequest = TopicRequest.ofIdAndMode(remindRepeatData.getSelectedIndex(), remindRepeatData.getRemindId());
							// Only the new priority index is sent, not the whole task.
							topicRequest.setIndex(0, checked);
							activity.addTask(topicRequest);
						}
					}
				}
			})
			.show();
	}
	private void addAnnex()
	{
		// Attachments cannot be opened until the upload info is ready.
		if(!workTaskView.isUploadReady())
		{
			activity.showMessageRes(R.string.getting_add_info);
		}
		else
		{
			// show the annex list
			if(remindRepeatData.getItemCount() > 0)
			{
				workTaskView.handleKey(3);
			}
			else
			{
				// switch to the selector
				workTaskView.submitUpload();
			}
		}
	}
}
