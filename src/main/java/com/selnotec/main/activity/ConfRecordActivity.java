/*
 * Shows the conference record view with a fixed title and no toolbar menu. The view is built in
 * canFinishCreate and refreshed through its own onResume when restoreLoginState runs. On destroy
 * the activity queues a chat request before the base teardown.
 */
package com.selnotec.main.activity;

import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.processPM.ChatRequest;
import com.selnotec.main.view.ConfRecordView;

public class ConfRecordActivity extends BaseActivityWithToolBar {

  private ConfRecordView recordView = null;

  @Override
  protected boolean canPrepareCreate(Bundle savedInstanceState) {
    isActivityOf(ConfRecordActivity.class);

    return true;
  }

  @Override
  protected boolean canFinishCreate(Bundle savedInstanceState) {
    setReleaseOnSwitchOut(false);

    recordView = ConfRecordView.newInstance(this);
    attachView(recordView);
    setTitle(R.string.rtv_conference);

    return true;
  }

  @Override
  public boolean hasToolbarMenu() {
    return false;
  }

  @Override
  protected void initViews() {}

  @Override
  public void setupMenuItems() {}

  @Override
  protected boolean restoreLoginState() {
    // recordView is null until canFinishCreate runs, and the refresh is skipped then; the method
    // returns true either way.
    if (recordView != null) {
      recordView.onResume();
    }
    return true;
  }

  @Override
  public void onBackClicked() {
    setReleaseOnSwitchOut(true);

    ActivitySwitcher.switchToMainDefault(this);
    onBackPressed();
  }

  @Override
  public void onDestroy() {
    // Builds a request with sub-command 53 that carries the key from ChatTarget.makeHashKey(0,
    // 23), and queues it with addTask before super.onDestroy() runs.
    ChatRequest request = ChatRequest.newBySubCmd(53);
    request.setPlainText(ChatTarget.makeHashKey(0, 23));
    addTask(request);
    super.onDestroy();
  }

}
