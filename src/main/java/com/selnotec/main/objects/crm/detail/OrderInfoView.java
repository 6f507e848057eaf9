/*
 * Shows an order's summary: follow persons, approval state with an audit button, amounts,
 * predicted payback date, remark, payback reminders, products and attachment count. initViews
 * binds the views, sets the click listeners and queues a payback-reminder request. refreshData
 * fills every view from orderData. Choosing a reminder time queues sub-command 65. The message-47
 * listener handles the replies for sub-commands 65 and 66, merges the returned times into the
 * order and rebuilds the reminder list.
 */
package com.selnotec.main.objects.crm.detail;

import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.adapter.crm.PaybackRemindAdapter;
import com.selnotec.main.adapter.crm.ProductDetailAdapter;
import com.selnotec.main.core.CmdListener;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.processPM.TopicRequest;
import com.selnotec.main.processPM.CrmProcessMessage;
import com.selnotec.main.widget.CommonViewRL;
import com.selnotec.main.widget.DateTimePicker.DateTimePicker;

import java.util.ArrayList;
import java.util.List;

public class OrderInfoView extends BaseDetailView
{
	private TextView followPersonView;
	private TextView contractStateView;
	private TextView contractMoneyView;
	private TextView depositView;
	private TextView predictPaybackTimeView;
	private TextView setRemindView;
	private TextView contractDescriptionView;
	private TextView auditView;
	private RecyclerView paybackRemindList;
	private RecyclerView contractList;
	private PaybackRemindAdapter paybackRemindAdapter;
	/**
	 * The adapter holds this same list instance, so refreshRemindList refills it in place instead
	 * of replacing it.
	 */
	private List<Integer> paybackRemindTimes;
	private ProductDetailAdapter productAdapter;
	private CommonViewRL attachTitle;

	public OrderInfoView(BaseActivity activity)
	{
		super(activity);
		layoutId = R.layout.crm_order_detail_item;
	}

	@Override
	protected void initViews()
	{
		paybackRemindTimes = new ArrayList<>();
		followPersonView = (TextView) rootView.findViewById(R.id.tvFollowPerson);
		contractStateView = (TextView) rootView.findViewById(R.id.tvContractState);
		contractMoneyView = (TextView) rootView.findViewById(R.id.tvContractMoney);
		depositView = (TextView) rootView.findViewById(R.id.tvDeposit);
		predictPaybackTimeView = (TextView) rootView.findViewById(R.id.tvPredictPaybackTime);
		setRemindView = (TextView) rootView.findViewById(R.id.tvSetRemind);
		contractDescriptionView = (TextView) rootView.findViewById(R.id.tvContractDescription);
		auditView = (TextView) rootView.findViewById(R.id.tvAudit);
		paybackRemindList = (RecyclerView) rootView.findViewById(R.id.rvPaybackRemind);
		contractList = (RecyclerView) rootView.findViewById(R.id.rvContractList);
		paybackRemindList.setLayoutManager(new LinearLayoutManager(activity));
		paybackRemindAdapter = new PaybackRemindAdapter(paybackRemindTimes, activity);
		paybackRemindList.setAdapter(paybackRemindAdapter);
		attachTitle = (CommonViewRL) rootView.findViewById(R.id.tvAttachTitle);
		// Starts without products; refreshData supplies the order's product list.
		productAdapter = new ProductDetailAdapter(null);
		contractList.setLayoutManager(new LinearLayoutManager(activity));
		contractList.setAdapter(productAdapter);
		setListeners();
		// Queued once per inflation, using the follow id from the main CRM state.
		requestPaybackRemind();
	}

	private void requestPaybackRemind()
	{
		TopicRequest cmd = TopicRequest.ofSubCmd(19);
		cmd.setValue62(activity.getMainApp().getCrmMainState().getFollowId());
		activity.addTask(cmd);
	}

