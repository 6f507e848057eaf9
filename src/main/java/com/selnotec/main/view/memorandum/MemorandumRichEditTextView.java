/*
 * Runs the memo editing screen. It binds one Memorandum from the MemorandumController to a rich
 * text editor, a title field, a label flow layout and remind, delete and picture rows, and
 * switches between a read mode and an edit mode. attachActivity picks or creates the memo first;
 * onCreateView then finds the views, builds the editor, binds listeners and fills title and
 * labels. saveMemo and handleBack send edits to the controller. Results come back through
 * registerCallbacks: command 22 messages rewrite the memo and editor by subCMD, and command 11
 * messages route group lookups. The plainText and cursorPos fields keep a copy of the editor text
 * with image markers spliced in, and that copy feeds the saved snapshot.
 */
package com.selnotec.main.view.memorandum;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.memorandum.MemorandumRichEditTextActivity;
import com.selnotec.main.annotation.ViewLayoutId;
import com.selnotec.main.chatMsg.MsgCopyMgr.CopyMgrHub;
import com.selnotec.main.chatMsg.SpanData.BaseSpanData;
import com.selnotec.main.chatMsg.SpanData.SizedSpanData;
import com.selnotec.main.chatMsg.span.MessageSpan;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.BitmapUtils;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.InputFilters;
import com.selnotec.main.misc.ScreenInfo;
import com.selnotec.main.misc.StatisticsHelper;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.misc.memorandum.MemorandumRichEditText;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.objects.LabelItem;
import com.selnotec.main.objects.Memorandum;
import com.selnotec.main.objects.TextHolder;
import com.selnotec.main.objmgr.list.MemorandumController;
import com.selnotec.main.processPM.MemorandumPM;
import com.selnotec.main.processPM.ProcessPacket;
import com.selnotec.main.view.BaseView;
import com.selnotec.main.viewData.actions.AddPicOption;
import com.selnotec.main.viewData.ChatMsgViewData;
import com.selnotec.main.widget.CCResizeLayout;
import com.selnotec.main.widget.DateTimePicker.DateTimePicker;
import com.selnotec.main.widget.dialog.WaitDialogManager;
import com.selnotec.main.widget.label.FlowLayout;
import com.selnotec.main.widget.label.TagAdapter;
import com.selnotec.main.widget.label.TagFlowLayout;
import com.selnotec.main.widget.menu.ButtonsMenu;
import com.selnotec.main.widget.newDialog.CommonDialog;
import com.selnotec.main.widget.popup.MemoRemindMenu;
import com.selnotec.main.widget.popup.PhotoSourceMenu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The view fields are filled in onCreateView and cleared in onReleaseView. readMode starts true
 * and is changed only inside switchMode, so the editor's editability, the action bar item and the
 * online flag stay in step with it.
 */
@ViewLayoutId(value = R.layout.memorandum_rich_edit_text_view)
public class MemorandumRichEditTextView extends BaseView implements View.OnClickListener {

    private MemorandumRichEditTextActivity mActivity = null;
    private Memorandum memo = null;
    private MemorandumController memoManager = null;
    private TagFlowLayout labelLayout = null;
    private LinearLayout remindTimeLayout = null;
    private ImageView remindTimeIcon = null;
    private TextView remindTimeText = null;
    private LinearLayout deleteLayout = null;
    private LinearLayout selectPictureLayout = null;
    private LinearLayout titleLayout = null;
    private MemorandumRichEditText richEditText = null;
    /**
     * The last clicked view or menu id. It is -1 at creation, set by onClick,
     * onOptionsItemSelected and getHeadLoader, and reset to 0 once isClickIgnored accepts it.
     */
    private int clickedId = -1;
    /**
     * 0 means a new memo is being written: attachActivity creates one and the delete dialog never
     * removes it through the controller. Any other value opens the controller's current memo in
     * read mode.
     */
    private int fromType = -1;
    private CopyMgrHub copyManager = null;
    /**
     * The editor text with image markers of the form @!#2&name#!@ spliced in by insertImage. It
     * stays null until loadContent, onResume or applyMemoUpdate sets it, and saveMemo turns it
     * into the snapshot.
     */
    private String plainText = null;
    /**
     * An offset into plainText, not into the editor, where the next marker is spliced. onResume
     * copies it from the editor caret and insertImage moves it past each marker it adds.
     */
    private int cursorPos = 0;
    /**
     * Set by a caller before a subCMD 16 message arrives. The pattern matches found in it are
     * stored in the controller's replacements map under the inserted span text.
     */
    private String sourceText = null;
    /**
     * The trimmed content taken as saved. saveMemo and handleBack compare the editor text with it
     * to detect edits; it is empty for a new memo.
     */
    private String originalText = "";
    /**
     * Shared by the label dialog and the save prompt in handleBack, so whichever dialog was opened
     * last is the one referenced here.
     */
    private CommonDialog labelDialog = null;
    private WaitDialogManager loadingDialog = null;
    /**
     * Picture picking state handed to the camera and album screens. onResume reads its selected
     * count to decide whether to upload images.
     */
    private AddPicOption pictureData = null;
    private DateTimePicker dateTimePicker = null;
    private RelativeLayout labelContainer = null;
    private EditText titleEdit = null;
    private CCResizeLayout resizeLayout = null;
    /**
     * True while viewing. Image inserts, label clicks and title focus all leave read mode through
     * switchMode(false) before they act.
     */
    private boolean readMode = true;
    /**
     * A reusable span parser. The memo content is fed to it with setPlainText and parseSpanData,
     * and the spanned text and image names are read back from it.
     */
    private ChatMsgViewData spanHelper = null;
    private TextView labelHint = null;
    private TagAdapter<java.lang.String> labelAdapter = null;
    /**
     * Label ids mapped to names as currently shown. Negative ids are local labels not yet
     * confirmed; subCMD 32 swaps them for the ids in the packet.
     */
    private HashList<Integer, String> labelMap = null;

    /**
     * clickedId and fromType have to be set before attachActivity, because attachActivity reads
     * fromType to decide whether to open or create the memo.
     */
    public static MemorandumRichEditTextView newInstance(BaseActivity parent, int fromType) {
        MemorandumRichEditTextView richEditTextView = new MemorandumRichEditTextView();
        richEditTextView.clickedId = -1;
        richEditTextView.fromType = fromType;
        richEditTextView.attachActivity(parent);
        return richEditTextView;
    }

