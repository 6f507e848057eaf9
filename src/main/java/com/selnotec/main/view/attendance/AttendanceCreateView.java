/*
 * Builds and submits the form for creating an attendance rule, showing one AttendanceRuleData held
 * by reference and editing it in place. Screens opened from this view edit data held elsewhere;
 * each time the view resumes, updateViews copies the rule's current state back into the rows,
 * adding or removing address, wifi and work-time rows to match the data. setRuleData must run
 * before the view resumes or a menu item is picked, because both read the rule. Submitting queues
 * a sub-command 17 task, and the handler registered for command 44 matches the reply by attendance
 * id and either closes the screen or shows an error. Department names are fetched on demand:
 * updateDepartmentText queues requests for names not yet cached, and the command 2 handler fills
 * the cache and redraws the text.
 */
package com.selnotec.main.view.attendance;

import android.os.Bundle;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.attendance.AttendanceCreateActivity;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.net.NetWorkStateMgr;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.objects.attendance.AttendanceAddressData;
import com.selnotec.main.objects.attendance.AttendanceRuleData;
import com.selnotec.main.objects.attendance.AttendanceWifiData;
import com.selnotec.main.objects.attendance.WorkTimeData;
import com.selnotec.main.processPM.AttendancePM;
import com.selnotec.main.processPM.ObjectInfoMessage;
import com.selnotec.main.serialization.selectDepartment.SelectAttendanceDepartItem;
import com.selnotec.main.serialization.selectMember.AttendanceAddManagerItem;
import com.selnotec.main.serialization.selectMember.AttendanceAddMemberItem;
import com.selnotec.main.utils.WifiInfoHelper;
import com.selnotec.main.view.BaseView;
import com.selnotec.main.view.factory.ItemViewFactory;
import com.selnotec.main.viewData.BaseViewData;
import com.selnotec.main.widget.CommonViewRL;
import com.selnotec.main.widget.divider.DividerLinearLayout;
import com.selnotec.main.widget.newDialog.CommonDialog;

import java.util.List;

public class AttendanceCreateView extends BaseView implements View.OnClickListener
{
	/**
	 * Same object as the attached activity, cast once in attachActivity so the activity's own
	 * methods can be called without casting each time.
	 */
	private AttendanceCreateActivity createActivity;

	private ItemViewFactory itemViewFactory;

	private CommonViewRL ruleTitleView;
	private CommonViewRL managerView;
	private CommonViewRL partakeMemberView;
	private CommonViewRL partakeDepartmentView;
	private CommonViewRL attendanceDateView;
	private LinearLayout classesContainer;
	private TextView classesTextView;
	private DividerLinearLayout wifiContainer;
	private TextView wifiTextView;
	private DividerLinearLayout addressContainer;
	private TextView addressTextView;
	private CommonViewRL byLateView;
	private CommonViewRL neglectWorkView;
	private CommonViewRL allowedOutingView;
	private CommonViewRL allowedLocalPhotoView;

	private AttendanceRuleData ruleData;
	private int attendanceId;	// 考勤 id

	/**
	 * Source of work-time row ids; it only grows, so an id is never reused within one view, even
	 * after rows are deleted.
	 */
	private int idCounter = 0;

	/**
	 * Work-time rows keyed by the id that addWorkTimeItem writes into each WorkTimeData.
	 */
	private HashList<Integer, AttendanceClassesView> workTimeViews = null;
	/**
	 * Wifi and address rows keyed by the same integer keys as the rule's wifi and address maps, so
	 * rows and data can be matched by key in updateViews.
	 */
	private HashList<Integer, CommonViewRL> wifiViews = null;
	private HashList<Integer, CommonViewRL> addressViews = null;

	/**
	 * Elapsed seconds at the last submit, or 0 when no submit is pending; it blocks repeat submits
	 * for 10 seconds and is reset when a reply arrives.
	 */
	private int lastSubmitTime = 0;

	/**
	 * Choice labels shared by the late and absenteeism dialogs; the chosen index is the stored
	 * minute value.
	 */
	private String[] lateOptions;

	// 缓存部门的描述
	private HashList<String, BaseViewData> viewDataCache;

	private HashList<Integer, Integer> addressIndexMap = null;

