/*
 * Clickable span whose listener asks the top activity to queue a retry request carrying
 * requestParam. It does nothing without a foreground activity, and shows a network error message
 * instead when the network monitor reports state 0. updateDrawState is empty, so the text keeps
 * its existing style.
 */
package com.selnotec.main.chatMsg.span;

import android.text.TextPaint;
import android.view.View;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.processPM.ProcessPacket;

public class RetryClickSpan extends ActionSpan
{

    public RetryClickSpan(MainApp app, final int requestParam, String _firstName, String _md5OfFile)
    {
        super(app);

        this.setListener(new OnSpanClickListener(){
            @Override
            public void onSpanClick(View widget)
            {
                BaseActivity act = app.getActivityStackManager().getTopActivity();
                if(act == null)
                {
                    return;
                }
                if(app.getNetworkMonitor().getState() == 0)
                {
                    act.showMessage(act.getStringRes(R.string.net_error_please_check));
                    return;
                }
                // Builds a type-one request with code 13, attaches requestParam and hands it to
                // the activity through addTask.
                ProcessPacket pp = ProcessPacket.createRequestTypeOne(13);
                pp.setParam1(requestParam);
                act.addTask(pp);
            }
        });
    }


    @Override
    public void onClick(View view) {
        super.onClick(view);
    }


    @Override
    public void updateDrawState(TextPaint ds) {

    }
}