    @Override
    public void attachActivity(BaseActivity parent) {
        // Reattaching to the same activity returns early, so a second call does not create another
        // memo.
        if (mActivity == parent) {
            return;
        }
        super.attachActivity(parent);
        // The parent has to be a MemorandumRichEditTextActivity, otherwise this cast throws
        // ClassCastException.
        this.mActivity = (MemorandumRichEditTextActivity) parent;
        final MainApp app = mActivity.getMainApp();
        this.memoManager = app.getMemorandumController();
        this.pictureData = new AddPicOption();
        this.copyManager = app.getChatMessageManager().getCopyManager();
        int currentId = memoManager.getCurrentMemoId();
        // A non-zero fromType opens the controller's current memo when its id is above -1 and
        // keeps its trimmed content as the baseline. With no current id it creates a memo keyed by
        // elapsed seconds in data state 1; saveMemo always sends content for state 1 and skips the
        // modified message.
        if (fromType != 0) {
            AppLogger.logFatal("richEditText", "MemorandumRichEditTextView mFromType= " + fromType + " memoId=" + currentId);
            if (currentId > -1) {
                this.memo = memoManager.getOrCreateMemo(currentId);
                originalText = memo.getContent().trim();
            } else {
                this.memo = memoManager.getOrCreateMemo(TimeUtil.getElapsedSeconds());
                this.memo.setDataState(1);
            }
        } else {
            // fromType 0 always starts a new memo with priority 1 and makes it the controller's
            // current memo, so later lookups by current id find it.
            this.memo = memoManager.getOrCreateMemo(TimeUtil.getElapsedSeconds());
            this.memo.setDataState(1);
            this.memo.setPrio(1);
            memoManager.setCurrentMemoId(memo.getMemoId());
        }
    }

    public Memorandum getMemo() {
        return memo;
    }

    public void setSourceText(String sourceText) {
        this.sourceText = sourceText;
    }

    /**
     * The order matters. Views are looked up first; initViews needs richEditText and titleLayout;
     * bindListeners needs every clickable view; refreshView needs the labelMap and labelAdapter
     * that initViews creates.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        super.onCreateView(inflater, viewGroup, bundle);
        remindTimeLayout = (LinearLayout) rootView.findViewById(R.id.ll_remind_time);
        remindTimeIcon = (ImageView) rootView.findViewById(R.id.iv_remind_time);
        remindTimeText = (TextView) rootView.findViewById(R.id.remindTimeTv);
        deleteLayout = (LinearLayout) rootView.findViewById(R.id.ll_del_memo);
        selectPictureLayout = (LinearLayout) rootView.findViewById(R.id.ll_select_picture);
        resizeLayout = (CCResizeLayout) rootView.findViewById(R.id.memorandum_rich_edit_text_view);
        richEditText = (MemorandumRichEditText) rootView.findViewById(R.id.rich_edit_text_container);
        richEditText.setTextIsSelectable(true);
        labelContainer = (RelativeLayout) rootView.findViewById(R.id.rl_label);
        titleLayout = (LinearLayout) rootView.findViewById(R.id.titleLl);
        titleEdit = (EditText) rootView.findViewById(R.id.et_title);
        labelHint = (TextView) rootView.findViewById(R.id.tv_label_hint);
        labelLayout = (TagFlowLayout) rootView.findViewById(R.id.tfl_label);
        // Asks the controller for the lowest local label id, which showLabelDialog later reads
        // through getMinLocalLabelId.
        memoManager.requestMinLocalLabelId(mActivity);
        initViews();
        bindListeners();
        refreshView();
        return rootView;
    }

    /**
     * Builds the span helper, wires the editor, sets the starting mode and loads any existing
     * content. The label adapter is bound to labelMap itself, so later changes to that map show
     * after notifyDataChanged.
     */
    private void initViews() {
        this.spanHelper = new ChatMsgViewData(mActivity.getMainApp());
        spanHelper.setPendingCount(1);
        richEditText.setup(mActivity.getMainApp(), this, copyManager, mActivity);
        // The mode is set before loadContent because loadContent appends the last-modified line
        // only in read mode. A non-zero fromType opens in read mode.
        switchMode(fromType != 0);
        if (!readMode) {
            richEditText.requestFocus();
        }
        if (!TextUtils.isEmpty(memo.getContent())) {
            loadContent();
        }
        labelMap = new HashList<>();
        // Each tag inflates flag_adapter as a TextView with attachToRoot false, so the flow layout
        // adds the view itself.
        labelAdapter = new TagAdapter<String>(labelMap) {
            @Override
            public View getView(FlowLayout parent, int position, Integer id, String name) {
                TextView textView = (TextView) MemorandumRichEditTextView.this.mActivity.getLayoutInflater()
                        .inflate(R.layout.flag_adapter, labelLayout, false);
                textView.setText(name);
                return textView;
            }
        };
        labelLayout.setAdapter(labelAdapter);
    }

    /**
     * The only place readMode changes. When entering read mode, focus moves to the title row and
     * the keyboard is closed before the editor turns read-only, so the editor is not left focused
     * with the keyboard up.
     */
    private void switchMode(boolean toRead) {
        if (toRead) {
            titleLayout.requestFocus();
            mActivity.closeSoftInput(this.getView());
        }
        richEditText.setEditable(!toRead);
        readMode = toRead;
        mActivity.setOnlineFlag(!readMode);
        AppLogger.logInfo("richEditText", "MemorandumRichEditTextView switchToMode  mIsRead=" + readMode);
        updateActionBar();
    }

    /**
     * Menu item 0 shows an edit icon in read mode and the save string in edit mode. Pressing
     * item_first toggles between the two in onOptionsItemSelected.
     */
    private void updateActionBar() {
        if (readMode) {
            mActivity.getMenuHelper().setItem(0, true, R.drawable.edit);
        } else {
            mActivity.getMenuHelper().setItem(0, false, R.string.save);
        }
    }

