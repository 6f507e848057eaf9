/*
 * Shows one piece of group text, such as a notice, note or introduction, and lets the user edit
 * and save it. The view switches between a reading mode, where viewScroll shows the text with
 * clickable links, phone numbers and emoticons, and an edit mode, where editScroll holds an
 * editable copy. The first toolbar item reads "edit" or "save" depending on the mode. Saving
 * either queues a request packet through the activity or, for department notes, writes to the
 * department data in memory. An incoming command 2 message can replace the text and editability
 * while the page is open. materialType picks the title, hints, length limit and save path.
 */
package com.selnotec.main.view;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.ModifyCoGroupMaterialActivity;
import com.selnotec.main.annotation.ViewLayoutId;
import com.selnotec.main.chatMsg.SpanData.EmoticonSpanData;
import com.selnotec.main.chatMsg.span.PhoneNumberSpan;
import com.selnotec.main.chatMsg.span.UrlClickSpan;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.StatisticsHelper;
import com.selnotec.main.misc.TextAnalysisUtil;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.processPM.ObjectInfoMessage;
import com.selnotec.main.processPM.ProcessPacket;
import com.selnotec.main.viewData.GroupNode;
import com.selnotec.main.widget.CCLineEditText;
import com.selnotec.main.widget.ClickableMovementMethod;
import com.selnotec.main.widget.ToolbarMenu;
import com.selnotec.main.widget.newDialog.CommonDialog;
import com.selnotec.main.core.CmdRouter;

@ViewLayoutId(R.layout.modify_cogroup_material)
public class ModifyCoGroupMaterialView extends BaseView {
	private ModifyCoGroupMaterialActivity materialActivity = null;
	private ScrollView viewScroll = null;
	private TextView viewText = null;
	private ScrollView editScroll = null;
	private CCLineEditText editText = null;
	private TextView countText = null;
	/**
	 * Encoded chat target id; ChatTarget.parseId gives the id sent in packets and parseType gives
	 * the statistics branch.
	 */
	private String groupId = null;//群id
	/**
	 * Last loaded or saved text. Comparing the edit box against it decides between closing without
	 * sending, saving, or asking before leaving.
	 */
	private String material = "";//原始内容
	private boolean editable = true;//是否可编辑
	/**
	 * Kind of material, from 0 to 4 in the switches below; -1 until getHeadLoader is called, which
	 * matches no case.
	 */
	private int materialType = -1;
	/**
	 * True from showView onward, false from enterEditMode onward.
	 */
	private boolean reading = true;//是否为浏览状态
	/**
	 * Passed as value 0 of setValue44 on every save packet.
	 */
	private  int permission = -1;

	public static ModifyCoGroupMaterialView newInstance(ModifyCoGroupMaterialActivity a) {
		ModifyCoGroupMaterialView view = new ModifyCoGroupMaterialView();
		view.attachActivity(a);
		return view;
	}

	/**
	 * Calling again with the same activity does nothing, so the superclass attach runs once per
	 * activity.
	 */
	@Override
	public void attachActivity(BaseActivity a) {
		if(materialActivity == a)
			return;
		super.attachActivity(a);
		materialActivity = (ModifyCoGroupMaterialActivity) a;
	}

