/*
 * Popup list for choosing how a reminder repeats. bind attaches it to a reminder and its detail
 * view, marks the current choice and shows the popup. List rows and stored loop types differ:
 * toRepeatIndex maps a type to a row, and toLoopType maps a tapped row back. The weekly row opens
 * a day picker first; any other row stores its type at once, refreshes the view and dismisses.
 */
package com.selnotec.main.widget.menu;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.adapter.RemindRepeatAdapter;
import com.selnotec.main.view.remind.RemindDetailView;
import com.selnotec.main.viewData.ReminderData;
import com.selnotec.main.widget.DaysDialog;
import com.selnotec.main.widget.OnTextChangedListener;

public class RemindRepeatMenu extends BasePopupMenu {
	private static int layoutId = R.layout.remind_detail_repeat;
	private static String repeatLabels[] = null;
	private RemindDetailView detailView = null;
	private ReminderData remind = null;
	private ListView listView = null;
	private RemindRepeatAdapter adapter = null;
	private DaysDialog repeatDialog = null;

	private static void loadLabels(BaseActivity activity) {
		// Labels are loaded once into a static array shared by all later instances, and their
		// order must match the row numbers in both mapping methods.
		if (repeatLabels != null)
			return;
		repeatLabels = new String[6];
		repeatLabels[0] = activity.getString(R.string.remind_looptype_never);
		repeatLabels[1] = activity.getString(R.string.remind_looptype_per_day);
		repeatLabels[2] = activity.getString(R.string.remind_looptype_per_week);
		repeatLabels[3] = activity.getString(R.string.remind_looptype_per_month);
		repeatLabels[4] = activity.getString(R.string.remind_looptype_last_day_per_month);
		repeatLabels[5] = activity.getString(R.string.remind_looptype_per_year);
	}

	public RemindRepeatMenu(BaseActivity activity) {
		super(activity, layoutId);
		listView = (ListView) contentView.findViewById(R.id.remind_repeat_list);
		loadLabels(activity);
		adapter = new RemindRepeatAdapter(activity, repeatLabels);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
				int loopType = toLoopType(which);
				// Without a bound view and reminder, or for a row outside 0 to 5, a tap only
				// closes the popup.
				if (detailView == null || remind == null || loopType == -1) {
					dismiss();
					return;
				}
				// 循环类型 3 与 10 需要弹出日期选择对话框
				if (loopType == 3 || loopType == 10) {
					repeatDialog = new DaysDialog(activity, remind.getDays(), new OnTextChangedListener() {
						@Override
						public void onTextChanged(String text) {
							remind.setLoopType(10);
							remind.setDays(text);
							detailView.refreshRepeatText();
							dismiss();
						}
					});
					// If the activity is finishing, the picker is not shown and the popup stays
					// open. Otherwise the popup closes only after the picker reports days.
					if (repeatDialog != null && !activity.isFinishing()) {
						repeatDialog.show();
					}
				} else {
					remind.setLoopType(loopType);
					detailView.refreshRepeatText();
					dismiss();
				}
			}
		});
	}

	private int selectedIndex() {
		return calculateWidth(repeatLabels.length);
	}

	public void bind(RemindDetailView view, ReminderData data) {
		detailView = view;
		remind = data;
		if (remind != null){
			adapter.setSelectedPosition(toRepeatIndex(remind.getLoopType()));
		}
		showWithHeight(activity.getBaseView().getView(), selectedIndex());
	}

	/**
	 * Types 3 and 10 share row 2, and an unknown type falls back to row 0. So a type 3 reminder
	 * shows as weekly, and saving through the picker stores 10.
	 */
	private int toRepeatIndex(int loopType) {
		switch (loopType) {
		case 1:
			return 0;
		case 2:
			return 1;
		case 3:
		case 10:
			return 2;
		case 5:
			return 3;
		case 6:
			return 5;
		case 11:
			return 4;
		}
		return 0;
	}

	private int toLoopType(int index) {
		switch (index) {
		case 0:
			return 1;
		case 1:
			return 2;
		case 2:
			return 10;
		case 3:
			return 5;
		case 4:
			return 11;
		case 5:
			return 6;
		}
		return -1;
	}
}