    /**
     * The clicked id is stored before dispatch so isClickIgnored can test it later. The log
     * message is built first and written after whichever branch runs.
     */
    @Override
    public void onClick(View view) {
        this.clickedId = view.getId();
        String msg = "MemorandumRichEditTextView, click, id= " + clickedId;
        if (view == labelContainer) {
            if (readMode) {
                switchMode(false);
            }
            showLabelDialog();
        } else if (view == remindTimeLayout) {
            mActivity.closeSoftInput(remindTimeLayout);
            // For a new memo the picker only changes the local memo (isNewAdd false). For an
            // existing memo, one with a reminder opens MemoRemindMenu and one without opens the
            // picker with isNewAdd true, which queues a request.
            if (fromType == 0) {
                StatisticsHelper.reportCount(10059, 0);
                showRemindPicker(false);
            } else {
                if (memo.isRemindMe()) {
                    new MemoRemindMenu(mActivity, 0, memo.getMemoId());
                } else {
                    showRemindPicker(true);
                }
            }
        } else if (view == deleteLayout) {
            mActivity.closeSoftInput(this.getView());
            new CommonDialog.Builder(mActivity)
                    .setTitleRes(R.string.is_sure_delete_memo)
                    .setConfirmButton(new CommonDialog.ButtonClickListener() {
                        @Override
                        public boolean onClick(CommonDialog dialog) {
                            // A new memo is not deleted through the controller. An existing one is
                            // deleted by id and data state. Both branches then call
                            // showProhibitDialog.
                            if (fromType == 0) {
                                mActivity.showProhibitDialog();
                            } else {
                                mActivity.getMainApp().getMemorandumController().deleteMemo(mActivity, memo.getMemoId(), memo.getDataState());
                                mActivity.showProhibitDialog();
                            }
                            return true;
                        }
                    })
                    .setCancelButtonRes(R.string.cancel, null)
                    .show();

        } else if (view == selectPictureLayout) {
            mActivity.closeSoftInput(this.getView());
            PhotoSourceMenu.show(this.mActivity, new ButtonsMenu.ItemSelectListener() {
                @Override
                public void onSelect(int index) {
                    switch (index) {
                        case 0:
                            // A memo holds at most 50 images; at the limit a message formatted
                            // with 50 is shown and no picker opens. Below it, read mode is left
                            // with the caret at the end, so the picked image is inserted after the
                            // existing text.
                            if (richEditText.getImgCount() < 50) {
                                if (readMode) {
                                    richEditText.setSelection(richEditText.getText().length());
                                    switchMode(false);
                                }
                                ActivitySwitcher.switchToTakePhoto((BaseActivity) mActivity, pictureData);
                            } else {
                                mActivity.showMessage(String.format(mActivity.getStringRes(R.string.metion_memo_max_add_pic_size), 50));
                            }

                            break;
                        case 1:
                            // Unlike the camera branch, the album branch stores the current image
                            // count in pictureData before switching screens.
                            int curImgCount = richEditText.getImgCount();
                            if (curImgCount < 50) {
                                pictureData.setPicCount(curImgCount);
                                if (readMode) {
                                    richEditText.setSelection(richEditText.getText().length());
                                    switchMode(false);
                                }
                                ActivitySwitcher.switchToPhotoAlbum((BaseActivity) mActivity, pictureData);
                            } else {
                                mActivity.showMessage(String.format(mActivity.getStringRes(R.string.metion_memo_max_add_pic_size), 50));
                            }

                            break;
                    }
                }
            });
        } else if (view == titleEdit) {
            titleEdit.setCursorVisible(true);
            titleEdit.requestFocus();
            switchMode(false);
        }
        AppLogger.logVerbose(msg);
    }