	public AttendanceCreateView()
	{
		setLayoutRes(R.layout.act_attendance_create);
	}

	public static AttendanceCreateView create(BaseActivity activity)
	{
		AttendanceCreateView view = new AttendanceCreateView();
		view.attachActivity(activity);
		return view;
	}

	@Override
	public void attachActivity(BaseActivity activity)
	{
		super.attachActivity(activity);

		// The cast throws unless the view is attached to an AttendanceCreateActivity.
		createActivity = (AttendanceCreateActivity) activity;

		itemViewFactory = ItemViewFactory.create(activity);
		workTimeViews = new HashList<>();
		wifiViews = new HashList<>();
		addressViews = new HashList<>();

		// 0 表示关闭，1~120 为分钟数
		lateOptions = new String[121];
		lateOptions[0] = createActivity.getStringRes(R.string.close_remind);
		String timeUnit = createActivity.getStringRes(R.string.voip_remain_time1);
		for(int index = 1;index < lateOptions.length;++index)
			lateOptions[index] = String.valueOf(index) + timeUnit;

		viewDataCache = new HashList<>();

		addressIndexMap = new HashList<>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		ruleTitleView = (CommonViewRL) rootView.findViewById(R.id.cvRuleTitle);
		managerView = (CommonViewRL) rootView.findViewById(R.id.cvManager);
		partakeMemberView = (CommonViewRL) rootView.findViewById(R.id.cvPartakeMember);
		partakeDepartmentView = (CommonViewRL) rootView.findViewById(R.id.cvPartakeDepartment);
		attendanceDateView = (CommonViewRL) rootView.findViewById(R.id.cvAttendanceDate);
		classesContainer = (LinearLayout) rootView.findViewById(R.id.ll_create_classes);
		classesTextView = (TextView) rootView.findViewById(R.id.tv_create_classes);
		wifiContainer = (DividerLinearLayout) rootView.findViewById(R.id.dl_create_wifi);
		wifiTextView = (TextView) rootView.findViewById(R.id.tv_create_wifi);
		addressContainer = (DividerLinearLayout) rootView.findViewById(R.id.dl_create_address);
		addressTextView = (TextView) rootView.findViewById(R.id.tv_create_address);
		byLateView = (CommonViewRL) rootView.findViewById(R.id.cvByLate);
		neglectWorkView = (CommonViewRL) rootView.findViewById(R.id.cvNeglectWork);
		allowedOutingView = (CommonViewRL) rootView.findViewById(R.id.cvAllowedOutingAttendance);
		allowedLocalPhotoView = (CommonViewRL) rootView.findViewById(R.id.cvAllowedLocalPhoto);

		ruleTitleView.setOnClickListener(this);
		managerView.setOnClickListener(this);
		partakeMemberView.setOnClickListener(this);
		partakeDepartmentView.setOnClickListener(this);
		attendanceDateView.setOnClickListener(this);
		classesTextView.setOnClickListener(this);
		wifiTextView.setOnClickListener(this);
		addressTextView.setOnClickListener(this);
		byLateView.setOnClickListener(this);
		neglectWorkView.setOnClickListener(this);
		allowedLocalPhotoView.setOnClickListener(this);
		allowedOutingView.setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onResumeView()
	{
		super.onResumeView();
		// Runs on every resume so changes made on the member, date, address or wifi screens appear
		// when the user returns.
		updateViews();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		switch(id)
		{
			case android.R.id.home:
				createActivity.onBackClicked();
				break;
			case R.id.item_first:
				// Checks run in order and only the first failing one is reported: network, title,
				// at least one manager, at least one member or department, at least one work time.
				if(createActivity.getMainApp().getNetworkMonitor().getState() == 0)
				{
					createActivity.showMessage(createActivity.getStringRes(R.string.net_error_please_retry_later));
				}
				else if(TextUtils.isEmpty(ruleData.getRuleTitle()))
					createActivity.showMessageRes(R.string.attendance_title_not_null);
				else if(ruleData.getManagerSize() < 1)
					createActivity.showMessageRes(R.string.attendance_manager_not_null);
				else if(ruleData.getMemberList().isEmpty() && ruleData.getDepartmentList().isEmpty())
					createActivity.showMessageRes(R.string.attendance_member_not_null);
				else if(ruleData.getWorkTimeList().isEmpty())
					createActivity.showMessageRes(R.string.attendance_time_not_null);
				else if(lastSubmitTime == 0 || TimeUtil.getElapsedSeconds() - lastSubmitTime > 10)
				{
					lastSubmitTime = TimeUtil.getElapsedSeconds();
					AttendancePM pm = AttendancePM.forSubCmd(17);
					pm.setRuleData(ruleData);
					// The attendance id goes out with the request so the reply handler can tell
					// this view's reply from others.
					pm.setCmd15(attendanceId);
					createActivity.addTask(pm);
				}
				break;
		}
		return true;
	}

	private void updateViews()
	{
		if(ruleData == null)
		{
			AppLogger.logError("attendance~", "mAttendanceRuleDate is null");
			return;
		}
		// 考勤名称
		ruleTitleView.setRightContentText(ruleData.getRuleTitle());

		// 管理者
		int managerSize = ruleData.getManagerSize();
		// A null right text is passed when there are no managers.
		managerView.setRightContentText(managerSize > 0 ? String.format(createActivity.getStringRes(R.string.n_person), managerSize) : null);

		// 参与成员总数
		int memberSize = ruleData.getMemberList().size();
		partakeMemberView.setRightContentText(!ruleData.getMemberList().isEmpty() ? String.format(createActivity.getStringRes(R.string.n_person), memberSize) : null);

		// 参与部门
		updateDepartmentText();

		// 考勤日期
		if(ruleData.getDateMap().size() > 0)
		{
			StringBuilder dateText = new StringBuilder(createActivity.getStringRes(R.string.per_week_prefix));
			boolean isFirstDate = true;
			// Day names follow the date map's key iteration order and are joined with a full-width
			// comma after the per-week prefix.
			for(int key : ruleData.getDateMap().keySet())
			{
				if(isFirstDate)
					isFirstDate = false;
				else
					dateText.append("，");
				dateText.append(ruleData.getDateMap().get(key));
			}
			attendanceDateView.setRightContentText(dateText.toString());
		}
		else
			attendanceDateView.setRightContentText(R.string.attendance_data_hint);


		// 考勤位置
		if(addressViews.size() > ruleData.getAddressDataMap().size())	// 如果文本框数量大于数据数量，表示删除数据(address)
		{
			for(int key : addressViews.keys())
			{
				if(!ruleData.getAddressDataMap().containsKey(key)) 		// 移除删除的文本框
				{
					addressContainer.removeView(addressViews.get(key));
					addressViews.remove(key);
				}
			}
		}
		else
		{
			for(int addressIndex : ruleData.getAddressDataMap().keySet())
			{
				AttendanceAddressData item = ruleData.getAddressDataMap().get(addressIndex);
				if(addressViews.containsKey(addressIndex))
				{
					CommonViewRL addressView = addressViews.get(addressIndex);
					if(item.getAddressData() != null)
					{
						addressView.setSubTitleText(item.getAddressData().getDetailAddress());
					}
					addressView.setRightContentText(String.format(createActivity.getStringRes(R.string.n_meter), item.getAddressRank()));
					addressView.setTitleText(item.getAddressName());
				}
				else
				{
					// The entry's index is set to its map key before the row is built, so the
					// entry's index always matches the key used for the row and the click tag.
					item.setIndex(addressIndex);
					String address = "";
					if(item.getAddressData() != null)
						address = item.getAddressData().getDetailAddress();
					// The row tag is a type-3 hash key of the map key; the default branch of
					// onClick parses it back to find this entry.
					CommonViewRL view = itemViewFactory.addCommonView(ChatTarget.makeHashKey(3, addressIndex), addressContainer, item.getAddressName(), address, String.format(createActivity.getStringRes(R.string.n_meter), item.getAddressRank()), this);
					addressViews.putLast(addressIndex, view);
				}
			}
		}

		// 考勤wifi
		if(wifiViews.size() > ruleData.getWifiDataMap().size())
		{
			for(int key : wifiViews.keys())
			{
				if(!ruleData.getWifiDataMap().containsKey(key))
				{
					wifiContainer.removeView(wifiViews.get(key));
					wifiViews.remove(key);
				}
			}
		}
		else
		{
			for(int wifiIndex : ruleData.getWifiDataMap().keySet())
			{
				AttendanceWifiData.AttendanceWifiChildData item = ruleData.getWifiDataMap().get(wifiIndex);
				if(wifiViews.containsKey(wifiIndex))
				{
					CommonViewRL wifiView = wifiViews.get(wifiIndex);
					wifiView.setTitleText(item.getWifiName());
					wifiView.setSubTitleText(item.getWifiMacAddress());
				}
				else
				{
					item.setIndex(wifiIndex);
					CommonViewRL view = itemViewFactory.addCommonView(ChatTarget.makeHashKey(2, wifiIndex), wifiContainer, item.getWifiName(), item.getWifiMacAddress(), "", this);
					wifiViews.putLast(wifiIndex, view);
				}
			}

		}

		List<WorkTimeData> timeList = ruleData.getWorkTimeList();
		// An empty work-time list gets one blank entry, so the form always shows at least one
		// work-time row.
		if(timeList.isEmpty())
		{
			WorkTimeData item = new WorkTimeData();
			timeList.add(item);
		}
		// Only entries whose id has no row get one; addWorkTimeItem then gives each such entry a
		// fresh id from nextId.
		if(timeList.size() > workTimeViews.size())
		{
			for(WorkTimeData item : timeList)
			{
				if(!workTimeViews.containsKey(item.getId()))
					addWorkTimeItem(item);
			}

			updateDeleteVisibility();
		}

		// When late or absenteeism is not allowed, 0 is passed so the row shows the closed label
		// and the stored minutes are left unchanged.
		updateLateTime(ruleData.getIsALlowLate() ? ruleData.getLateTime() : 0);
		updateAbsenteeismTime(ruleData.getIsAllowAbsenteeism() ? ruleData.getAbsenteeismTime() : 0);

		allowedOutingView.setIsChecked(ruleData.isAllowOuting());
		allowedLocalPhotoView.setIsChecked(ruleData.isAllowImage());
	}

	private int nextId()
	{
		// Pre-increment, so the first id handed out is 1.
		++idCounter;
		return idCounter;
	}

	@Override
	public void onClick(View view)
	{
		AppLogger.logFatal("debugTest", "XYZ AttendanceCreateView(onClick) : ");
		switch(view.getId())
		{
			case R.id.cvPartakeMember://参与成员
				// Member and manager selection need the network; nothing happens when it is not
				// ready.
				if(!createActivity.isNetworkReady())
					break;
				// With no members yet, the picker opens directly; otherwise the existing member
				// list opens.
				if(ruleData.getMemberList().isEmpty())
				{
					ActivitySwitcher.switchToSelectMember(createActivity, new AttendanceAddMemberItem(attendanceId, ruleData.getRuleId(), null));
				}
				else
				{
					ActivitySwitcher.switchToAttendanceAddMember(createActivity, attendanceId);
				}
				break;
			case R.id.cvAttendanceDate:// 考勤日期
				ActivitySwitcher.switchToAttendanceDate(createActivity);
				break;
			case R.id.cvManager://管理者
				if(!createActivity.isNetworkReady())
					break;
				if(ruleData.getManagerSize() == 0)
				{
					ActivitySwitcher.switchToSelectMember(createActivity, new AttendanceAddManagerItem(attendanceId, null));
				}
				else
				{
					ActivitySwitcher.switchToAttendanceManagerList(createActivity, attendanceId);
				}
				break;
			case R.id.cvPartakeDepartment:
				SelectAttendanceDepartItem departItem = new SelectAttendanceDepartItem(attendanceId, ruleData.getDepartmentList());
				departItem.setRuleId(ruleData.getRuleId());
				ActivitySwitcher.switchToSelectDepartment(createActivity, departItem);
				break;
			case R.id.cvAllowedLocalPhoto://是否允许本地相册
				ruleData.setAllowImage(allowedLocalPhotoView.toggleChecked());
				break;
			case R.id.cvAllowedOutingAttendance:
				ruleData.setAllowOuting(allowedOutingView.toggleChecked());
				break;
			case R.id.cvRuleTitle://考勤规则名称的弹窗
				new CommonDialog.Builder(createActivity)
						.setCancelType(2)
						.setTitleRes(R.string.attendance_rule_name)
						.setInputHintRes(R.string.attendance_rule_name_hint)
						.setInputHint(R.string.attendance_rule_name_hint, ruleData.getRuleTitle(), new InputFilter[]{new InputFilter.LengthFilter(15)}, null)
						.setConfirmButtonRes(R.string.confirm, new CommonDialog.ButtonClickListener()
						{
							@Override
							public boolean onClick(CommonDialog dialog)
							{
								String ruleText = dialog.getInputText();
								if(TextUtils.isEmpty(ruleText))
								{
									createActivity.showMessageRes(R.string.empty_input);
									// Returning false leaves the title unchanged.
									return false;
								}
								if(ruleText.length() > 15)
								{
									createActivity.showMessageRes(R.string.attendance_rule_name_tip);
									return false;
								}
								((CommonViewRL) view).setRightContentText(ruleText);
								ruleData.setRuleName(ruleText);
								return true;
							}
						}).setBottomTipRes(R.string.cancel).show();
				break;
			case R.id.cvByLate://设置迟到多少时间
				new CommonDialog.Builder(createActivity).setCancelType(2)
						.setSingleChoice(new int[]{ruleData.getIsALlowLate() ? ruleData.getLateTime() : 0},
								lateOptions, 0)
						.setSelectionListener(new CommonDialog.SelectionListener()
						{
							@Override
							public void onSelectionChanged(int[] selections)
							{
								int number = selections[0];
								// Late must stay below absenteeism when both are on: with
								// absenteeism at 30, picking 45 or 30 is rejected and nothing
								// changes, while picking 0 turns late off.
								if(ruleData.getIsAllowAbsenteeism() && number != 0)
								{
									if(number >= ruleData.getAbsenteeismTime())
									{
										createActivity.showMessageRes(R.string.flexible_late_smaller_absenteeism);
										return;
									}
								}
								updateLateTime(number);
							}
						}).show();
				break;
			case R.id.cvNeglectWork:
				new CommonDialog.Builder(createActivity).setCancelType(2)
						.setSingleChoice(new int[]{ruleData.getIsAllowAbsenteeism() ? ruleData.getAbsenteeismTime() : 0},
								lateOptions, 0)
						.setSelectionListener(new CommonDialog.SelectionListener()
						{
							@Override
							public void onSelectionChanged(int[] selections)
							{
								int number = selections[0];
								// Mirror of the late check: absenteeism must be above late, so
								// with late at 10, picking 10 is rejected and 15 is accepted.
								if(ruleData.getIsALlowLate() && number != 0)
								{
									if(number <= ruleData.getLateTime())
									{
										createActivity.showMessageRes(R.string.flexible_absenteeism_bigger_late);
										return;
									}
								}
								updateAbsenteeismTime(number);
							}
						}).show();
				break;
			case R.id.tv_create_classes:
				// A new work time goes into the rule's list and gets its row right away, without
				// waiting for updateViews.
				WorkTimeData item = new WorkTimeData();
				ruleData.getWorkTimeList().add(item);
				addWorkTimeItem(item);
				break;
			case R.id.tv_create_address:
				AttendanceAddressData attendanceAddressData = new AttendanceAddressData();
				// The new entry's index starts at the current count of entries and moves past any
				// key already in use, so it never replaces an existing entry.
				int newIndex = ruleData.getAddressDataMap().size();
				while(ruleData.getAddressDataMap().containsKey(newIndex))
					++newIndex;
				attendanceAddressData.setIndex(newIndex);
				// The address editor works on the entry cached in the attendance manager; the
				// entry is not put into the rule's address map here.
				createActivity.getMainApp().getAttendanceMgr().cacheAddressData(attendanceAddressData);
				ActivitySwitcher.switchToAttendanceCreateAddress(createActivity, 0);
				break;
			case R.id.tv_create_wifi:
				// The create-wifi screen opens only when detectNetworkType returns 0; any other
				// value opens the system wifi settings.
				if(NetWorkStateMgr.detectNetworkType(createActivity) == 0)
					ActivitySwitcher.switchToAttendanceCreateWifi(createActivity, 0);
				else
					WifiInfoHelper.openWifiSettings(createActivity);
				break;
			default:
				// Any click not matched above is taken to come from a wifi or address row built in
				// updateViews, whose tag holds a type-and-index hash key.
				String hash = (String) view.getTag();
				int[] tmp = ChatTarget.parseHashKey(hash);
				AppLogger.logFatal("debugTest", "XYZ AttendanceCreateView(onClick) : tmp = " + tmp[0] + tmp[1]);
				switch(tmp[0])
				{
					case 3:
						AttendanceAddressData childData = ruleData.getAddressDataMap().get(tmp[1]);
						// A copy is cached, so edits in the address screen do not touch the live
						// entry; the screen is opened with 1 here, where the add path uses 0.
						createActivity.getMainApp().getAttendanceMgr().cacheAddressData(childData.copy());
						ActivitySwitcher.switchToAttendanceCreateAddress(createActivity, 1);
						break;
					case 2:
						AttendanceWifiData.AttendanceWifiChildData childData1 = ruleData.getWifiDataMap().get(tmp[1]);
						// Same as for addresses: a copy of the wifi entry is cached and the wifi
						// screen is opened with 1.
						createActivity.getMainApp().getAttendanceMgr().cacheWifiData(childData1.copy());
						ActivitySwitcher.switchToAttendanceAddWifi(createActivity, 1);
						break;
				}
				break;
		}
	}


	/**
	 * 0 turns late off and keeps the old minutes; 1 to 120 turns it on and stores the minutes.
	 * Values outside 0 to 120 would index past lateOptions.
	 */
	private void updateLateTime(int lateTime)
	{
		String lateMsg;
		ruleData.setIsALlowLate(lateTime != 0);
		if(ruleData.getIsALlowLate())
		{
			ruleData.setLateTime(lateTime);
			lateMsg = String.format(createActivity.getStringRes(R.string.attendance_late_hint), lateOptions[lateTime]);
		}
		else
			lateMsg = lateOptions[0];
		byLateView.setRightContentText(lateMsg);
	}

	/**
	 * Same rules as updateLateTime, applied to the absenteeism flag, minutes and row.
	 */
	private void updateAbsenteeismTime(int absenteeismTime)
	{
		String absenteeismMsg;
		ruleData.setIsAllowAbsenteeism(absenteeismTime != 0);
		if(ruleData.getIsAllowAbsenteeism())
		{
			ruleData.setAbsenteeismTime(absenteeismTime);
			absenteeismMsg = String.format(createActivity.getStringRes(R.string.attendance_absenteeism_hint), lateOptions[absenteeismTime]);
		}
		else
			absenteeismMsg = lateOptions[0];
		neglectWorkView.setRightContentText(absenteeismMsg);
	}

	private void addWorkTimeItem(WorkTimeData workTime)
	{
		//添加Item
		int id = nextId();
		workTime.setId(id);
		AttendanceClassesView view = itemViewFactory.addAttendanceView(classesContainer, workTime, new AttendanceClassesView.DeleteListener()
		{
			@Override
			public void onDelete()
			{
				AttendanceClassesView deleteView = workTimeViews.get(id);
				classesContainer.removeView(deleteView);
				workTimeViews.remove(id);

				ruleData.getWorkTimeList().remove(workTime);

				// After a delete the last remaining row loses its delete button, so the list
				// cannot be emptied through the rows.
				updateDeleteVisibility();
			}
		});
		workTimeViews.putLast(id, view);
	}

	private void updateDeleteVisibility()
	{
		// One row hides its delete button; two or more rows all show it. With no rows the loop
		// does nothing.
		if(workTimeViews.size() == 1)
			workTimeViews.getFirstValue().setDeleteVisibility(false);
		else
		{
			for(AttendanceClassesView value : workTimeViews.values())
				value.setDeleteVisibility(true);
		}
	}

	/**
	 * Returns the cached entry for the key, creating and caching an empty one on first use, so
	 * every department key has one entry for the whole view's life.
	 */
	private BaseViewData getOrCreateViewData(String key)
	{
		BaseViewData viewData = viewDataCache.get(key);
		if(viewData == null)
		{
			viewData = new BaseViewData(key);
			viewDataCache.putLast(key, viewData);
		}
		return viewData;
	}

	@Override
	protected void registerCallbacks()
	{
		registerHandler(44, new CmdRouter.CmdListener()
		{
			@Override
			public void onMessage(Message msg)
			{
				AttendancePM mResponse = AttendancePM.fromBundle(msg.getData());

				if(mResponse.getSubCMD() == 17)
				{
					// Cleared before the id check, so any sub-command 17 reply ends the submit
					// throttle.
					lastSubmitTime = 0;
					int resultCode = mResponse.getCmd20();
					int requestAttendanceId = mResponse.getCmd15();
					if(attendanceId != requestAttendanceId)
					{
						return;
					}
					// On success the server text, if any, is shown and the screen closes; on
					// failure the server text is shown, or a default save-failed message when it
					// is empty.
					if(resultCode == 0)//成功
					{
						String result = mResponse.getCmd36Text();
						if(!TextUtils.isEmpty(result))
							createActivity.showMessage(result);
						createActivity.onBackClicked();
					}
					else
					{
						String errorMsg = mResponse.getCmd36Text();
						if(TextUtils.isEmpty(errorMsg))
							errorMsg = createActivity.getStringRes(R.string.save_failed_please_try_again);
						createActivity.showMessage(errorMsg);
					}
				}
			}
		});

		registerHandler(2, new CmdRouter.CmdListener()
		{
			@Override
			public void onMessage(Message msg)
			{
				ObjectInfoMessage objectInfoMessage = ObjectInfoMessage.fromBundle(msg.getData());
				// Only entries already in the cache are updated, so replies for keys this view
				// never requested are ignored. Label and other fields are copied only for object
				// type 3; every matched entry is marked selected either way.
				if(objectInfoMessage.getSubCMD() == 3)
				{
					boolean hasUpdate = false;
					int size = objectInfoMessage.getLevel();
					for(int index = 0;index < size;++index)
					{
						String hashKey = objectInfoMessage.getText(index);
						BaseViewData viewData = viewDataCache.get(hashKey);
						if(viewData != null)
						{
							int objectType = objectInfoMessage.getWidth(index);
							if(objectType != 0)
							{
								if(objectType == 3)
								{
									viewData.setLabel(objectInfoMessage.getTitle(index));
									viewData.setSubtitle(objectInfoMessage.getUrl(index));
									viewData.setTitle(objectInfoMessage.getImageUrl(index));
									viewData.setMemo(objectInfoMessage.getIconUrl(index));
								}
							}
							viewData.setSelected(true);
							hasUpdate = true;
						}
					}
					if(size > 0)
					{
						if(hasUpdate)
						{
							// The text is rebuilt only when at least one cached entry changed.
							updateDepartmentText();
						}
					}
				}
			}
		});
	}

	private void updateDepartmentText()
	{
		// Called from updateViews and the command 2 handler, and returns early while no rule is
		// set.
		if(ruleData == null) return;
		StringBuilder tmpBuilder = new StringBuilder();
		boolean first = true;
		for(int id : ruleData.getDepartmentList())
		{
			String tmp;
			BaseViewData viewData = getOrCreateViewData(ChatTarget.makeHashKey(3, id));
			// A department is shown when its entry has a label, is marked selected by a reply, or
			// is already dirty from an earlier request; otherwise it is marked dirty and a name
			// request is queued, so each key is requested once.
			if(!TextUtils.isEmpty(viewData.getLabel()) || viewData.isDirty() || viewData.isSelected())
			{
				if(first)
					first = false;
				else
					tmpBuilder.append(",");
				tmp = viewData.getLabel();
				tmpBuilder.append(tmp);
			}
			else
			{
				viewData.markDirty();
				createActivity.addTask(ObjectInfoMessage.createWithText(0, viewData.getKey()));
			}
		}
		partakeDepartmentView.setRightContentText(tmpBuilder.toString());
	}

	public void setRuleData(int attendanceId, AttendanceRuleData ruleData)
	{
		this.attendanceId = attendanceId;
		this.ruleData = ruleData;
		// The same rule object is also cached in the attendance manager, so other screens can
		// reach it.
		createActivity.getMainApp().getAttendanceMgr().cacheRuleData(this.ruleData);
	}

	@Override
	public boolean handleKey(int token)
	{
		// Reports whether a token matches this view's attendance id.
		return attendanceId == token;
	}
}
