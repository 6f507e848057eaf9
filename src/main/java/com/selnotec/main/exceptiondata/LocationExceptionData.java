/*
 * Location error report that throttles repeats: it is sent when its error code differs from the
 * previous one or when more than 300 seconds have passed since the last send, and each send stores
 * the send time.
 */
package com.selnotec.main.exceptiondata;

import com.yun.qiao.iminc.R;
import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.TimeUtil;

public class LocationExceptionData extends BaseExceptionData {

    private final static int INTERVAL_TIME = 300; // 单位是秒

    private int mEnterpriseId = 0;
    private String mNetName = "";
    private String mExceptionPositionDetail = "";
    private int mErrorCode = 0;
    private String mErrorInfo = "";
    private int mIntervalTime = 0;
    private int mLastErrorCode = 0;

    public LocationExceptionData()
    {
        super(TYPE_LOCATION);
    }

    public void setEnterpriseId( int enterpriseId )
    {
        mEnterpriseId = enterpriseId;
    }

    public void setExceptionPosition( String exceptionPosition )
    {
        mExceptionPositionDetail = AppLogger.appendCallerStack(exceptionPosition);
    }

    public void setNetName( String netName )
    {
        mNetName = netName;
    }

    public void setErrorCodeInfo(int errorCode, String errorInfo)
    {
        // Shifts the old code into mLastErrorCode, so setting the same code twice in a row makes
        // the two equal and leaves only the time rule.
        mLastErrorCode = mErrorCode;
        mErrorCode = errorCode;
        mErrorInfo = errorInfo;
    }

    @Override
    public boolean isAbleSendData() {
        // Example: last send at 1000 with an unchanged code; at 1250 the check is 1300 < 1250,
        // false, so the report is held; at 1301 it passes.
        return mErrorCode != mLastErrorCode || mIntervalTime + INTERVAL_TIME < TimeUtil.getElapsedSeconds();
    }

    @Override
    protected String getExceptionContent(CoService app) {
        return String.format( app.getString(R.string.location_exception_detail),
                String.valueOf(mEnterpriseId), mNetName, mErrorCode, mErrorInfo, mExceptionPositionDetail);
    }

    @Override
    protected void sendExceptionDataCallback() {
        mIntervalTime = TimeUtil.getElapsedSeconds();
    }
}
