/*
 * Edits a group's name with a 15-character limit and a button that clears the field. Saving an
 * unchanged name closes the activity at once. A changed name is queued as a sub-command 8
 * CreateGroupProcess, and the page stays open until a command 13 reply either closes it or shows
 * the failure reason. A command 2 message for the same group overwrites the field with the title
 * it carries. The hosting activity sets setOriginalName and setGroupId, and onCreateView reads the
 * original name.
 */
package com.selnotec.main.view;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.ModifyDisgroupNameActivity;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.misc.InputFilters;
import com.selnotec.main.misc.StatisticsHelper;
import com.selnotec.main.processPM.CreateGroupProcess;
import com.selnotec.main.processPM.ObjectInfoMessage;

public class ModifyDisgroupNameView extends BaseView {
	private ModifyDisgroupNameActivity nameActivity = null;
	private EditText nameEdit = null;


	private ImageView clearButton = null;
	private String originalName = "";//原始文字
	private String tempName = "";
	private String groupId = "";//群id

	/**
	 * The layout is set here instead of through an annotation.
	 */
	public ModifyDisgroupNameView(){
		setLayoutRes(R.layout.modify_disgroup_name);
	}

	public static ModifyDisgroupNameView create(ModifyDisgroupNameActivity a) {
		ModifyDisgroupNameView v = new ModifyDisgroupNameView();
		v.attachActivity(a);
		return v;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container
			, Bundle savedInstanceState) {
		rootView = super.onCreateView(inflater, container, savedInstanceState);
		nameEdit = (EditText)rootView.findViewById(R.id.et_new_nick_name);
		// The original name must be set before this view is created, since it fills the field
		// here.
		String n = getOriginalName();
		nameEdit.setText(n);
		int nl = n.length();
		// The 15-character filter is only installed later in initTextWatcher, so a longer name is
		// shown in full and the cursor is clamped: with a 20-character name it lands after the
		// 15th character.
		if(nl > 15)
			nl = 15;
		nameEdit.setSelection(nl);
		clearButton = (ImageView)rootView.findViewById(R.id.iv_del_new_nick_name);
		initClearButton();
		return rootView;
	}

	private void initClearButton(){
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nameEdit.setText("");
			}
		});
		// The watcher and length filter are installed after the initial text, so the text set in
		// onCreateView is not cut to 15 characters.
		initTextWatcher();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		int id = item.getItemId();
		switch(id){
			case android.R.id.home:{
				nameActivity.closePage();
			}break;
			case R.id.item_first:{
				String s = nameEdit.getText().toString();
				// An unchanged name closes the activity without any request.
				if(s.equals(originalName)) {
					super.activity.closeActivity();
				} else {
					// A monitor state of 0 shows the network error message and sends nothing.
					if(nameActivity.getMainApp().getNetworkMonitor().getState() == 0) {
						nameActivity.showMessage(nameActivity.getStringRes(R.string.net_error_please_check));
					}
					else {
						// The activity stays open after queueing; the command 13 handler closes it
						// or shows why it failed.
						CreateGroupProcess p = CreateGroupProcess.ofSubCmdWithHashKey(8, groupId);
						p.setName(s);
						nameActivity.addTask(p);
					}
				}
			}break;
		}
		return true;
	}

	private void initTextWatcher(){
		nameEdit.addTextChangedListener(new TextWatcher(){
			@Override
			public void beforeTextChanged(CharSequence s,
			                              int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start
					, int before, int count) {
				// The clear button is shown only while the field has text.
				if(s.length() <= 0){
					clearButton.setVisibility(View.GONE);
				}else {
					clearButton.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {}
		});
		InputFilter[] filter = InputFilters.maxLengthFilter(15);
		nameEdit.setFilters(filter);
	}

	@Override
	public void attachActivity(BaseActivity a) {
		// Re-attaching the same activity does nothing.
		if(nameActivity == a)
			return;
		super.attachActivity(a);
		nameActivity = (ModifyDisgroupNameActivity) a;
	}

	@Override
	protected void registerCallbacks(){
		registerHandler(2, new CmdRouter.CmdListener(){

			@Override
			public void onMessage(Message msg) {
				ObjectInfoMessage oim = ObjectInfoMessage.fromBundle(msg.getData());
				// Only sub-command 3 replies with at least one entry are used, and only the first
				// entry is checked against this group's id.
				if(oim.getSubCMD() != 3)
					return;
				int count = oim.getLevel();
				if(count <= 0)
					return;
				String groupId = oim.getText(0);
				if(!groupId.equals(ModifyDisgroupNameView.this.groupId))
					return;
				// Overwrites whatever the user typed, and the text watcher then updates the clear
				// button.
				nameEdit.setText(oim.getTitle(0));
			}
		});
		registerHandler(13, new CmdRouter.CmdListener(){

			@Override
			public void onMessage(Message msg) {
				CreateGroupProcess p = CreateGroupProcess.fromBundle(msg.getData());
				// Only rename results matter here. Success reports a statistics count and closes
				// the activity, and failure shows the server's reason while keeping the page open.
				if(p.getSubCMD() == 8){
					if(p.isResult()){
						StatisticsHelper.reportCount(10163,0);
						activity.closeActivity();
					}else{
						String reason = p.getFailReason();
						activity.showMessage(reason);
					}
				}
			}
		});
	}

	public void setOriginalName(String n) {
		originalName = n;
	}

	private String getOriginalName() {
		return originalName;
	}

	public void setGroupId(String id) {
		groupId = id;
	}

	public String getGroupId() {
		return groupId;
	}
}
