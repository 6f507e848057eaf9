/*
 * Hosts GetNameCardView for the target named by the "hashKey" intent extra. On back it reopens the
 * chat for that same key when ChatActivity tops the activity stack, and otherwise returns to the
 * previous activity.
 */
package com.selnotec.main.activity;

import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithSelection;
import com.selnotec.main.view.GetNameCardView;
import com.selnotec.main.viewData.BaseViewData;

public class GetNameCardActivity extends BaseActivityWithSelection<BaseViewData>
{
    /**
     * Read from the intent in getSelectedItems and used again by onBackClicked to reopen the chat
     * for the same target.
     */
    private String hashKey = null;
    private GetNameCardView cardView = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        isActivityOf(GetNameCardActivity.class);
        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(true);

        cardView = GetNameCardView.newInstance(this);

        // Must run after cardView is created, because it hands the key straight to that view.
        getSelectedItems();
        attachView(cardView);

        setTitle(R.string.get_card_member);
    }

    @Override
    public void initOptionsMenu()
    {
        optionsMenuHelper.setItem(0, true, R.drawable.btn_search);
    }

    @Override
    protected void initViews()
    {

    }

    @Override
    public void onBackClicked()
    {
        String topClassName = this.getMainApp().getActivityStackManager().getTopActivityName();
        // Only an exact match with ChatActivity's class name reopens the chat; a null top name
        // falls through to the plain switch back.
        if (topClassName != null && topClassName.equals(ChatActivity.class.getName()))
        {
            ActivitySwitcher.preSwitchToChat(this, hashKey, "");
            onBackPressed();
        } else
        {
            switchToLastActivity();
        }
    }

    private void getSelectedItems()
    {
        hashKey = getIntent().getStringExtra("hashKey");
        cardView.setTargetId(hashKey);
    }


}
