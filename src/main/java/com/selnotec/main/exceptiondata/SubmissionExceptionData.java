/*
 * Submission error report whose body fills the submission_exception_detail string resource with
 * the enterprise id, network name, extra data and position. It keeps the base class's gate, so
 * every send call queues it, and its post-queue hook does nothing.
 */
package com.selnotec.main.exceptiondata;

import com.yun.qiao.iminc.R;
import com.selnotec.main.core.CoService;

public class SubmissionExceptionData extends BaseExceptionData {

    private int mEnterpriseId = 0;
    private String mNetName = "";
    private String mExtraData = "";
    private String mExceptionPosition = "";

    public SubmissionExceptionData()
    {
        super(TYPE_LOCATION);
    }

    public void setEnterpriseId( int enterpriseId )
    {
        mEnterpriseId = enterpriseId;
    }

    public void setNetName( String netName )
    {
        mNetName = netName;
    }

    public void setExtraData( String extraData )
    {
        mExtraData = extraData;
    }

    public void setExceptionPosition( String exceptionPosition )
    {
        mExceptionPosition = exceptionPosition;
    }

    @Override
    protected String getExceptionContent(CoService app) {
        // The enterprise id is passed as a string via String.valueOf, as in the location report.
        return String.format( app.getString(R.string.submission_exception_detail),
                String.valueOf(mEnterpriseId), mNetName, mExtraData, mExceptionPosition);
    }

    @Override
    protected void sendExceptionDataCallback() {}
}
