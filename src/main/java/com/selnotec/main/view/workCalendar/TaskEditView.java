/*
 * Edits one text field of a shared RemindRepeatData: the name in title mode or the label
 * otherwise. Callers must call setActivity, then initView, then setTitleMode, before fillContent,
 * submit or hideInput, because these use the activity and the inflated EditText. fillContent loads
 * the stored text with a length cap and hint chosen by the mode. submit writes the text back
 * through applyText, which also sets workTaskView to mode 0. When workTaskView is not editing,
 * submit also queues a TopicRequest on the activity, but only if the text changed; for repeating
 * works it may first ask which rewrite mode to use.
 */
package com.selnotec.main.view.workCalendar;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.workCalendar.WorkTaskActivity;
import com.selnotec.main.misc.InputFilters;
import com.selnotec.main.processPM.TopicRequest;
import com.selnotec.main.viewData.RemindRepeatData;
import com.selnotec.main.widget.newDialog.CommonDialog;

class TaskEditView
{
	private WorkTaskActivity activity = null;
	private WorkTaskView     workTaskView = null;
	private View             rootView = null;
	private EditText         titleEdit = null;

	/**
	 * Chooses the field: true edits the name (100-character cap), false edits the label
	 * (2000-character cap). It must stay the same from fillContent to submit, because applyText
	 * and save read it again.
	 */
	private boolean          isTitleMode = false;
	private RemindRepeatData remindRepeatData = null;
	private InputFilter[]    titleFilters = null;
	private InputFilter[]    contentFilters = null;
	/**
	 * Set just before setText so that the afterTextChanged fired by that call moves the cursor to
	 * the end once. It is cleared there, so the user's later typing leaves the cursor alone.
	 */
	private boolean          pendingCursorMove = false;

	/*******************************************************************************************
	 Public methods
	 *******************************************************************************************/
	public TaskEditView(WorkTaskView workTaskView, RemindRepeatData remindRepeatData)
	{
		this.workTaskView = workTaskView;
		this.remindRepeatData = remindRepeatData;
	}

	public void setActivity(WorkTaskActivity activity)
	{
		this.activity = activity;
	}

	public void setTitleMode(boolean title)
	{
		isTitleMode = title;
	}
	public void hideInput()
	{
		activity.closeSoftInput(titleEdit);
	}

