/*
 * Abstract base for single-text edit screens. Each subclass supplies the field setup and the
 * submit action, and may supply a reply handler, title and hint; the defaults are 0 or the empty
 * string. mOldContent holds the value being edited and is package-visible, so subclasses fill the
 * field from it.
 */
package com.selnotec.main.serialization.modifyStringData;

import android.widget.EditText;

import com.selnotec.main.activity.BaseActivity;

import java.io.Serializable;

public abstract class ModifyInfo implements Serializable {

    String mOldContent;

    private boolean mIsAbleSubmitNone = true;

    ModifyInfo(String oldContent) {
        mOldContent = oldContent;
    }

    public String getOldContent() {
        return mOldContent;
    }

    /**
     * The flag is private and set only where it is declared, so this always returns true.
     */
    public boolean isAbleConfirmNone() {
        return mIsAbleSubmitNone;
    }

    public abstract void initEditText(EditText mEtInfo);

    public abstract void submit(BaseActivity activity, String newInfo);

    public void registerBackgroundMsgHandler(BaseActivity activity){
    }

    public int getTitleRes(){
        return 0;
    }

    public String getTitle(){
        return "";
    }

    public int getHintRes(){
        return 0;
    }
}
