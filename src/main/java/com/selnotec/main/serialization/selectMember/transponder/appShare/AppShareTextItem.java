/*
 * Shares plain text from another app: share passes the targets and the text to the inherited
 * notifyBGSendTextMsg, and the confirm dialog shows the text itself.
 */
package com.selnotec.main.serialization.selectMember.transponder.appShare;

import android.support.annotation.NonNull;

import com.selnotec.main.misc.HashList;
import com.selnotec.main.viewData.BaseViewData;

class AppShareTextItem extends AppShareItemBase {
    private String mText;

    AppShareTextItem(@NonNull String text) {
        mText = text;
    }

    @Override
    void share(HashList<String, BaseViewData> transmitTargets) {
        notifyBGSendTextMsg(transmitTargets, mText);
    }

    @Override
    protected void initDialog() {
        super.initDialog();
        mDialogStr = mText;
    }
}
