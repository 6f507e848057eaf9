/*
 * Shows a single signature string in a text view for a FriendSignatureActivity. setSignature must
 * be called before onCreateView, because the text is copied into the view only there; later calls
 * change the field but not the screen. Home in the menu forwards to the activity's back handling.
 */
package com.selnotec.main.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.FriendSignatureActivity;

public class FriendSignatureView extends BaseView {
    private FriendSignatureActivity signatureActivity = null;

    public FriendSignatureView(){
        setLayoutRes(R.layout.friend_signature);
    }

    public static FriendSignatureView newInstance(final FriendSignatureActivity activity){
        FriendSignatureView instance = new FriendSignatureView();
        instance.attachActivity(activity);

        return instance;
    }
    @Override
    public void attachActivity(BaseActivity activity) {
        // Reattaching the same activity does nothing; any other activity must be a
        // FriendSignatureActivity, or the cast throws ClassCastException.
        if(signatureActivity == activity){
            return;
        }

        super.attachActivity(activity);
        signatureActivity = (FriendSignatureActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container
            ,Bundle state){
        rootView = super.onCreateView(inflater, container, state);
        signatureText = (TextView) rootView.findViewById(R.id.tv_signature);
        signatureText.setText(signature);

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                signatureActivity.onBackClicked();
                break;
        }

        return true;
    }

    public void setSignature(final String signature){
        this.signature = signature;
    }

    private TextView signatureText = null;
    /**
     * Empty by default, so setText never receives null when no signature was set.
     */
    private String signature = "";
}
