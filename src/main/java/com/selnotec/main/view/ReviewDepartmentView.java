/*
 * Lists department names in a ListView through a DepartmentAdapter. addDepartments builds the
 * list, putting each new batch ahead of earlier entries. onCreateView gives the adapter whatever
 * list exists at that moment.
 */
package com.selnotec.main.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.ReviewDepartmentActivity;
import com.selnotec.main.adapter.DepartmentAdapter;

import java.util.ArrayList;

public class ReviewDepartmentView extends BaseView
{
	private ReviewDepartmentActivity reviewDepartmentActivity = null;
    private ArrayList<String> departments = null;
    private ListView listView = null;
    private DepartmentAdapter departmentAdapter = null;

	public ReviewDepartmentView()
	{
		setLayoutRes((R.layout.review_department));
	}
	
	public static ReviewDepartmentView create(final ReviewDepartmentActivity activity)
	{
		ReviewDepartmentView view = new ReviewDepartmentView();
		view.attachActivity(activity);
		return view;
	}

	@Override
	public void attachActivity(BaseActivity activity)
	{
		// Attaching the same activity again does nothing.
		if (reviewDepartmentActivity == activity)
			return;
		
		super.attachActivity(activity);
		reviewDepartmentActivity = (ReviewDepartmentActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = super.onCreateView(inflater, container, savedInstanceState);
        listView = (ListView) rootView.findViewById(R.id.ll_departments);
        // If addDepartments has not been called yet, departments is still null when the adapter is
        // built.
        departmentAdapter = new DepartmentAdapter(reviewDepartmentActivity, getDepartments());
        listView.setAdapter(departmentAdapter);
        setupEmptyState();

		return rootView;
	}
	
    public void addDepartments(String[] departmentArray) {
        // The list is created on first use, even when the incoming array is null or empty.
        if (departments == null) {
            departments = new ArrayList<String>();
        }
        if (departmentArray != null && departmentArray.length > 0) {
            // 按原顺序插入到列表开头
            for (int i = 0; i < departmentArray.length; i++) {
                // Example: an existing [C] plus [A, B] inserts A at 0 and then B at 1, giving [A,
                // B, C].
                departments.add(i, departmentArray[i]);
            }
        }
    }

    private ArrayList<String> getDepartments() {
        return departments;
    }

	private void setupEmptyState()
	{
	}
}
