/*
 * Lets the user appeal one punch record. It shows the record's time, status, company and location
 * details, takes up to 140 characters of text and up to four images, and submits them as an
 * attendance sub-command 10 request. The record and enterprise ids come from initFromIntent or
 * restoreState. The record's details arrive later in a sub-command 8 reply, which fills
 * recordData, marks it selected and calls bindRecord. Images are picked through the nine-grid and
 * tracked in imageData, whose local-path-to-URL mapping is filled by command 29 upload results and
 * read back at submit time.
 */
package com.selnotec.main.view.attendance;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.adapter.sign.SignImageAdapter;
import com.selnotec.main.annotation.ViewLayoutId;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.processPM.AttendancePM;
import com.selnotec.main.processPM.ItemListRequest;
import com.selnotec.main.view.BaseView;
import com.selnotec.main.viewData.AttendanceRecordViewData;
import com.selnotec.main.viewData.DayViewData;
import com.selnotec.main.viewData.UserViewData;
import com.selnotec.main.viewData.actions.AttendanceImageAction;
import com.selnotec.main.viewData.mediadata.MediaItem;
import com.selnotec.main.widget.WaitDialog;
import com.selnotec.main.widget.ccenum.BooleanExtended;
import com.selnotec.main.widget.nineGrid.NineGridView;
import com.selnotec.main.widget.nineGrid.OnItemClickListener;
import com.selnotec.main.widget.newDialog.CommonDialog;

/**
 * Edit view for appealing a punch card record with a text and up to four images.
 */
@ViewLayoutId(R.layout.act_attendance_appeals_edit)
public class AttendanceAppealsEditView extends BaseView {
	private ImageView punchCardIcon;
	private TextView punchCardText;
	private TextView timeText;
	private TextView statusText;
	private TextView weekTimeText;
	private TextView detailTimeText;
	private TextView companyText;
	private TextView addressText;
	private TextView addressDetailText;
	private TextView wifiText;
	private ImageView addressIcon;
	private ImageView wifiIcon;

	private EditText contentEdit = null;
	private TextView sizeText = null;
	private NineGridView imageGrid = null;
	private WaitDialog waitDialog = null;
	/**
	 * Record being appealed. It is null until initFromIntent or restoreState runs, and only
	 * complete once a sub-command 8 reply has marked it selected.
	 */
	private AttendanceRecordViewData recordData;
	/**
	 * Enterprise the record belongs to, or -1 when the intent carries none; also the key that
	 * handleKey matches.
	 */
	private int enterpriseId;
	private SignImageAdapter imageAdapter = null;
	/**
	 * Zero when no submit is pending. The sub-command 10 reply and onReleaseView reset it, and
	 * repeated clicks while pending cycle it back to zero (see onOptionsItemSelected).
	 */
	private int submitCount = 0;

	/**
	 * Whether the album may be offered next to the camera. It stays UNDEFINE until a sub-command
	 * 20 reply for this enterprise and record sets TRUE or FALSE; any value but TRUE sends the
	 * user straight to the camera.
	 */
	private BooleanExtended ableSelectLocalImg = BooleanExtended.UNDEFINE;
	/**
	 * Selected images and their upload mapping, shared with the adapter and the photo screens;
	 * created in attachActivity so it exists before onCreateView builds the adapter.
	 */
	AttendanceImageAction imageData;
	/**
	 * Image cap used by the adapter, the grid click handling and the limit message.
	 */
	private static final int IMAGE_MAX_COUNT = 4;

	/**
	 * Builds and attaches the view; the record still has to be supplied through initFromIntent or
	 * restoreState.
	 */
	public static AttendanceAppealsEditView create(BaseActivity activity) {
		AttendanceAppealsEditView view = new AttendanceAppealsEditView();
		view.attachActivity(activity);
		return view;
	}

