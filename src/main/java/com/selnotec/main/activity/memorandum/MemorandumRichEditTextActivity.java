/*
 * Creates or shows one memo in a rich-text editor. The "from_type" extra selects the mode: 0 gives
 * a new memo with a create title and a done text item; any other value gives an existing memo with
 * a detail title and an edit icon, and queues a memo task chosen by network state. On pause, the
 * trimmed editor text is saved when it differs from the last known text, unless autosave is off.
 * Back turns autosave off and leaves through the view.
 */
package com.selnotec.main.activity.memorandum;

import android.os.Bundle;
import android.view.MenuItem;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.objects.Memorandum;
import com.selnotec.main.processPM.MemorandumPM;
import com.selnotec.main.view.memorandum.MemorandumRichEditTextView;

/**
 * 备忘录 新建/查看备忘录Activity
 *
 */
public class MemorandumRichEditTextActivity extends BaseActivityWithToolBar {

    private MemorandumRichEditTextView editView = null;
    /**
     * Taken from the view after it is created. Only when it is non-null and the mode is not 0 does
     * the detail title and task setup run.
     */
    private Memorandum memorandum = null; // 数据源
    /**
     * Cleared by onBackClicked and settable through setOnlineFlag. onPause saves only while it is
     * true.
     */
    private boolean autoSave = true;
    /**
     * Baseline for change detection, always stored trimmed. It starts empty, so for a new memo any
     * non-blank text counts as changed.
     */
    private String originalContent = "";
    private int fromType;


    @Override
    protected void initViews() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setReleaseOnSwitchOut(false);

        Bundle bundle = getIntent().getExtras();
        if (bundle == null) return;

        // Defaults to 1, so a missing "from_type" opens in detail mode.
        fromType = bundle.getInt("from_type", 1);

        editView = MemorandumRichEditTextView.newInstance(this,fromType);
        attachView(editView);

        memorandum = editView.getMemo();

        // title
        if (fromType != 0 && memorandum != null) {
            // 详情 确保memo != null
            originalContent = memorandum.getContent().trim();
            setTitle(R.string.memo_detail);
        } else if (fromType == 0) { // 新建
            setTitle(R.string.create_memo);
        }

        if (memorandum != null && fromType != 0) {

            // A state of 0 is treated as having no network; any other value takes the online
            // branch.
            int net = getMainApp().getNetworkMonitor().getState();
            if (net != 0) {

                // Online: a task of kind 3 for one memo, with that memo's id at slot 0, is queued.
                MemorandumPM memoPM = MemorandumPM.getMemoPM(3);
                memoPM.setMemoNum(1);
                memoPM.setMemoID(0, memorandum.getMemoId());

                addTask(memoPM);

            } else {
                // 网络未开通

                MemorandumPM memoPM = MemorandumPM.getMemoPM(25);
                memoPM.setMemoID(0, memorandum.getMemoId());

                addTask(memoPM);

                showMessage(getString(R.string.fail_to_connect_net_please_try_again));
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // the view is not a hosted fragment: its resume (the pictures picked meanwhile) runs here
        editView.onResume();
    }

    @Override
    public void setupMenuItems() {

        if (fromType != 0) {
            menuHelper.setItem(0, true, R.drawable.edit);
        } else {
            menuHelper.setItem(0, false, R.string.done);
        }
    }

    /**
     * Writes autoSave directly. Passing false stops onPause from saving.
     */
    public void setOnlineFlag(boolean off) {
        autoSave = off;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Menu selection is handled entirely by the view, and its result is returned unchanged.
        return editView.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Both the view's isClickIgnored and autoSave must be true, otherwise nothing is compared
        // or saved.
        if (editView.isClickIgnored() && autoSave) {

            String curContent = editView.getEditableWrapper().getText().toString().trim();

            if (!curContent.equals(originalContent)) {

                // Updated before saving so the same text is not saved again on a later pause.
                // Example: the baseline is "" and the editor holds " hi ". That trims to "hi",
                // which differs, so it is saved. The next pause with "hi" finds no change.
                originalContent = curContent;

                editView.saveMemo();
            }
        }
    }

    @Override
    protected void onBaseStop() {
        // Stops any audio that is playing when the activity reaches its base stop.
        getMainApp().getMiscCache().stopPlayAudio();
    }

    @Override
    public void onBackClicked() {
        // Set first so the pause that follows leaving this screen does not autosave again.
        // handleBack on the view decides how the screen is left.
        autoSave = false;
        editView.getHeadLoader(0);
        editView.handleBack();
    }

    /**
     * Despite its name, this only turns release on switch-out back on and returns to the last
     * activity.
     */
    public void showProhibitDialog() {
        setReleaseOnSwitchOut(true);
        switchToLastActivity();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        editView = null;
        memorandum = null;
    }

    @Override
    public boolean hasToolbarMenu() {
        return true;
    }
}
