/*
 * Base for error reports that are queued to the server as a LoginRequest. Each report records its
 * type and a time from TimeUtil when it is built; callers add the user name and digit id, and
 * subclasses supply the report body, a gate on whether to send, and a hook run after queuing.
 */
package com.selnotec.main.exceptiondata;

import android.os.Build;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.misc.VersionUtil;
import com.selnotec.main.processPM.LoginRequest;

import java.io.Serializable;

public abstract class BaseExceptionData implements Serializable {

    final static byte TYPE_LOCATION = 1;
    
	private final byte mExceptionType; 
	private final int mExceptionTime;
    private String mUserName;
    private String mDigitId;

    BaseExceptionData(int type)
    {
        mExceptionType = (byte)type;
        // Captured once here, so the reported time is when the object was built, not when it is
        // sent.
        mExceptionTime = TimeUtil.getElapsedSeconds();
    }

    public byte getExceptionType() { return mExceptionType; }

    public void setUserName(String userName)
    {
        mUserName = userName;
    }

    public void setDigitId(String digitId)
    {
        mDigitId = digitId;
    }

    public void sendBGExceptionData( BaseActivity ui )
    {
        // Returns without queuing when the subclass gate refuses; otherwise the callback runs
        // right after the request is handed to addTask.
        if( !isAbleSendData() ) {
            return;
        }
        LoginRequest request = LoginRequest.create( 33 );
        request.setExceptionData(this);
        ui.addTask(request);
        sendExceptionDataCallback();
    }

    boolean isAbleSendData() { return true; }

    public String getExceptionDetail()
    {
        CoService service = CoService.getInstance();
        return String.format(service.getString(R.string.exception_detail),
                mUserName, mDigitId, Build.BRAND, Build.MODEL, Build.VERSION.RELEASE, VersionUtil.getVersionName(service),
                TimeUtil.formatSeconds(mExceptionTime, "yyyy-MM-dd HH:mm:ss"), getExceptionContent( service ));
    }

    protected abstract String getExceptionContent(CoService service);

    protected abstract void sendExceptionDataCallback();

}