	@Override
	public void attachActivity(BaseActivity activity) {
		super.attachActivity(activity);
		imageData = new AttendanceImageAction();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		punchCardIcon = (ImageView)rootView.findViewById(R.id.iv_attendance_punch_card);
		punchCardText = (TextView)rootView.findViewById(R.id.tv_attendance_punch_card);
		timeText = (TextView)rootView.findViewById(R.id.tv_attendance_time);
		statusText = (TextView)rootView.findViewById(R.id.tv_attendance_status);
		weekTimeText = (TextView)rootView.findViewById(R.id.tv_attendance_week_time);
		detailTimeText = (TextView)rootView.findViewById(R.id.tv_attendance_detail_time);
		companyText = (TextView)rootView.findViewById(R.id.tv_attendance_company);
		addressIcon = (ImageView)rootView.findViewById(R.id.iv_attendance_address);
		addressText = (TextView)rootView.findViewById(R.id.tv_attendance_address);
		addressDetailText = (TextView)rootView.findViewById(R.id.tv_attendance_address_detail);
		wifiText = (TextView)rootView.findViewById(R.id.tv_attendance_wifi);
		wifiIcon = (ImageView)rootView.findViewById(R.id.iv_attendance_wifi);

		sizeText = (TextView)rootView.findViewById(R.id.tv_text_size);
		// Shows 0/140 before any text is typed; the watcher keeps the counter current afterwards.
		sizeText.setText(formatCount(0));
		contentEdit = (EditText) rootView.findViewById(R.id.et_appeals_content);
		imageGrid = (NineGridView) rootView.findViewById(R.id.gv_appeals_image);

		setupListeners();

		imageAdapter = new SignImageAdapter(activity, imageData, IMAGE_MAX_COUNT);
		imageGrid.setAdapter(imageAdapter);

		return rootView;
	}

	/**
	 * Copies recordData into the header widgets and does nothing before a record exists. The
	 * company title comes from the user's day data for enterpriseId and is left unchanged when
	 * either is missing.
	 */
	private void bindRecord() {
		if(recordData == null) {
			return;
		}
		recordData.setRecordTimeAndStatus(activity, punchCardIcon, punchCardText, timeText, statusText);
		weekTimeText.setText(TimeUtil.getWeekdayName(activity, recordData.getPlanTime(), true));
		detailTimeText.setText(TimeUtil.formatSeconds(recordData.getPlanTime(), "yyyy-MM-dd"));
		UserViewData userData = activity.getMainApp().getUserViewData();
		if (userData != null) {
			DayViewData dayData = userData.getDay(enterpriseId);
			if (dayData != null) {
				companyText.setText(dayData.getDetailTitle());
			}
		}

		// hasValue turns true when the location name or the remark is non-empty and decides the
		// address icon's final visibility at the end, so a remark alone still shows the icon.
		boolean hasValue = false;
		if(!TextUtils.isEmpty(recordData.getLocationName())) {
			addressIcon.setVisibility(View.VISIBLE);
			addressText.setText(recordData.getLocationName());
			hasValue = true;
		} else {
			addressIcon.setVisibility(View.GONE);
		}
		if(!TextUtils.isEmpty(recordData.getRemark())){
			addressDetailText.setVisibility(View.VISIBLE);
			addressDetailText.setText(recordData.getRemark());
			hasValue = true;
		} else {
			addressDetailText.setVisibility(View.GONE);
		}
		// The wifi row shows the record's photo URL text and is hidden together with its icon when
		// that text is empty.
		if(!TextUtils.isEmpty(recordData.getPhotoUrl())){
			wifiIcon.setVisibility(View.VISIBLE);
			wifiText.setVisibility(View.VISIBLE);
			wifiText.setText(recordData.getPhotoUrl());
		}else{
			wifiText.setVisibility(View.GONE);
			wifiIcon.setVisibility(View.GONE);
		}

		addressIcon.setVisibility(hasValue ? View.VISIBLE:View.GONE);
	}

	@Override
	public boolean handleKey(int key) {
		// Claims the messages keyed by this view's enterprise id.
		return enterpriseId == key;
	}

	/**
	 * Builds the counter text against the same 140 limit as the length filter; for example, 12
	 * characters give "12/140".
	 */
	@SuppressLint("DefaultLocale")
	private String formatCount(int count) {
		return String.format("%d/%d", count, 140);
	}