	public void initView()
	{
		rootView = View.inflate(activity, R.layout.act_work_task_edit_title_or_content_view, null);
		titleEdit = rootView.findViewById(R.id.et_task_title);
		titleEdit.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{
				if(pendingCursorMove)
				{
					pendingCursorMove = false;
					// For example, a loaded name "Report" has length 6, so the cursor is placed at
					// 6.
					titleEdit.setSelection(s.length());
				}
			}
		});
		titleEdit.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			// Returning true consumes the action. In content mode, or for actions that carry no
			// key event, false lets the default handling go on.
			@Override
			public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent)
			{
				// the title is a single line, so swallow the enter key
				return isTitleMode && (keyEvent != null) && (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER);
			}
		});
	}

	/**
	 * Each mode's filter array is built on first use and cached, so repeated fillContent calls
	 * reuse it.
	 */
	private InputFilter[] getFilters()
	{
		if(isTitleMode)
		{
			if(titleFilters == null)
			{
				titleFilters = InputFilters.maxLengthFilter(100);
			}
			return titleFilters;
		}
		else
		{
			if(contentFilters == null)
			{
				contentFilters = InputFilters.maxLengthFilter(2000);
			}
			return contentFilters;
		}
	}
	public void fillContent()
	{
		String text;
		String hint;
		if(isTitleMode)
		{
			text = remindRepeatData.getName();
			hint = activity.getStringRes(R.string.what_are_you_to_do);
		}
		else
		{
			text = remindRepeatData.getLabel();
			hint = activity.getStringRes(R.string.task_description);
		}
		// The filters are set before setText, so the loaded text is also held to the current
		// mode's cap.
		titleEdit.setFilters(getFilters());
		titleEdit.setHint(hint);
		pendingCursorMove = true;
		titleEdit.setText(text);
		activity.showSoftInput(titleEdit);
	}
	public void submit()
	{
		if(workTaskView.isEditing())
		{
			// While editing, the text only reaches the local data and no request is queued.
			applyText(titleEdit.getText().toString());
		}
		else
		{
			// With repeat type 0, the text is saved at once with rewrite mode 2 and no day
			// removals, and no dialog is shown.
			if(remindRepeatData.getRepeatType() == 0)
			{
				save(titleEdit.getText().toString(), 2, false, false);
			}
			else
			{
				// whether the work is still valid up to the day before the work date
				int result1 = RemindRepeatData.checkValidity(remindRepeatData.getStartLimit(),
					workTaskView.getWorkDate() - 86400,
					remindRepeatData.getRepeatType(), remindRepeatData.getDays());
				// The offsets are one day in seconds. For a work date of 1,000,000, the first
				// check ends at 913,600 and the second starts at 1,086,400. A result of 0 turns on
				// the matching option.
				boolean showDeleteOldOption = (result1 == 0);

				// whether the work is still valid from the day after the work date
				int result2 = RemindRepeatData.checkValidity(workTaskView.getWorkDate() + 86400,
					remindRepeatData.getEndLimit(),
					remindRepeatData.getRepeatType(), remindRepeatData.getDays());
				boolean showDeleteNewOption = (result2 == 0);

				if(showDeleteOldOption || showDeleteNewOption)
				{
					final boolean startValid = showDeleteOldOption;
					final boolean endValid = showDeleteNewOption;
					new CommonDialog.Builder(activity)
						.setCancelType(2)
						.setListItems(workTaskView.buildDeleteOptions(false, showDeleteOldOption, showDeleteNewOption))
						.setIndexListener(new CommonDialog.IndexListener()
						{
							@Override
							public void onIndexSelected(int index)
							{
								// The selected list index is passed straight on as rewriteMode, so
								// the order of the items from buildDeleteOptions defines the mode
								// values sent.
								save(titleEdit.getText().toString(), index, startValid, endValid);
							}
						})
						.show();
				}
				else
				{
					save(titleEdit.getText().toString(), 2, false, false);
				}
			}
		}
	}
	/**
	 * No request is queued when applyText finds the text unchanged, but the local data and the
	 * view mode have already been updated by then.
	 */
	private void save(String title, int rewriteMode, boolean removeStartDay, boolean removeEndDay)
	{
		// remind data is not update
		if(!applyText(title))return;
		// the work is already created, just to notify the server
		TopicRequest topicRequest = TopicRequest.ofIdAndFlag(remindRepeatData.getSelectedIndex(), remindRepeatData.getRemindId());
		// set the work date
		topicRequest.setStart(workTaskView.getWorkDate());
		// set the title or label
		topicRequest.setLabel(0, title);
		// whether the title or the label is changed
		topicRequest.setFlag38(isTitleMode);
		// the mode chosen for the change
		topicRequest.setValue29(rewriteMode);
		// flags for the days before and after the work date
		topicRequest.setFlag30(removeStartDay);
		topicRequest.setFlag31(removeEndDay);

		activity.addTask(topicRequest);
	}
	/**
	 * Returns true only when the text differs from the stored value by String.equals. It stores
	 * the value and resets the view mode even when nothing changed.
	 */
	private boolean applyText(String title)
	{
		boolean isDirty;
		if(isTitleMode)
		{
			// check if the title is dirty
			isDirty = !title.equals(remindRepeatData.getName());
			// save the new title
			remindRepeatData.setName(title);
		}
		else
		{
			// check if the content is dirty
			isDirty = !title.equals(remindRepeatData.getLabel());
			// update the cite content
			remindRepeatData.setLabel(title);
		}
		// let the work task view update
		workTaskView.setMode(0);
		return isDirty;
	}
	/**
	 * Null until initView has run.
	 */
	public View getView()
	{
		return rootView;
	}

	/*******************************************************************************************
	 Defined methods
	 *******************************************************************************************/
	public void release()
	{

	}
}