    /**
     * Listeners on the remind, delete, picture and label rows go to onClick. The title, the editor
     * and the label layout get their own listeners, each of which leaves read mode or shows the
     * keyboard.
     */
    private void bindListeners() {
        remindTimeLayout.setOnClickListener(this);
        deleteLayout.setOnClickListener(this);
        selectPictureLayout.setOnClickListener(this);
        labelContainer.setOnClickListener(this);
        titleEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean isGetFocus) {
                if (isGetFocus) {
                    if (readMode) {
                        switchMode(false);
                    }
                }
            }
        });
        // The title filters run on each edit: one is built from a newline pattern, and one caps
        // the title at 80 bytes and shows title_already_max_length each time it trims input.
        titleEdit.setFilters(new InputFilter[]{
                InputFilters.regexFilter("\n", null),
                InputFilters.maxBytesFilter(80,
                        new InputFilters.FilterCallback() {
                            @Override
                            public void onFiltered() {
                                mActivity.showMessageRes(R.string.title_already_max_length);
                            }
                        })
        });
        // Focusing the editor shows the keyboard only in edit mode, so in read mode focus leaves
        // the keyboard hidden.
        richEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean isGetFocus) {
                if (!readMode && isGetFocus) {
                    mActivity.showSoftInput(richEditText);
                }
            }
        });
        // A click in edit mode reopens the keyboard only when the resize layout reports it hidden,
        // for example after the user closed it while the editor kept focus.
        richEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!readMode) {
                    if (!resizeLayout.isSoftInputShown()) {
                        mActivity.showSoftInput(richEditText);
                    }
                }
            }
        });
        // Tapping the tag area behaves like tapping the label row: it leaves read mode and opens
        // the label dialog. Returning true reports the click as consumed.
        labelLayout.setOnLayoutClickListener(new TagFlowLayout.OnLayoutClickListener() {
            @Override
            public boolean onLayoutClick() {
                if (readMode) {
                    switchMode(false);
                }
                showLabelDialog();
                return true;
            }
        });
    }

    @Override
    @SuppressLint("MissingSuperCall")
    public void onResume() {
        richEditText.setHighlightColor(mActivity.getColorRes(R.color.highlighted_text_material_light));
        BaseActivity topActivity = MainApp.getInstance().getActivityStackManager().getTopActivity();
        boolean isRightAct = topActivity != null && topActivity instanceof MemorandumRichEditTextActivity;
        AppLogger.logInfo("mirror_zh", "MemorandumRichEditTextView:onResume:372:isRightAct=" + isRightAct);
        // Runs only when isReusable() is true and the editor is the top activity. Picked images
        // (pic count > 0) are uploaded. Text and caret are recorded first, because insertImage
        // later splices markers into plainText at cursorPos. The loading dialog stays until subCMD
        // 20 or 22.
        if (isReusable() && isRightAct) {
            if (pictureData.getSelectedCount() > 0) {
                memoManager.uploadImages(mActivity, pictureData);
                plainText = richEditText.getEditableText().toString();
                cursorPos = richEditText.getSelectionStart();
                showLoading(true);
            }
        }
    }

    /**
     * Creates the wait dialog on first use and shows it non-cancelable only if it is not already
     * showing, so repeated calls do not stack dialogs. Hiding dismisses it and drops the
     * reference, so the next show builds a new manager; hiding when nothing is showing changes
     * nothing.
     */
    private void showLoading(boolean isShow) {
        if (isShow) {
            if (this.loadingDialog == null) {
                this.loadingDialog = new WaitDialogManager(this.mActivity);
            }
            if (!this.loadingDialog.isShowing()) {
                this.loadingDialog.showNonCancelable(mActivity.getStringRes(R.string.wait_until_data_loaded));
            }
        } else {
            if (this.loadingDialog != null && this.loadingDialog.isShowing()) {
                this.loadingDialog.dismiss();
                this.loadingDialog = null;
            }
        }
    }

    /**
     * Returns false (not ignored) for id 1, home, item_first and the remind, delete and picture
     * rows, and resets clickedId to 0, so the same click is accepted once and a second call
     * returns true. Any other id, including -1, 0 and the label row, returns true.
     */
    public boolean isClickIgnored() {
        int id = this.clickedId;
        if (id == 1 || id == android.R.id.home || id == R.id.item_first || id == R.id.ll_remind_time
                || id == R.id.ll_del_memo || id == R.id.ll_select_picture) {
            this.clickedId = 0;
            return false;
        }
        return true;
    }

    /**
     * Stores the given value in clickedId, letting a caller set the click source that
     * isClickIgnored later tests.
     */
    public void getHeadLoader(int headLoader) {
        this.clickedId = headLoader;
    }

    /**
     * Every menu item is reported as handled, including ids matched by neither branch.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //返回上一级
        if (id == android.R.id.home) {
            this.clickedId = android.R.id.home;
            mActivity.onBackClicked();
        } else if (id == R.id.item_first) {//顶部菜单：新增或编辑
            // When both editor and title are blank after trimming, the mode stays as it is and
            // nothing is saved.
            if (TextUtils.isEmpty(richEditText.getText().toString().trim())
                    && TextUtils.isEmpty(titleEdit.getText().toString().trim())) {
                mActivity.showMessageRes(R.string.memo_is_empty);
                return true;
            }
            // From read mode this opens editing with the caret at the end. From edit mode,
            // switchMode(true) runs first and then saveMemo, so readMode is already true while
            // saving and while the last-modified line is added.
            switchMode(!readMode);
            if (!readMode) {
                richEditText.requestFocus();
                richEditText.setSelection(richEditText.getText().length());
            } else {
                clickedId = R.id.item_first;
                saveMemo();
                // A memo in data state 1 gets no modified message, only the showProhibitDialog
                // call that follows.
                if (this.memo.getDataState() != 1) {
                    mActivity.showMessageRes(R.string.modify_memo_success);
                }
                mActivity.showProhibitDialog();
            }
        }
        return true;
    }

    /**
     * Saves title and labels first, then the snapshot and content. Labels and title go to the
     * controller only when either changed and the memo is not in data state 1; for state 1 they
     * stay on the memo object that is later passed to memoManager.saveMemo.
     */
    public void saveMemo() {
        String trimText = richEditText.getText().toString().trim();
        String title = titleEdit.getText().toString();
        if (memo.isLabelChanged(labelMap.keys())
                || !title.equals(memo.getTitle())) {
            memo.clearLabelList();
            for (int i = 0; i < labelMap.size(); i++) {
                // putLabel returns a LabelItem for each id and name pair, in labelMap order, and
                // the memo stores it under the item's own id.
                LabelItem item = memoManager.putLabel(labelMap.keyAt(i), labelMap.getAt(i));
                memo.addLabel(item.getId(), item);
            }
            memo.setTitle(title);
            if (memo.getDataState() != 1) {
                memoManager.saveLabelsForMemo(mActivity, memo.getMemoId(), memo.getLabelList(), title);
            }
        }

        int dataState = memo.getDataState();
        String msg = "item_first, fromType= " + this.fromType + ", trimText= " + trimText + ", dataState= " + dataState;

        // A plainText already set by onResume, loadContent or an update is reused, so image
        // markers survive. Otherwise (or with no image to mark: the text as edited) the raw editor text is taken.
        if (this.plainText == null || richEditText.getImgCount() == 0) {
            this.plainText = richEditText.getEditableText().toString();
        }
        // Text made only of spaces, tabs and newlines becomes empty, so the snapshot is blank
        // instead of a run of line breaks.
        if ("".equals(this.plainText.replace("\n", "").replace(" ", "").replace("\t", ""))) {
            this.plainText = "";
        }
        // For example, plainText "hi\n@!#2&abc#!@\n" gives "hi\n[" + the photo string + "]\n":
        // each marker form becomes a bracketed resource word, and text between two U+202C
        // characters is removed.
        String snapShots = stripPlaceholders(this.plainText);
        msg += ", snapShots= " + snapShots;
        memo.setSnapShots(snapShots);
        memo.setTitle(titleEdit.getText().toString());
        int imageCount = richEditText.getImgCount();
        // Content is sent when the memo is in data state 1, or when the trimmed editor text
        // differs from originalText. originalText then takes the new text, so saving again without
        // edits sends nothing.
        if ((dataState != 1 && !trimText.equals(originalText)) || dataState == 1) {
            msg += ", imageCount= " + richEditText.getImgCount();
            StatisticsHelper.reportCount(10060, 0);
            memo.setImageCount(imageCount);
            memoManager.saveMemo(mActivity, richEditText.getText().toString(), memo);
            originalText = trimText;
        }
        // After every save, whether or not content was sent, appendCentered adds a last-modified
        // line with the current time to the editor.
        this.richEditText.appendCentered(formatUpdateTime(TimeUtil.getElapsedSeconds()), R.color.number_default_color);
        AppLogger.logFatal("richEditText", msg);
    }

    /**
     * Read mode leaves at once. In edit mode the trimmed editor text is compared with
     * originalText, the label ids with the memo's, and the title with the stored title (null
     * counts as empty). Any difference opens a save prompt whose wording depends on data state 1.
     */
    public void handleBack() {
        if (readMode) {
            mActivity.showProhibitDialog();
            return;
        }
        TextHolder wrapper = this.getEditableWrapper();
        String editableText = wrapper.getText().toString().trim();
        String lastTitle = memo.getTitle() == null ? "" : memo.getTitle();
        //修改过
        if (!originalText.equals(editableText)
                || memo.isLabelChanged(labelMap.keys())
                || !titleEdit.getText().toString().equals(lastTitle)) {
            // labelDialog is reused for this prompt, so a label dialog still open is dismissed
            // before it is replaced.
            if (labelDialog != null && labelDialog.isShowing()) {
                labelDialog.dismiss();
            }
            labelDialog = new CommonDialog.Builder(mActivity)
                    .setCancelType(1)
                    .setTitleRes(memo.getDataState() == 1 ? R.string.save_memo_or_not : R.string.save_modified_or_not)
                    .setConfirmButtonRes(R.string.confirm, new CommonDialog.ButtonClickListener() {
                        @Override
                        public boolean onClick(CommonDialog commonDialog) {
                            // Confirming with both fields blank shows memo_is_empty and skips
                            // saving, but still calls showProhibitDialog, as cancel does.
                            if (TextUtils.isEmpty(richEditText.getText().toString().trim())
                                    && TextUtils.isEmpty(titleEdit.getText().toString().trim())) {
                                mActivity.showMessageRes(R.string.memo_is_empty);
                            } else {
                                saveMemo();
                                if (memo.getDataState() != 1) {
                                    mActivity.showMessageRes(R.string.modify_memo_success);
                                }
                            }
                            mActivity.showProhibitDialog();
                            return true;
                        }
                    })
                    .setCancelButtonRes(R.string.cancel, new CommonDialog.ButtonClickListener() {
                        @Override
                        public boolean onClick(CommonDialog dialog) {
                            mActivity.showProhibitDialog();
                            return true;
                        }
                    })
                    .show();
        } else {
            mActivity.showProhibitDialog();
        }
    }

    /**
     * Puts an image into the editor and the matching marker into plainText at cursorPos. The image
     * has to start a line: at offset 0, or after a newline, only the image goes in; otherwise a
     * newline is added before it. Example: plainText "ab", cursorPos 2, the caret after "b" and
     * name "x.jpg" add a newline and the image to the editor, splice "\n@!#2&x.jpg#!@\n" (15
     * characters) into plainText, and move cursorPos from 2 to 17.
     */
    private void insertImage(String imageMemoTempId, String imageName) {
        Bitmap placeholder;
        float scale = ScreenInfo.getPicScale();
        float ps = 1.0f;
        if (scale != 1.0f) {
            ps *= scale;
        }
        Bitmap bitmap = mActivity.getMainApp().loadScaledBitmap(imageMemoTempId, ps);
        // When no bitmap loads, the default loading drawable is used so the span still shows an
        // image.
        if (bitmap == null) {
            placeholder = BitmapUtils.decodeResource(mActivity.getMainApp().getBaseContext(), R.drawable.image_default_loading);
        } else {
            placeholder = bitmap;
        }
        ImageSpan imageSpan = new ImageSpan(mActivity.getMainApp().getBaseContext(), placeholder, ImageSpan.ALIGN_BOTTOM);
        // The span covers the whole image name, so the editor text holds the name under the drawn
        // image; getImgCount and the marker both refer to it.
        SpannableString emoji = new SpannableString(imageName);
        emoji.setSpan(imageSpan, 0, imageName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        int index = richEditText.getSelectionStart();
        Editable editable = richEditText.getEditableText();
        SpannableString singleLine = new SpannableString("\n");
        if (index == 0) {
            editable.insert(index, emoji);
            String before = plainText.substring(0, cursorPos);
            String after = plainText.substring(cursorPos);
            String add = "@!#2&" + imageName + "#!@\n";
            plainText = before + add + after;
            index += emoji.length();
            cursorPos += add.length();
        } else {
            // index is above 0 in this branch, so index - 1 is a valid offset for reading the
            // character before the caret.
            CharSequence cs = richEditText.getText().subSequence(index - 1, index);
            if (cs.toString().equals("\n")) {
                editable.insert(index, emoji);
                String before = plainText.substring(0, cursorPos);
                String after = plainText.substring(cursorPos);
                String add = "@!#2&" + imageName + "#!@\n";
                plainText = before + add + after;
                index += emoji.length();
                cursorPos += add.length();
            } else {
                editable.insert(index, singleLine);
                editable.insert(index + singleLine.length(), emoji);
                String before = plainText.substring(0, cursorPos);
                String after = plainText.substring(cursorPos);
                String add = "\n@!#2&" + imageName + "#!@\n";
                plainText = before + add + after;
                index += emoji.length() + singleLine.length();
                cursorPos += add.length();
            }
        }
        richEditText.setSelection(index);
        // This trailing newline goes into the editor only; the marker added to plainText already
        // ends with its own newline.
        editable.insert(index, singleLine);
    }

    /**
     * The hint shows only when there are no labels. INVISIBLE rather than GONE keeps its space in
     * the layout.
     */
    private void updateLabelHint() {
        labelHint.setVisibility(labelAdapter.getCount() > 0 ? View.INVISIBLE : View.VISIBLE);
        labelAdapter.notifyDataChanged();
    }

    /**
     * The dialog edits a copy of labelMap, so cancelling leaves the shown labels as they were;
     * confirming rebuilds labelMap from the dialog's selection.
     */
    private void showLabelDialog() {
        HashList<Integer, String> curLabelMap = labelMap.copy();
        final MemoAddLabelView labelView = MemoAddLabelView.newInstance(mActivity, memoManager.getMinLocalLabelId(), curLabelMap);
        labelView.getHeadLoader(10);
        labelView.createView();
        mActivity.closeSoftInput(getView());
        labelDialog = new CommonDialog.Builder(mActivity)
                .setCancelType(1)
                .setCustomView(labelView)
                .setConfirmButtonRes(R.string.confirm, new CommonDialog.ButtonClickListener() {
                    @Override
                    public boolean onClick(CommonDialog dialog) {
                        final MemoAddLabelView view = (MemoAddLabelView) dialog.getCustomView();
                        if (view == null) {
                            AppLogger.logError("memorandum~", "MemorandumRichEditTextView(addLabel) : add label view error");
                            return true;
                        } else if (!view.submitInput()) {
                            return false;
                        }
                        HashList<Integer, String> labelInput = view.getSelectedLabels();
                        final int size = labelInput.size();
                        // The dialog's last temporary id becomes the controller's minimum local
                        // label id, which the next dialog starts from.
                        memoManager.setMinLocalLabelId(view.getLastTempId());
                        labelMap.clear();
                        MemorandumPM memorandumPM = MemorandumPM.getMemoPM(31);
                        int addCount = 0;
                        for (int i = 0; i < size; i++) {
                            int tmpId = labelInput.keyAt(i);
                            String labelName = labelInput.getAt(i);
                            // Negative ids are new local labels. Each one is written into memo
                            // slot 0 of a single getMemoPM(31) request at slot addCount, so two
                            // new labels land in slots 0 and 1. Existing ids only go back into
                            // labelMap.
                            if (tmpId < 0) {
                                memorandumPM.setLabelId(0, addCount, tmpId);
                                memorandumPM.setLabelContent(0, addCount, labelName);
                                addCount++;
                            }
                            labelMap.putLast(tmpId, labelName);
                        }
                        // The request is queued only when at least one new label exists. Its label
                        // size is the count of new labels and memo slot 0 holds this memo's id;
                        // subCMD 32 later replaces the temporary ids.
                        if (addCount > 0) {
                            memorandumPM.setLabelSize(0, addCount);
                            memorandumPM.setMemoNum(1);
                            memorandumPM.setMemoID(0, memo.getMemoId());
                            mActivity.addTask(memorandumPM);
                        }
                        updateLabelHint();
                        return true;
                    }
                })
                .setCancelButtonRes(R.string.cancel, new CommonDialog.ButtonClickListener() {
                    @Override
                    public boolean onClick(CommonDialog dialog) {
                        return true;
                    }
                })
                .show();
    }

    /**
     * Registers two handlers: command 22 carries memo results, dispatched by subCMD, and command
     * 11 carries group lookup results. subCMD 9, 16, 20, 22, 23 and 32 do not compare memo ids,
     * and subCMD 1 checks them only inside applyMemoUpdate.
     */
    @Override
    protected void registerCallbacks() {
        registerHandler(22, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                MemorandumPM mMemoPM = MemorandumPM.genProcessMsg(msg.getData());
                switch (mMemoPM.getSubCMD()) {
                    // In read mode, once the memo's data is initialised, the editor is rebuilt
                    // from the stored content and spans. A last-modified line follows, or a
                    // waiting hint when the update time is not positive.
                    case 9:
                        if (readMode) {
                            if (memo.getIsDataInit()) {
                                spanHelper.setPlainText(memo.getContent());
                                spanHelper.parseSpanData(memo.getSpans());
                                memo.setImageFnList(spanHelper.getFaceNames());
                                richEditText.setText(spanHelper.getSpannedText());
                                if (memo.getUpdateTime() > 0) {
                                    richEditText.appendCentered(formatUpdateTime(memo.getUpdateTime()), R.color.number_default_color);
                                } else {
                                    richEditText.appendCentered(mActivity.getStringRes(R.string.wait_synchronous), R.color.memo_synchronous_hint);
                                }
                            }
                        }
                        break;
                    // A successful result is applied only while reading, so text being edited is
                    // not replaced by the packet.
                    case 1:
                        if (mMemoPM.getResult() && readMode) {
                            applyMemoUpdate(mMemoPM);
                        }
                        break;
                    // The packet's text and spans replace the memo's image list and the
                    // controller's span list, then go into the editor: inserted at the caret, or
                    // over the selection. Nothing is inserted when the selection start is -1.
                    case 16:
                        ChatMsgViewData replaceData = new ChatMsgViewData(mActivity.getMainApp());
                        replaceData.setPlainText(mMemoPM.getOriginalString(0));
                        replaceData.parseSpanData(mMemoPM.getSpans(0));
                        ArrayList<String> newImages = replaceData.getFaceNames();

                        memo.setImageFnList(newImages);
                        ArrayList<BaseSpanData> newSpanList = replaceData.getSpanList();
                        memoManager.setSpanList(newSpanList);
                        SpannableString spannableString = replaceData.getSpannedText();
                        int startSelection = richEditText.getSelectionStart();
                        int endSelection = richEditText.getSelectionEnd();
                        int markRight = -1;
                        if (startSelection > -1 && endSelection == startSelection) {
                            richEditText.getEditableText().insert(startSelection, spannableString);
                        } else if (startSelection > -1 && endSelection > startSelection) {
                            richEditText.getEditableText().replace(startSelection, endSelection, spannableString);
                        }
                        HashMap<String, ArrayList<String>> replacements = memoManager.getReplacements();
                        // Without sourceText there is nothing to map, so the handler returns
                        // before reaching its break.
                        if (sourceText == null) {
                            return;
                        }
                        // For each match in sourceText, the first type-17 span whose right edge
                        // differs from the last marked one provides the key, which is the span's
                        // text in the inserted string. The matched source text is added to the
                        // replacements list under that key. Example: two matches and two type-17
                        // spans with different right edges map the first match to the first span's
                        // text and the second match to the second span's text.
                        String pattern_text = "\\[引用：[^\\]]+?\\]";
                        Pattern pattern = Pattern.compile(pattern_text, Pattern.CASE_INSENSITIVE);
                        Matcher matcher = pattern.matcher(sourceText);
                        while (matcher.find()) {
                            int start = matcher.start();
                            int end = matcher.end();
                            String original = sourceText.subSequence(start, end).toString();
                            boolean isMark = false;
                            if (newSpanList != null) {
                                for (BaseSpanData spanData : newSpanList) {
                                    if (spanData.getType() == 17 && !isMark) {
                                        SizedSpanData sizedSpanData = (SizedSpanData) spanData;
                                        if (markRight != sizedSpanData.getRight()) {
                                            markRight = sizedSpanData.getRight();
                                            start = spanData.getSpanStart();
                                            end = spanData.getSpanEnd();
                                            String key = spannableString.toString()
                                                    .substring(start, end);
                                            ArrayList<String> orginalList = replacements.get(key);
                                            if (orginalList != null) {
                                                orginalList.add(original);
                                            } else {
                                                ArrayList<String> list = new ArrayList<>();
                                                list.add(original);
                                                replacements.put(key, list);
                                            }
                                            isMark = true;
                                        }
                                    }
                                }
                            }
                        }

                        break;
                    // When this memo's id is in a successful result and the editor activity is on
                    // top, showProhibitDialog is called. The scan stops at the first matching id.
                    case 2:
                        if (mMemoPM.getResult()) {
                            int memoNum = mMemoPM.getMemoNum();
                            for (int i = 0; i < memoNum; i++) {
                                if (mMemoPM.getMemoID(i) == memo.getMemoId()) {
                                    BaseActivity activity = mActivity.getMainApp().getActivityStackManager().getTopActivity();
                                    if (activity != null) {
                                        Class<? extends BaseActivity> cls = activity.getClass();
                                        if (MemorandumRichEditTextActivity.class == cls) {
                                            mActivity.showProhibitDialog();
                                        }
                                    }
                                    break;
                                }
                            }
                        }
                        break;
                    // For each matching id, reminder, priority, title, labels and topping time are
                    // copied and the views refreshed. The editor text is not changed.
                    case 0:
                    case 12:
                        if (mMemoPM.getResult()) {
                            int memoNum = mMemoPM.getMemoNum();
                            for (int i = 0; i < memoNum; i++) {
                                if (memo.getMemoId() == mMemoPM.getMemoID(i)) {
                                    memo.setRemindMe(mMemoPM.getRemindMe(i));
                                    memo.setRemindTime(mMemoPM.getRemindTime(i));
                                    memo.setPrio(mMemoPM.getPrio(i));
                                    memo.setTitle(mMemoPM.getTitle(i));
                                    memoManager.applyLabels(memo, mMemoPM, i);
                                    memo.setToppingTime(mMemoPM.getToppingTime(i));
                                    refreshView();
                                }
                            }
                        }
                        break;
                    // Packets for other memos are ignored, and a failed result means the memo is
                    // gone. After applying, a memo not in data state 1 whose stored image count
                    // differs from the editor's gets the editor count and queues an update.
                    case 3:
                        if (memo.getMemoId() != mMemoPM.getMemoID(0)) {
                            return;
                        }
                        if (!mMemoPM.getResult()) {
                            mActivity.showMessageRes(R.string.the_memorandum_has_deleted);
                            mActivity.showProhibitDialog();
                            return;
                        }
                        applyMemoUpdate(mMemoPM);
                        if (memo.getDataState() != 1
                                && memo.getImageCount() != richEditText.getImgCount()) {
                            memo.setImageCount(richEditText.getImgCount());
                            mActivity.addTask(MemorandumPM.genPMUpdateImageCount(memo.getMemoId(), memo.getImageCount()));
                        }
                        break;
                    // Applies a successful update for this memo. The synced message is skipped
                    // when isCCAddMemo is set.
                    case 4:
                        if (mMemoPM.getResult() && mMemoPM.getMemoID(0) == memo.getMemoId()) {
                            applyMemoUpdate(mMemoPM);
                            if (!mMemoPM.isCCAddMemo()) {
                                mActivity.showMessageRes(R.string.already_sync_memo);
                            }
                        }
                        break;
                    // An uploaded image is ready. The thumb path keys the bitmap and the compress
                    // path is the name inserted into the editor and plainText. Loading is hidden
                    // before inserting.
                    case 20:
                        String keyString = mMemoPM.getThumPath(0);
                        String path = mMemoPM.getCompressPath(0);
                        showLoading(false);
                        insertImage(keyString, path);
                        break;
                    // Applied only when packet slot 0 has content; the memo id is not compared
                    // here.
                    case 23:
                        if (mMemoPM.getContents(0) != null) {
                            applyImageUpdate(mMemoPM);
                        }
                        break;
                    // Ends the loading dialog started in onResume without inserting anything.
                    case 22:
                        showLoading(false);
                        break;
                    // Works like 23, but only for this memo. A failed result means it was deleted.
                    case 25:
                        if (memo.getMemoId() != mMemoPM.getMemoID(0)) {
                            return;
                        }
                        if (mMemoPM.getResult()) {
                            if (mMemoPM.getContents(0) != null) {
                                applyImageUpdate(mMemoPM);
                            }
                            return;
                        }
                        mActivity.showMessageRes(R.string.the_memorandum_has_deleted);
                        mActivity.showProhibitDialog();
                        break;
                    // For each label of memo slot 0, an old id still in labelMap is replaced by
                    // the packet's label id under the same name. Old ids not in the map are
                    // skipped.
                    case 32: {
                        int labelSize = mMemoPM.getLabelSize(0);
                        for (int i = 0; i < labelSize; i++) {
                            int tmpId = mMemoPM.getOldlLabelId(0, i);
                            String name = labelMap.remove(tmpId);
                            if (name != null) {
                                labelMap.putLast(mMemoPM.getLabelId(0, i), name);
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        });
        // Only subCMD 13 is handled. optResult 2 or 3 reports a missing group; 0 opens chat for a
        // member, or for a non-member a join request unless verifyType is 2; any other value shows
        // group_not_public_applty.
        registerHandler(11, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                ProcessPacket dataWrapper = ProcessPacket.fromBundle(msg.getData());
                switch (dataWrapper.getSubCMD()) {
                    case 13:
                        int optResult = dataWrapper.getValue12();
                        boolean isInGroup = dataWrapper.isFlag3();
                        int verifyType = dataWrapper.getValue22();
                        int groupId = dataWrapper.getParam1();
                        String toastMsg = dataWrapper.getText25();
                        AppLogger.logFatal("richEditText", "MemorandumDetailView, optResult= " + optResult + ", isInGroup= " + isInGroup + ", verifyType= " + verifyType);
                        if (optResult == 2 || optResult == 3) {
                            mActivity.showMessageRes(R.string.group_not_exists);
                        } else if (optResult == 0) {
                            //是对外群
                            if (isInGroup) {
                                ActivitySwitcher.preSwitchToChat(mActivity, ChatTarget.makeHashKey(1, groupId), toastMsg);
                            } else {//非群成员
                                if (verifyType == 2) {//不允许申请
                                    mActivity.showMessageRes(R.string.group_not_allow);
                                } else {//允许申请入群
                                    ActivitySwitcher.switchToAddNorGroupVerify(mActivity, groupId, toastMsg, dataWrapper.getText23());
                                }
                            }
                        } else {//是对内群
                            mActivity.showMessageRes(R.string.group_not_public_applty);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Builds spans from the memo content, then adds an ImageSpan for each semicolon-separated
     * local image path, at its first occurrence in the content only. Example: paths "a.jpg;b.jpg"
     * and content "x a.jpg" give one span over offsets 2 to 7. plainText is then copied from the
     * editor.
     */
    private void loadContent() {
        String imagePath = memo.getImageLocalPaths();
        String textContent = memo.getContent();
        spanHelper.setPlainText(textContent);
        spanHelper.parseSpanData(memo.getSpans());
        SpannableString spannableString = spanHelper.getSpannedText();
        if (!TextUtils.isEmpty(imagePath)) {
            AppLogger.logFatal("richEditText", "MemorandumRichEditTextView, setMemoDetailView, imageLocalPaths= " + imagePath);
            String[] images = imagePath.split(";");
            for (String u : images) {
                Bitmap bm;
                // Both branches pass the screen picture scale, since in the else branch it equals
                // 1.0.
                if (ScreenInfo.getPicScale() != 1.0f) {
                    float ps = 1.0f;
                    ps *= ScreenInfo.getPicScale();
                    bm = mActivity.getMainApp().loadScaledBitmap(u, ps);
                } else {
                    bm = mActivity.getMainApp().loadScaledBitmap(u, 1.0f);
                }
                if (textContent.contains(u)) {
                    int start = textContent.indexOf(u);
                    int end = start + u.length();
                    ImageSpan imageSpan = new ImageSpan(mActivity.getMainApp().getBaseContext(), bm, ImageSpan.ALIGN_BOTTOM);
                    spannableString.setSpan(imageSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        if (readMode) {
            richEditText.appendCentered(formatUpdateTime(memo.getUpdateTime()), R.color.number_default_color);
        }
        richEditText.setText(spannableString);
        plainText = richEditText.getText().toString();
    }

    /**
     * Copies every field for each packet slot whose id or temp id matches this memo's id, so a
     * memo created locally is also found by its temp id. It then rebuilds the editor and makes the
     * new text the saved baseline.
     */
    private void applyMemoUpdate(MemorandumPM mMemoPM) {
        int memoNum = mMemoPM.getMemoNum();
        for (int i = 0; i < memoNum; i++) {
            if (memo != null && (memo.getMemoId() == mMemoPM.getMemoID(i) || memo.getMemoId() == mMemoPM.getMemoTempID(i))) {
                memo.setIsDataInit(true);
                memo.setContent(mMemoPM.getContents(i));
                memo.setUrls(mMemoPM.getUrls(i));
                memo.setSpans(mMemoPM.getSpans(i));
                memo.setRemindMe(mMemoPM.getRemindMe(i));
                memo.setRemindTime(mMemoPM.getRemindTime(i));
                memo.setPrio(mMemoPM.getPrio(i));
                spanHelper.setPlainText(memo.getContent());
                spanHelper.parseSpanData(memo.getSpans());
                memo.setImageFnList(spanHelper.getFaceNames());
                memo.setUpdateTime(mMemoPM.getUpdateTime(i));
                memoManager.applyLabels(memo, mMemoPM, i);
                memo.setTitle(mMemoPM.getTitle(i));
                memo.setDataState(mMemoPM.getDataState(i));
                refreshView();
                SpannableString spannableString = spanHelper.getSpannedText();
                richEditText.setText(spannableString);
                // originalText is read before the last-modified line is appended, so that line is
                // not part of the baseline, while plainText below is taken afterwards.
                originalText = richEditText.getText().toString().trim();
                if (readMode) {
                    richEditText.appendCentered(formatUpdateTime(mMemoPM.getUpdateTime(i)), R.color.number_default_color);
                } else {
                    richEditText.setSelection(richEditText.getText().length());
                }
                plainText = richEditText.getText().toString();
            }
        }
    }


    /**
     * Joins the hint string and the update time in seconds, formatted with month and day without
     * leading zeros and a 24-hour hour and minute.
     */
    private String formatUpdateTime(int updateTime) {
        return mActivity.getStringRes(R.string.last_modify_time_hint)
                + TimeUtil.formatSeconds(updateTime, "yyyy-M-d HH:mm");
    }

    /**
     * Uses packet slot 0. Images already in the spans keep their order. Each semicolon-separated
     * added path is appended to the image list and, if it appears in the text, gets a MessageSpan
     * with the next index and an ImageSpan at its first occurrence. Example: two spanned images
     * and added paths "p;q" with only p in the text give p index 2; q is listed but has no span.
     */
    private void applyImageUpdate(MemorandumPM mMemoPM) {
        String text = mMemoPM.getContents(0);
        String addedImagePaths = mMemoPM.getImagePath(0);
        spanHelper.setPlainText(text);
        spanHelper.parseSpanData(mMemoPM.getSpans(0));
        ArrayList<String> newImages = spanHelper.getFaceNames();
        SpannableString spannableString = spanHelper.getSpannedText();
        if (!TextUtils.isEmpty(addedImagePaths)) {
            String[] addedImages = addedImagePaths.split(";");
            int startIndex = newImages.size();
            for (String u : addedImages) {
                newImages.add(u);
                Bitmap bm;
                if (ScreenInfo.getPicScale() != 1.0f) {
                    float ps = 1.0f;
                    ps *= ScreenInfo.getPicScale();
                    bm = mActivity.getMainApp().loadScaledBitmap(u, ps);
                } else {
                    bm = mActivity.getMainApp().loadScaledBitmap(u, 1.0f);
                }
                int start = text.indexOf(u);
                int end = start + u.length();
                MessageSpan messageSpan;
                ImageSpan imageSpan;
                if (start > -1) {
                    messageSpan = new MessageSpan(mActivity.getMainApp(), u, 1);
                    messageSpan.setIndex(startIndex);
                    startIndex++;
                    spannableString.setSpan(messageSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    imageSpan = new ImageSpan(mActivity.getMainApp().getBaseContext(), bm, ImageSpan.ALIGN_BOTTOM);
                    spannableString.setSpan(imageSpan, start, end,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

            }
        }
        memo.setImageFnList(newImages);
        memo.setRemindMe(mMemoPM.getRemindMe(0));
        memo.setRemindTime(mMemoPM.getRemindTime(0));
        memo.setUpdateTime(mMemoPM.getUpdateTime(0));
        memo.setDataState(mMemoPM.getDataState(0));
        memoManager.applyLabels(memo, mMemoPM, 0);
        memo.setTitle(mMemoPM.getTitle(0));
        refreshView();
        richEditText.setText(spannableString);
        // In edit mode the caret moves to the end and no footer is added. In read mode, data state
        // 0 adds the update time and any other state adds the waiting hint.
        if (!readMode) {
            richEditText.setSelection(richEditText.getText().length());
            return;
        }
        if (mMemoPM.getDataState(0) == 0) {
            richEditText.appendCentered(formatUpdateTime(mMemoPM.getUpdateTime(0)), R.color.number_default_color);
            memo.setUpdateTime(mMemoPM.getUpdateTime(0));
        } else {
            richEditText.appendCentered(mActivity.getStringRes(R.string.wait_synchronous), R.color.memo_synchronous_hint);
        }
    }

    /**
     * Wraps the editor's live Editable in a new TextHolder on each call; handleBack reads the
     * current text through it.
     */
    public TextHolder getEditableWrapper() {
        return new TextHolder(richEditText.getEditableText());
    }


    /**
     * Replaces markers in a fixed order: the strict form 2 pattern, then form 21, then form 1,
     * then a lazy form 2 pattern that allows any characters in the name. Finally, text between a
     * pair of U+202C characters is deleted.
     */
    private String stripPlaceholders(String plain) {
        return plain.replaceAll("@!#[2]&[\\w\\$\\#\\=\\-]+#!@", "[" + mActivity.getStringRes(R.string.photo) + "]")
                .replaceAll("@!#21&[\\w\\$\\#\\=\\%\\-]+#!@", "[" + mActivity.getStringRes(R.string.my_face_expression) + "]")
                .replaceAll("@!#[1]&([\\w\\$\\#\\=\\.\\-]+)#!@", "[" + mActivity.getStringRes(R.string.face) + "]")
                .replaceAll("@!#2&[\\w\\W]+?#!@", "[" + mActivity.getStringRes(R.string.photo) + "]")
                .replaceAll("\u202c[\\s\\S]+?\u202c", "");
    }

    /**
     * Without a reminder, the set-remind icon shows and the time text is GONE. With one, the
     * reminder time shows as month-day hour:minute.
     */
    private void refreshRemindIcon() {
        if (memo == null) return;
        if (!memo.isRemindMe()) {
            remindTimeIcon.setImageResource(R.drawable.ic_memo_set_remind);
            remindTimeText.setVisibility(View.GONE);
        } else {
            remindTimeIcon.setImageResource(R.drawable.ic_memo_remind);
            remindTimeText.setVisibility(View.VISIBLE);
            remindTimeText.setText(TimeUtil.formatSeconds(memo.getRemindTime(), "MM-dd HH:mm"));
        }
    }

    /**
     * Does nothing once memo is null. The title is set only when it differs, so an unchanged title
     * field is left alone.
     */
    private void refreshView() {
        if (memo == null) return;
        refreshRemindIcon();
        if (!titleEdit.getText().toString().equals(memo.getTitle())) {
            titleEdit.setText(memo.getTitle());
        }
        HashList<Integer, LabelItem> labelList = memo.getLabelList();
        // labelMap is rebuilt from the memo's label list, so label changes not yet saved are
        // replaced whenever this runs, for example on subCMD 0 or 12.
        labelMap.clear();
        for (int i = 0; i < labelList.size(); i++) {
            LabelItem label = labelList.getAt(i);
            labelMap.putLast(label.getId(), label.getLabelName());
        }
        updateLabelHint();
    }

    /**
     * One picker is kept and reused, and a call while it is showing returns. The minimum time 0
     * and the memo's remind time are set before each show.
     */
    public void showRemindPicker(final boolean isNewAdd) {
        // Returns silently after onReleaseView, which clears mActivity.
        if (mActivity == null) return;
        if (dateTimePicker == null) {
            dateTimePicker = new DateTimePicker(mActivity);
        } else if (dateTimePicker.isShowing()) {
            return;
        }
        dateTimePicker.setMode(1)
                .setMinTime(0, mActivity.getStringRes(R.string.date_pick_of_less_time))
                .setTime(memo.getRemindTime()).setListener(new DateTimePicker.DateSelectListener() {
            @Override
            public boolean onDateSelected(int timestamp) {
                // With isNewAdd, a getMemoPM(6) request for this memo with the reminder on and the
                // chosen timestamp is queued and the local memo is not changed. Otherwise only the
                // local memo and its icon are updated.
                if (isNewAdd) {
                    MemorandumPM memorandumPM = MemorandumPM.getMemoPM(6);
                    memorandumPM.setMemoNum(1);
                    memorandumPM.setMemoID(0, memo.getMemoId());
                    memorandumPM.setRemindMe(0, true);
                    memorandumPM.setRemindTime(0, timestamp);
                    mActivity.addTask(memorandumPM);
                } else {
                    memo.setRemindMe(true);
                    memo.setRemindTime(timestamp);
                    refreshRemindIcon();
                }
                return true;
            }
        }).show();
    }

    /**
     * Clears the memo and view references, releases the loading dialog and empties the
     * controller's compress path list. Since memo becomes null, later calls to refreshView and
     * refreshRemindIcon return early.
     */
    @Override
    public void onReleaseView() {
        super.onReleaseView();
        super.onDestroyView();
        this.memo = null;
        if (memoManager != null && memoManager.getCompressPaths() != null) {
            memoManager.getCompressPaths().clear();
        }
        if (loadingDialog != null) {
            loadingDialog.release();
        }
        loadingDialog = null;
        remindTimeLayout = null;
        deleteLayout = null;
        richEditText = null;
        selectPictureLayout = null;
        copyManager = null;
        labelDialog = null;
        mActivity = null;
        dateTimePicker = null;
    }
}