	@Override
	protected void refreshData()
	{
		StringBuilder builder = new StringBuilder();
		// Names are joined with commas, so ["A","B"] gives "A,B"; a null array leaves the field
		// empty.
		String[] followPersons = orderData.getFollowPersonName();
		if (followPersons != null)
		{
			for (int i = 0; i < followPersons.length; i++)
			{
				builder.append(followPersons[i]);
				if (i != followPersons.length - 1)
					builder.append(",");
			}
		}

		followPersonView.setText(builder.toString());
		contractStateView.setText(getStateText());
		contractMoneyView.setText(activity.getString(R.string.s_yuan, orderData.getPredictSaleNum()));
		depositView.setText(activity.getString(R.string.s_yuan, orderData.getDeposit()));
		// The payback time is in seconds and is shown with a year-month-day pattern.
		predictPaybackTimeView.setText(TimeUtil.formatSeconds(orderData.getPredictPaybackTime(), "yyyy年MM月dd日"));
		String remark = orderData.getRemark();
		// An empty or null remark is replaced by the no_have text.
		remark = TextUtils.isEmpty(remark) ? activity.getStringRes(R.string.no_have) : remark;
		contractDescriptionView.setText(remark);
		paybackRemindAdapter.setOrder(orderData);
		refreshRemindList();
		productAdapter.setProducts(orderData.getProductList());
		productAdapter.notifyDataSetChanged();
		// The attachment count is shown as the right-hand text of the attachment title.
		attachTitle.setRightContentText(String.valueOf(orderData.getCommonAttach().getAttachSize()));
	}

	private String getStateText()
	{
		// Besides returning the label, this sets the audit button's visibility. States 0 and 1
		// share the first branch. Any other value, such as 3, takes the final branch and shows the
		// auditor's name.
		if (orderData.getState() == 1
				|| orderData.getState() == 0)
		{
			//订单状态为-未审批，显示审批控件
			auditView.setVisibility(View.VISIBLE);
			return activity.getStringRes(R.string.not_approval);
		}
		else if (orderData.getState() == 2)
		{
			//订单状态为-审批中，隐藏审批控件
			auditView.setVisibility(View.GONE);
			return activity.getStringRes(R.string.checking);
		}
		else
		{
			auditView.setVisibility(View.GONE);
			return activity.getString(R.string.someone_approval, orderData.getAuditName());
		}
	}

	private void setListeners()
	{
		attachTitle.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ActivitySwitcher.switchToCommonAttach(activity, orderData.getCommonAttach(), 1);
			}
		});
		setRemindView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// The picker opens at the predicted payback time, or at the current time when that
				// value is 0.
				int initTime = orderData.getPredictPaybackTime() == 0 ? TimeUtil.getElapsedSeconds() : orderData
						.getPredictPaybackTime();
				// Mode 1 with the current time as the minimum; an earlier choice shows the warning
				// text.
				new DateTimePicker(activity).setMode(1)
						.setMinTime(TimeUtil.getElapsedSeconds(),
								activity.getStringRes(R.string.remind_time_warn_must_bigger_current_time)).setTime(initTime)
						.setListener(new DateTimePicker.DateSelectListener()
						{
							@Override
							public boolean onDateSelected(int timeSec)
							{
								// The request carries the company id, business ID and chosen
								// seconds, and its reply reaches the case 65 branch below.
								CrmProcessMessage cmd = CrmProcessMessage.create(65);
								cmd.setValue1(orderData.getCompanyID());
								cmd.setValue36(orderData.getBusinessID());
								cmd.setValue34(timeSec);
								activity.addTask(cmd);
								return true;
							}
						}).show();
			}
		});
		auditView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Opens approval creation with type 1 and the approval data built from
				// customViewData.
				ActivitySwitcher.switchToCRMCreateApproval(activity, 1, orderData.getBusinessID(), orderData.getBusinessName(), orderData.getApprovalData(customViewData));
			}
		});
	}

	@Override
	void registerHandler()
	{
		activity.registerHandler(47, new CmdListener()
		{
			@Override
			public void onMessage(Message msg)
			{
				CrmProcessMessage cmd = CrmProcessMessage.fromBundle(msg.getData());
				int[] times;
				switch (cmd.getSubCMD())
				{
					case 65:
						if (cmd.isFlag5())
						{
							activity.showMessageRes(R.string.add_success);
							// On success the reply's "remind_time" int array is passed to the
							// order before the list is rebuilt.
							times = (int[]) cmd.getSerializable("remind_time");
							orderData.addRemindTime(times);
							refreshRemindList();
						}
						else
						{
							activity.showMessageRes(R.string.add_failure);
						}
						break;
					// On success, case 66 also passes the returned remind_time array to
					// addRemindTime and rebuilds the list.
					case 66:
						if (cmd.isFlag5())
						{
							activity.showMessageRes(R.string.delete_success);
							times = (int[]) cmd.getSerializable("remind_time");
							orderData.addRemindTime(times);
							refreshRemindList();
						}
						else
						{
							activity.showMessageRes(R.string.delete_fail);
						}
						break;
				}
			}
		});
	}

	private void refreshRemindList()
	{
		// Clears and refills the adapter's list from the order, then redraws it.
		paybackRemindTimes.clear();
		paybackRemindTimes.addAll(orderData.getPaybackRemindTime());
		paybackRemindAdapter.notifyDataSetChanged();
	}
}
