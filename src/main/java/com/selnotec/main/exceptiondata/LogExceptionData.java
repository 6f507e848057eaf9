/*
 * Error report whose body is just the exception text set by the caller, empty by default; it is
 * always sendable and does nothing after queuing.
 */
package com.selnotec.main.exceptiondata;

import com.selnotec.main.core.CoService;

public class LogExceptionData extends BaseExceptionData {

    private String mException = "";

    public LogExceptionData() {
        super(TYPE_LOCATION);
    }

    public void setException( String exception )
    {
        mException = exception;
    }

    @Override
    protected String getExceptionContent(CoService service ) { return mException; }

    @Override
    protected void sendExceptionDataCallback() {}
}
