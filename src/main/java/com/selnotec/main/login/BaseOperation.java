/*
 * Wraps a subclass's doExecute with timing and debug logs, and returns the subclass result
 * unchanged. The same field holds the start time and then the elapsed milliseconds.
 */
package com.selnotec.main.login;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;

abstract class BaseOperation {
    CoService service = null;
    private String operationName = null;
    private long startTime = 0;

    BaseOperation(String name, CoService svc) {
        service = svc;
        // A null name is logged as "unknown".
        operationName = (name == null ? "unknown" : name);
    }

    int execute() {
        startTime = System.currentTimeMillis();
        AppLogger.logDebug(operationName + " operation start execute.");
        int result = doExecute();
        // startTime is reused to hold the elapsed time in ms; it is no longer the start after this
        // line.
        startTime = System.currentTimeMillis() - startTime;
        AppLogger.logDebug(operationName + " operation finish. consume " + startTime + " ms.");
        return result;
    }

    protected abstract int doExecute();

}