	private void setupListeners() {
		// Caps input at 140 characters, so the counter never passes its maximum.
		contentEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(140)});
		contentEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				int size = s == null ? 0 : s.toString().length();
				sizeText.setText(formatCount(size));
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
		});

		imageGrid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(int position) {
				// Hides the keyboard before any preview or picker opens.
				activity.closeSoftInput(contentEdit);
				final int size = imageData.getMediaCount();
				AppLogger.logInfo("mirror_zh", "AttendanceAppealsEditView:onItemClick:187:index=" + position + ",size=" + size);
				// A click on an existing image (position below the count) previews all selected
				// paths at that index, but only when that image's path is already in the upload
				// mapping. Otherwise, with four images selected, the limit message is shown. With
				// three images and a click on index 3, the add branch below runs instead.
				if(size > 0 && position < size) {
					String[] paths = new String[size];
					for (int i = 0;i < size;i++) {
						paths[i] = imageData.getMediaList().getSelectedList().getAt(i).getMediaPath();
					}
					if(imageData.getPathMapping().containsKey(paths[position])) {
						ActivitySwitcher.switchToChatPhotoPreviewArray(activity, position, paths, 5);
					}
				} else if(size >= IMAGE_MAX_COUNT) {
					activity.showFormattedMessage(R.string.one_time_max_n_pic, IMAGE_MAX_COUNT);
				} else if (recordData == null) {
					return;
				} else if(position == size) {
					if(ableSelectLocalImg == BooleanExtended.TRUE) {
						showPhotoMenu();
					} else {
						if(ableSelectLocalImg == BooleanExtended.UNDEFINE) {
							activity.addTask(AttendancePM.forLoginSetting(enterpriseId, recordData.getRecordId()));
						}
						ActivitySwitcher.switchToTakePhoto(activity, imageData);
					}
				}
			}
		});
	}

	/**
	 * Offers the album at index 0 and the camera at index 1. The album choice calls clean on the
	 * media list before switching; the camera choice leaves the list alone.
	 */
	private void showPhotoMenu() {
		HashList<Integer, String> items = new HashList<>();
		items.putLast(0, activity.getStringRes(R.string.modify_head_icon_from_album));
		items.putLast(1, activity.getStringRes(R.string.take_photo));
		new CommonDialog.Builder(activity)
				.setCancelType(2)
				.setListItems(items)
				.setIndexListener(new CommonDialog.IndexListener() {
					@Override
					public void onIndexSelected(int index) {
						if (index == 0) {
							if(imageData.getMediaList() != null) imageData.getMediaList().clean();
							ActivitySwitcher.switchToPhotoAlbum(activity, imageData);
						} else {
							ActivitySwitcher.switchToTakePhoto(activity, imageData);
						}
					}
				})
				.show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The back arrow closes the activity without submitting.
			case android.R.id.home:
				activity.closeActivity();
				break;
			case R.id.item_first:
				activity.closeSoftInput(contentEdit);
				// Without a network nothing is sent, and this branch shows no message.
				if (!activity.isNetworkReady()) return true;
				if (recordData == null) {
					activity.showMessageRes(R.string.act_exception_please_try_letter);
					break;
				}
				// isSelected turns true only after a sub-command 8 reply has filled the record, so
				// a submit before the details load is refused.
				if (!recordData.isSelected()) {
					activity.showMessageRes(R.string.data_not_init);
					break;
				} else {
					// A null result from getMappedPaths is treated as images still uploading, and
					// the submit stops.
					final String[] paths = imageData.getMappedPaths();
					if (paths == null) {
						activity.showMessageRes(R.string.is_uploading_sign_images);
						AppLogger.logFatal("attendance~", "AttendanceAppealsEditView(submitSign) : is uploading images");
						break;
					}

					// Guards against double submits: the first click sends and sets the count to
					// 1. Later clicks while waiting only show a message and raise the count. The
					// fourth click overall takes it past 3 and back to 0, so the fifth click sends
					// again even if no reply has come.
					if (submitCount > 0) {
						AppLogger.logInfo("attendance~", "AttendanceAppealsEditView(click commit button) size: " + submitCount);
						if (++submitCount > 3) submitCount = 0;
						activity.showMessageRes(R.string.submitting_data_and_wait);
					} else {
						submitCount++;
						// Sub-command 10 carries the enterprise, the record id and its status at
						// index 0, the typed text and the uploaded image paths; its reply is
						// handled in registerCallbacks.
						AttendancePM subReq = AttendancePM.forSubCmd(10);
						subReq.setCmd15(enterpriseId);
						subReq.setIndexedValue5(0, recordData.getRecordId());
						subReq.setIndexedValue24(0, recordData.getAttendanceStatus());
						subReq.setCmd28Text(contentEdit.getText().toString());
						subReq.setCmd29Texts(paths);
						activity.addTask(subReq);
						// The wait dialog stays up until the reply arrives or its 60-second
						// timeout ends.
						showLoading(true);
					}
				}
				break;
		}
		// Every item id is reported as handled, including ids not listed above.
		return true;
	}

	@Override
	public void onResumeView() {
		super.onResumeView();
		// Refreshes the grid on every resume, before the record check, so image changes show even
		// without a record.
		if(imageAdapter != null) {
			imageAdapter.notifyDataChanged();
		}
		if (recordData == null) {
			return;
		}
		// Asks for the album setting again on each resume until a reply fills it.
		if(ableSelectLocalImg == BooleanExtended.UNDEFINE) {
			activity.addTask(AttendancePM.forLoginSetting(enterpriseId, recordData.getRecordId()));
		}
		// When isReusable is true, sub-command 9 is sent with the record and enterprise ids.
		if(isReusable()) {
			AttendancePM subReq = AttendancePM.forSubCmd(9);
			subReq.setIndexedValue5(0, recordData.getRecordId());
			subReq.setCmd15(enterpriseId);
			activity.addTask(subReq);
		}
	}

	/**
	 * Bundle keys shared by onSaveInstanceState and restoreState; the path and URL arrays must
	 * stay parallel.
	 */
	private static final String KEY_ENTERPRISE_ID = "enterpriseId";
	private static final String KEY_RECORD_DATA = "recordData";
	private static final String KEY_ABLE_SELECT_IMG = "isAbleSelectLocalImg";
	private static final String KEY_APPEALS_CONTENT = "appealsContent";
	private static final String KEY_PATH_LIST = "pathList";
	private static final String KEY_URL_LIST = "urlList";

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(KEY_ENTERPRISE_ID, enterpriseId);
		outState.putParcelable(KEY_RECORD_DATA, recordData);
		outState.putInt(KEY_ABLE_SELECT_IMG, BooleanExtended.getBooleanValue(ableSelectLocalImg));
		outState.putString(KEY_APPEALS_CONTENT, contentEdit.getText().toString());

		// The mapping is stored as two parallel arrays of local paths and URLs, and only when
		// non-empty, so an empty mapping leaves both keys absent.
		HashList<String, String> mapping = imageData.getPathMapping();
		final int size = mapping.size();
		if(size > 0) {
			String[] mapKeys = mapping.keys().toArray(new String[size]);
			String[] mapValues = mapping.values().toArray(new String[size]);
			outState.putStringArray(KEY_PATH_LIST, mapKeys);
			outState.putStringArray(KEY_URL_LIST, mapValues);
		}
	}

	/**
	 * Reads back the state saved above. contentEdit must already exist, so this has to run after
	 * onCreateView. The saved int is turned back into a BooleanExtended.
	 */
	public void restoreState(Bundle savedInstanceState) {
		enterpriseId = savedInstanceState.getInt(KEY_ENTERPRISE_ID);
		recordData = savedInstanceState.getParcelable(KEY_RECORD_DATA);
		ableSelectLocalImg = BooleanExtended.getBooleanExtended(savedInstanceState.getInt(KEY_ABLE_SELECT_IMG));
		contentEdit.setText(savedInstanceState.getString(KEY_APPEALS_CONTENT));

		String[] mapKeys = savedInstanceState.getStringArray(KEY_PATH_LIST);
		String[] mapValues = savedInstanceState.getStringArray(KEY_URL_LIST);
		// If no mapping was saved, or the two arrays differ in length, no images are restored.
		if(mapKeys == null || mapValues == null) return;

		int size = mapKeys.length;
		if(size != mapValues.length) return;

		for(int i = 0;i < size;i++) {
			// Each saved path is removed from the selected list before its URL mapping is put
			// back.
			imageData.getMediaList().getSelectedList().remove(mapKeys[i]);
			imageData.putPathMapping(mapKeys[i], mapValues[i]);
		}
		AppLogger.logInfo("attendance~",
				"AttendanceAppealsEditView,initBySaveInstanceState, " + enterpriseId + " , " + recordData.getRecordId() + " , " + ableSelectLocalImg);
	}

	/**
	 * Builds a fresh record holding only the id from extra "2/" (0 if absent); its details come
	 * later from the sub-command 8 reply. The enterprise id comes from extra "1/", or -1 if
	 * absent.
	 */
	public void initFromIntent(Intent intent) {
		recordData = new AttendanceRecordViewData(intent.getIntExtra("2/", 0));
		enterpriseId = intent.getIntExtra("1/", -1);
		AppLogger.logInfo("attendance~",
				"AttendanceAppealsEditView,initByIntent, " + recordData.getRecordId() + " , " + enterpriseId);
	}

	@Override
	public void onReleaseView() {
		// Releases the adapter, the grid listener, the image data and the app-wide image selection
		// state, and dismisses the wait dialog, all before the references are nulled below.
		if(imageAdapter != null) {
			imageAdapter.release();
		}
		imageGrid.setOnItemClickListener(null);
		if(imageData != null) imageData.release();
		MainApp.getInstance().getImageSelectState().release();

		showLoading(false);
		contentEdit = null;
		imageGrid = null;
		waitDialog = null;
		imageAdapter = null;
		submitCount = 0;
		super.onReleaseView();
	}

	@Override
	protected void registerCallbacks() {
		// Command 44 replies: sub-command 8 fills the record, 10 answers the submit and 20 answers
		// the setting request.
		registerHandler(44, new CmdRouter.CmdListener() {

			@Override
			public void onMessage(Message msg) {
				AttendancePM response = AttendancePM.fromBundle(msg.getData());
				switch (response.getSubCMD()) {
					case 8:
						// Only the entry whose id matches this record is copied. For example, with
						// cmd4 = 3 and a match at index 1, entries 0 and 2 are skipped. Marking
						// the record selected is what later lets the submit through.
						if (recordData == null) return;
						final int recordCount = response.getCmd4();
						for (int indexRecord = 0;indexRecord < recordCount;indexRecord++) {
							if (response.getIndexedValue5(indexRecord) != recordData.getRecordId()) continue;
							recordData.setRecordTime(response.getIndexedValue16(indexRecord));
							recordData.setPlanTime(response.getIndexedValue52(indexRecord));
							recordData.setPunchType(response.getIndexedValue17(indexRecord));
							recordData.setAttendanceStatus(response.getIndexedValue18(indexRecord));
							recordData.setLocationName(response.getIndexedText14(indexRecord));
							recordData.setRemark(response.getIndexedText13(indexRecord));
							recordData.setSelected(true);
							recordData.setDuration(response.getIndexedValue64(indexRecord));
							recordData.setPhotoUrl(response.getIndexedText62(indexRecord));
							recordData.setExtra(response.getIndexedText63(indexRecord));

							bindRecord();
						}
						break;
					case 10:
						// Any reply ends the pending submit: loading hides and the double-submit
						// guard resets whatever the outcome, and only error code 0 leaves the
						// screen.
						showLoading(false);
						final int errorCode = response.getCmd20();
						String message = response.getCmd36Text();
						submitCount = 0;
						if (!TextUtils.isEmpty(message)) activity.showMessage(message);

						if (errorCode == 0) {
							activity.switchToLastActivity();
						}
						break;
					case 20:
						if(recordData == null) return;
						// Replies for another enterprise or record are ignored. A true flag44 maps
						// to FALSE (camera only) and a false one to TRUE (album offered).
						if(enterpriseId != response.getCmd15() || recordData.getRecordId() != response.getIndexedValue5(0)) return;
						ableSelectLocalImg = response.getFlag44() ? BooleanExtended.FALSE : BooleanExtended.TRUE;
						break;
				}
			}
		});
		// Command 29 carries upload events: sub-command 7 reports progress and 8 reports the
		// result, each keyed by the local path in getHost.
		registerHandler(29, new CmdRouter.CmdListener() {

			@Override
			public void onMessage(Message msg) {
				ItemListRequest request = ItemListRequest.fromBundle(msg.getData());
				switch (request.getSubCMD()) {
					case 7:
						String path = request.getHost();
						int percent = request.getPort();
						AppLogger.logFatal("attendance~", "AttendanceAppealsEditView(IMAGE_PROGRESS) : " + percent);
						imageAdapter.updatePercent(path, percent);
						break;
					case 8:
						String originPath = request.getHost();
						int errorCode = request.getRetry();
						String imageUrl = request.getUser();
						AppLogger.logFatal("attendance~", "AttendanceAppealsEditView(IMAGE_RESULT) : " + errorCode + " , " + originPath);
						// On success the local path is mapped to the returned URL and the tile
						// shows 100. On failure the path goes to addCheckedPath and the tile gets
						// -1.
						if (errorCode == ItemListRequest.KIND_ONE) {
							imageData.putPathMapping(originPath, imageUrl);
							imageAdapter.updatePercent(originPath, 100);
						} else {
							imageData.addCheckedPath(originPath);
							imageAdapter.updatePercent(originPath, -1);
						}
						break;
				}
			}
		});
	}

	/**
	 * Creates the dialog lazily and never shows a second one; hiding does nothing when no dialog
	 * is showing. A shown dialog dismisses itself after 60000 ms, because its callback always
	 * returns true.
	 */
	private void showLoading(boolean showIt) {
		if (showIt) {
			if (waitDialog == null) {
				waitDialog = new WaitDialog(activity);
			}
			if (waitDialog.isShowing()) return;
			waitDialog.showTimed(activity.getStringRes(R.string.company_contacts_loading), 60000, new WaitDialog.TimeoutCallback() {
				@Override
				public boolean shouldDismiss() {
					return true;
				}
			});
		} else {
			if (waitDialog == null) return;
			if (!waitDialog.isShowing()) return;
			waitDialog.dismiss();
		}
	}

}
