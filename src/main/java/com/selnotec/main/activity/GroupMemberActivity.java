/*
 * Lists a group's members in a screen with a search toolbar. Creation is split in two:
 * canPrepareCreate only tags the activity, while canFinishCreate needs the signed-in user's data.
 * It then builds GroupMemberView from intent extras (group key, host transfer flag, group name and
 * banned status) and attaches it. On back, the next screen depends on the group's type and on the
 * viewer's role.
 */
package com.selnotec.main.activity;

import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithSearchToolbar;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.view.GroupMemberView;
import com.selnotec.main.viewData.UserViewData;

public class GroupMemberActivity extends BaseActivityWithSearchToolbar
{
    private String groupHash = "";
    private GroupMemberView memberView = null;

    @Override
    protected boolean canPrepareCreate(Bundle savedInstanceState)
    {
        isActivityOf(GroupMemberActivity.class);
        return true;
    }

    @Override
    protected boolean canFinishCreate(Bundle savedInstanceState)
    {
        UserViewData userInfo = getMainApp().getUserViewData();
        // Without the current user's data the member view is never built and memberView stays
        // null, which onBackClicked allows for.
        if(userInfo == null)
        {
            return false;
        }

        // Kept alive while switched away; onBackClicked turns release on before leaving.
        setReleaseOnSwitchOut(false);

        memberView = GroupMemberView.create(this);
        memberView.setSelectedIndex(userInfo.getIndex());

        groupHash = getIntent().getStringExtra("hashKey");
        // The search uses the group's hash key, so groupHash must be read from the intent before
        // this call.
        memberView.search(groupHash);
        // Missing extras default to no host transfer and to banned status 0.
        memberView.notifyDataChanged(getIntent().getBooleanExtra("transfer_host", false));
        memberView.setGroupKey(getIntent().getStringExtra("group_name"));
        memberView.setGroupStatus(getIntent().getByteExtra("group_banned_status", (byte)0));

        attachView(memberView);

        return true;
    }

    @Override
    protected void initViews()
    {

    }

    @Override
    public void initOptionsMenu()
    {
        launchProxy().setItem(0, true, R.drawable.btn_search);
    }

    @Override
    public void onBackClicked()
    {
        setReleaseOnSwitchOut(true);

        // type 3: department group
        if(ChatTarget.parseType(groupHash) == 3)
        {
            ActivitySwitcher.switchToDepartmentGroupInfo(this, groupHash);
        }
        else if(memberView != null && memberView.getRole() == 1)
        {
            switchToLastActivity();
        }
        else
        {
            ActivitySwitcher.switchToNorGroupInfo(this,groupHash);
        }
        onBackPressed();
    }

    @Override
    protected void onBasePause() {

    }

    @Override
    protected void onBaseStop()
    {
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Cleared after the base teardown so the destroyed activity no longer refers to the view.
        memberView = null;
    }
}
