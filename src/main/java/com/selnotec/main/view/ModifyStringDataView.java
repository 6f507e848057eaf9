/*
 * Generic single-field editor whose behaviour comes from a ModifyInfo. setModifyInfo has it
 * register for background messages on the activity, set up the field and supply an optional hint;
 * confirm hands the text to its submit method. The view itself toggles the clear icon, enables
 * menu item 0 and closes the screen when the text equals the old content.
 */
package com.selnotec.main.view;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.ModifyStringDataActivity;
import com.selnotec.main.serialization.modifyStringData.ModifyInfo;

public class ModifyStringDataView extends BaseView
{
	private ModifyStringDataActivity stringDataActivity = null;
	private EditText contentEdit = null;
	private ImageView clearButton = null;
	private ModifyInfo modifyInfo = null;
	private TextView hintText = null;
	
	public ModifyStringDataView()
	{
		setLayoutRes(R.layout.modify_personal_info);
	}
	
	public static ModifyStringDataView create(ModifyStringDataActivity activity)
	{
		ModifyStringDataView view = new ModifyStringDataView();
		view.attachActivity(activity);
		return view;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		contentEdit = (EditText) rootView.findViewById(R.id.et_info);
		clearButton = (ImageView) rootView.findViewById(R.id.iv_del);
		hintText = (TextView) rootView.findViewById(R.id.hintTv);
		bindListeners();
		return rootView;
	}
	
	@Override
	public void onShow()
	{
		contentEdit.setHorizontallyScrolling(true);
		contentEdit.requestFocus();
	}
	
	/**
	 * Must be called after onCreateView, because it uses contentEdit and hintText; the field is
	 * assigned before initEditText, so the text watcher, which reads modifyInfo, finds it set if
	 * that call changes the text.
	 */
	public void setModifyInfo(ModifyInfo modifyInfo)
	{
		this.modifyInfo = modifyInfo;
		// register modify info
		modifyInfo.registerBackgroundMsgHandler(stringDataActivity);
		modifyInfo.initEditText(contentEdit);
		
		int hintTextId = modifyInfo.getHintRes();
		// A hint id of 0 or less leaves the hint view as the layout defines it.
		if (hintTextId > 0)
		{
			hintText.setVisibility(View.VISIBLE);
			hintText.setText(hintTextId);
		}
	}

	private void bindListeners()
	{
		contentEdit.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Keeps the parent from intercepting the drag, so the single-line field can scroll
				// its own text; returning false keeps normal EditText handling.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
		contentEdit.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int beforeLength, int afterLength)
			{
				boolean contentIsEmpty = s.length() <= 0;
				clearButton.setVisibility(contentIsEmpty ?
						View.GONE : View.VISIBLE);
				// Confirm is enabled for empty text only when the ModifyInfo allows confirming
				// with nothing entered.
				stringDataActivity.getMenuHelper().setItemEnabled(0, 
						modifyInfo.isAbleConfirmNone() 
						|| !contentIsEmpty);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int beforeLength, int afterLength)
			{
			}
			
			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});

		clearButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				contentEdit.setText("");
			}
		});
	}
	
	@Override
	public void attachActivity(BaseActivity activity)
	{
		super.attachActivity(activity);
		stringDataActivity = (ModifyStringDataActivity) activity;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case android.R.id.home:
			stringDataActivity.closeActivity();
			break;
		case R.id.item_first:
			// if there is no changing, do nothing and finish current activity
			if (contentEdit.getText().toString().equals(modifyInfo.getOldContent()))
			{
				stringDataActivity.closeActivity();
			}
			else
			{
				// Submission and any reply handling belong to the ModifyInfo, so registerCallbacks
				// below registers nothing.
				modifyInfo.submit(activity, contentEdit.getText().toString());
			}
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	protected void registerCallbacks()
	{
	}
}
