/*
 * Fills the notice screen at runtime: each string id in knowTextIds becomes a black TextView
 * appended to llRoot, with a top margin of activity_vertical_margin.
 */
package com.selnotec.main.view.reportViolation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.annotation.ViewLayoutId;
import com.selnotec.main.view.BaseView;

@ViewLayoutId(R.layout.act_report_violation_must_know)
public class ReportViolationMustKnowView extends BaseView 
{
	/** 需要显示的内容的数组id
	 */
	private final int[] knowTextIds = 
		{
			R.string.report_know_1,
			R.string.report_know_2,
			R.string.report_know_3,
		};

	public static ReportViolationMustKnowView newInstance(BaseActivity activity)
    {
        ReportViolationMustKnowView view = new ReportViolationMustKnowView();
        view.attachActivity(activity);
        return view;
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		LinearLayout llRoot = (LinearLayout) rootView.findViewById(R.id.llRoot);
		// One LayoutParams object is shared by all items, so they all get full width, wrapped
		// height and the same top margin.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, activity.getResources().getDimensionPixelSize(R.dimen.activity_vertical_margin), 0, 0);
		for(int id : knowTextIds)
		{
			llRoot.addView(createKnowItem(id, lp, llRoot));
		}
		return rootView;
	}
	
	private TextView createKnowItem(int textId, LinearLayout.LayoutParams lp, LinearLayout parent)
	{
		// Each view is created with the parent's context and shows its text from the string
		// resource id.
		TextView textView = new TextView(parent.getContext());
		textView.setText(textId);
		textView.setLayoutParams(lp);
		textView.setTextColor(activity.getColorRes(R.color.text_black));
		return textView;
	}
}