	public void setGroupId(String id) {
		groupId = id;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setMaterial(String mt) {
		material = mt;
	}

	public void setEditable(boolean edit) {
		editable = edit;
	}

	/**
	 * Stores the material type and, for types 3 and 4, limits input to 200 characters. If this
	 * runs before onCreateView, editText is still null, so onCreateView applies the same filter
	 * again.
	 */
	public void getHeadLoader(int type) {
		materialType = type;
		if(materialType == 3 || materialType == 4)
			if(editText != null)
				editText.setFilters(new InputFilter[]{
						new InputFilter.LengthFilter(200)
				});
	}
	public void setPermission(int permission){
		this.permission = permission;
	}
	public int getMaterialType() {
		return materialType;
	}

	/**
	 * Call only after onCreateView, because the hint is set on editText. An unknown type keeps the
	 * announcement title and an empty hint.
	 */
	public void updateTitle(ModifyCoGroupMaterialActivity a) {
		int resTitle = R.string.announcement;
		String prompt = "";
		switch(materialType) {
			case 0:
				resTitle = R.string.cogroup_notice;
				prompt = materialActivity.getResources().getString(R.string.please_enter_group_notice);
				break;
			case 1:
				resTitle = R.string.department_material;
				prompt = materialActivity.getResources().getString(R.string.please_enter_department_material);
				break;
			case 2:
				resTitle = R.string.depart_note;
				prompt = materialActivity.getResources().getString(R.string.please_enter_department_note);
				break;
			case 3:
			case 4:
				resTitle = R.string.cogroup_introduce;
				prompt = materialActivity.getResources().getString(R.string.please_enter_group_introduce);
				break;
			default:
				break;
		}
		a.setTitle(resTitle);
		editText.setHint(prompt);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container
			, Bundle savedInstanceState) {
		rootView = super.onCreateView(inflater, container, savedInstanceState);
		editScroll = (ScrollView)rootView.findViewById(R.id.sv_edit_material);
		editText = (CCLineEditText)rootView.findViewById(R.id.et_material);
		countText = (TextView)rootView.findViewById(R.id.tv_count);
		viewScroll = (ScrollView)rootView.findViewById(R.id.sv_view_material);
		viewText = (TextView)rootView.findViewById(R.id.tv_material);
		if(materialType == 4 || materialType == 3)
			if(editText != null)
				editText.setFilters(new InputFilter[]{
						new InputFilter.LengthFilter(200)
				});
		// Lets the URL and phone spans added in showView react to taps.
		viewText.setMovementMethod(ClickableMovementMethod.getSharedInstance());
		bindTextWatcher();
		showView();
		return rootView;
	}

	/**
	 * Enters reading mode: spans from the analyzer are laid over the stored text, the edit area is
	 * hidden, the keyboard is closed and the menu switches to "edit".
	 */
	private void showView() {
		reading = true;
		final SpannableString spannable = new SpannableString(material);
		TextAnalysisUtil.analyzeText(material, new TextAnalysisUtil.SpanCallback()  {
			@Override
			public void onSpan(String text ,int from ,int to ,int type) {
				// The analyzer reports each match as a text range with a type code, and only the
				// codes below get a span. A range from 4 to 10, for example, covers characters 4
				// to 9.
				AppLogger.logFatal("debugTest" ,"ModifyCoGroupMaterialView(onGetValidNumberOrUrl) : " + type);
				switch(type){
					case 3://URL
						spannable.setSpan(new UrlClickSpan(materialActivity.getMainApp(), text, false),
								from, to, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
						break;
					case 26://表情
						EmoticonSpanData emojiSpan = new EmoticonSpanData();
						emojiSpan.setEmoticonName(text);
						spannable.setSpan(emojiSpan, from, to, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
						break;
					case 20://跳转拨打电话
						spannable.setSpan(new PhoneNumberSpan(materialActivity.getMainApp(), text, false),
								from, to, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
						break;
				}
			}
		});
		editScroll.setVisibility(View.GONE);
		viewScroll.setVisibility(View.VISIBLE);
		viewText.setText(spannable);
		// Empty text gets a type-specific placeholder. Types 1 and 2 use the same string, and
		// types 3 and 4 share one.
		if(TextUtils.isEmpty(spannable)) {
			switch(materialType){
				case 0://群通告
					viewText.setHint(materialActivity.getStringRes(R.string.no_group_notice_for_moment));
					break;
				case 1://成员资料提示
					viewText.setHint(materialActivity.getStringRes(R.string.no_department_material_for_moment));
					break;
				case 2://部门笔记
					viewText.setHint(materialActivity.getStringRes(R.string.no_department_material_for_moment));
					break;
				case 3://群介绍
				case 4://公会介绍
					viewText.setHint(materialActivity.getStringRes(R.string.no_group_introduce_for_moment));
					break;
			}

		}
		materialActivity.closeSoftInput(rootView);
		updateMenu();
	}



	/**
	 * Non-editable material hides item 0. Otherwise the same item is labelled edit while reading
	 * and save while editing.
	 */
	private void updateMenu() {
		ToolbarMenu toolBar = materialActivity.getMenuHelper();
		if(editable) {
			toolBar.setItemVisible(0, true);
			if(reading) {
				toolBar.setItem(0, false, R.string.edit);
			} else {
				toolBar.setItem(0, false, R.string.save);
			}
		} else {
			toolBar.setItemVisible(0, false);
		}
	}

	/**
	 * Fills the edit box with the stored text, puts the cursor after the last character, then
	 * shows the keyboard.
	 */
	private void enterEditMode() {
		reading = false;
		editScroll.setVisibility(View.VISIBLE);
		editText.setText(material);
		editText.setSelection(material.length());
		viewScroll.setVisibility(View.GONE);
		materialActivity.showSoftInput(editText);
		updateMenu();
	}

	/**
	 * Counts characters, not words, and returns 0 for null or empty input. For example, "abc"
	 * gives 3.
	 */
	private int countWords(String s) {
		int result = 0;
		if(!TextUtils.isEmpty(s)) {
			result = s.length();
		}
		return result;
	}

	private void bindTextWatcher() {
		editText.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence ss, int start
					, int before, int count){
				// Past 1000 characters the line and counter turn red: 1001 characters gives 1000 -
				// 1001 = -1, which is below 0.
				if(1000 - ss.length() < 0){
					editText.setLineColor(materialActivity.getResources().getColor(R.color.line_red_color));
					countText.setTextColor(materialActivity.getResources().getColor(R.color.number_red_color));
				} else {
					editText.setLineColor(materialActivity.getResources().getColor(R.color.line_blue_color));
					countText.setTextColor(materialActivity.getResources().getColor(R.color.number_default_color));
				}
				// Type 3 shows a fixed "n / 200" counter, and every other type shows the count
				// followed by the max-words string.
				if(materialType == 3){
					countText.setText(ss.length()+" / 200");
				}else {
					countText.setText(ss.length() + " " + materialActivity.getStringRes(R.string.material_max_words));
				}
					updateMenu();
			}

			@Override
			public void beforeTextChanged(CharSequence s,
			                              int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int optionId = item.getItemId();
		switch(optionId) {
			case android.R.id.home: {
				handleBack();
			}
			break;
			case R.id.item_first: {
				// The length check reads the edit box before the mode check, so over 1000
				// characters blocks both the edit and save actions.
				String s = editText.getText().toString();
				if(countWords(s) > 1000) {
					materialActivity.showMessage(materialActivity.getStringRes(R.string.word_num_reach_1000));
				} else {
					if(reading) {
						enterEditMode();
					} else {
						// Unchanged text sends nothing. It reports a statistics count chosen by
						// the group's parsed type, then closes the page as if the save succeeded.
						if(s.equals(material)) {
							if(ChatTarget.parseType(groupId) == 3){
								StatisticsHelper.reportCount(10187,0);
							}else if(ChatTarget.parseType(groupId) == 1){
								StatisticsHelper.reportCount(10176,0);
							}
							materialActivity.showMessageRes(R.string.save_success);
							materialActivity.closePage();
						} else {
							saveMaterial(s);
						}
					}
				}
			}
			break;
		}
		// Returns true for every item, including ones this view does not handle.
		return true;
	}

	/**
	 * While reading, back closes the page. While editing, unchanged text returns to reading mode,
	 * and changed text asks for confirmation first. Confirming closes the page without saving, and
	 * cancelling keeps the user in edit mode.
	 */
	public void handleBack() {
		AppLogger.logVerbose("ModifyCoGroupMaterialView, onBackActivity, m_isCurRead= " + reading+ ", material= " + material+ ", editText= " + editText.getText().toString()+ ", isEditable= " + editable+", type= " + materialType);
		if(!reading){
			if(editText.getText().toString().equals(material)){
				showView();
			}else{
				materialActivity.closeSoftInput(editText);
				String text = "";
				switch(materialType){
					case 0:
					case 1:
						text = materialActivity.getResources().getString(R.string.not_save_modify_content_exit);
						break;
						case 3:
								text = materialActivity.getResources().getString(R.string.not_save_modify_content_exit);
							break;
						default:
					text = materialActivity.getResources().getString(R.string.you_not_save_modify_content_exit);
					break;
				}
				new CommonDialog.Builder(materialActivity).setCancelType(1)
						.setTitle(text)
						.setConfirmButtonRes(R.string.confirm ,new CommonDialog.ButtonClickListener(){

							@Override
							public boolean onClick(CommonDialog dialog){
								materialActivity.closePage();
								return true;
							}
						})
						.setCancelButtonRes(R.string.cancel ,new CommonDialog.ButtonClickListener(){

							@Override
							public boolean onClick(CommonDialog dialog){
								return true;
							}
						}).show();
			}
		}else{
			materialActivity.closePage();
		}

	}

	private void saveMaterial(String s) {
		// A monitor state of 0 shows the network error message and saves nothing.
		if(materialActivity.getMainApp().getNetworkMonitor().getState() == 0) {
			materialActivity.showMessage(materialActivity.getStringRes(R.string.net_error_please_check));
		} else {
			ProcessPacket packet = null;
			if(materialType == 0) {//修改群公告
				packet = ProcessPacket.createRequestTypeOne(1);
			} else if(materialType == 1) {
				packet = ProcessPacket.createMemberQuery(1);//修改成员资料
			} else if(materialType == 2) {//修改成员笔记
				// Department notes go to the in-memory department view data, not to a packet. With
				// no such data only a failure message is shown, and either way the view returns to
				// reading mode.
				GroupNode ng = materialActivity.getMainApp().getSelectionHolder().getDepartmentViewData();
				if(ng != null) {
					materialActivity.showMessage(materialActivity.getStringRes(R.string.save_success));
					ng.setNote(s);
					material = s;
				} else {
					materialActivity.showMessage(materialActivity.getStringRes(R.string.modify_fail));
				}
				showView();
			} else if(materialType == 3) {
				// Type 3 puts the text in the text83 field instead of text6, and returns before
				// the shared packet code below.
				packet = ProcessPacket.createRequestTypeOne(58);
				material = s;
				packet.setParam1(ChatTarget.parseId(groupId));
				packet.setText83(s);
				packet.setValue44(0,permission);
				materialActivity.addTask(packet);
				materialActivity.showMessage(materialActivity.getStringRes(R.string.save_success));
				materialActivity.closePage();
				return;
			}
			// Only types 0 and 1 reach here with a packet. The success message and page close come
			// right after queueing, without waiting for a reply.
			if(packet != null) {
				material = s;
				packet.setParam1(ChatTarget.parseId(groupId));
				packet.setText6(s);
				packet.setValue44(0, permission);
				materialActivity.addTask(packet);
				materialActivity.showMessage(materialActivity.getStringRes(R.string.save_success));
				materialActivity.closePage();
			}
		}
	}

	@Override
	protected void registerCallbacks() {
		registerHandler(2, new CmdRouter.CmdListener(){

			@Override
			public void onMessage(Message msg) {
				// getLevel gives the number of entries. Each index i addresses one entry's text (a
				// group id), caption and priority.
				ObjectInfoMessage oim = ObjectInfoMessage.fromBundle(msg.getData());
				int count = oim.getLevel();
				// Messages that arrive after onReleaseView has cleared the activity are ignored.
				if(materialActivity == null)
					return;
				for(int i = 0;i < count;++i) {
					// Only the first entry for this group is used, and only sub-command 3 updates
					// it.
					if(oim.getText(i).equals(groupId)) {
						if(oim.getSubCMD() == 3) {
							String memo = oim.getCaption(i);
							// Editing is allowed only when the entry's priority is 3 or 4.
							editable = (oim.getPriority(i) == 4 || oim.getPriority(i) == 3);
							updateMenu();
							material = memo;
							// In edit mode the new text is stored but not shown, so the user's
							// unsaved edits stay in the box.
							if(reading) {
								showView();
							}
						}
						break;
					}
				}
			}
		});
	}

	@Override
	public void onReleaseView() {
		super.onReleaseView();
		// Clearing the activity is what the command handler checks for before using any of these
		// views.
		materialActivity = null;
		viewScroll = null;
		viewText = null;
		editScroll = null;
		editText = null;
		countText = null;
	}


}
