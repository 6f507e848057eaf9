/*
 * Singleton helper that maps numeric error codes to a message text, a merge limit and a daily
 * limit. It also sends an image-compression error through the aggregator stored under category 1
 * in ReportManager, but only once that manager has been initialized.
 */
package com.selnotec.main.misc.abnormalReporter;

import com.selnotec.main.misc.abnormalReporter.aggregator.PlainTextReporter;

public class ErrorReporter {
    private static ErrorReporter instance = null;

	public static synchronized ErrorReporter getInstance() {
		if (instance == null) {
			instance = new ErrorReporter();
		}
		return instance;
	}

	/**
	 * Only origin 7 yields text, a fixed prefix followed by errorObject. Any other origin returns
	 * null, and errorCount is not read.
	 */
	public String getErrorMessage(int errorOrigin, String errorObject,
			int errorCount) {
		String msgStr = null;
		switch (errorOrigin) {
		case 7:
			msgStr = "非网络切换原因频繁失联 " + errorObject;
			break;
		}
		return msgStr;
	}

    private boolean isReporterReady() {
        return ReportManager.getInstance().isInitialized();
    }

	/**
	 * Casts whatever ReportManager holds under category 1 to PlainTextReporter.
	 */
	private PlainTextReporter getImageReporter() {
		return (PlainTextReporter) ReportManager.getInstance().getHandler(1);
	}

	public void reportImageError() {
        if (isReporterReady()) {
            getImageReporter().report(2, "图片压缩异常");
        }
	}

	public int getMergeLimit(int errorType) {
		switch (errorType) {
			case 6:
				return 2;
			case 7:
				return 5;
			default:
				return 1;
		}
	}

	/**
	 * Returns -1 for every type other than 4 and 7.
	 */
	public int getDailyLimit(int errorType) {
        switch (errorType) {
            case 4:
                return 5;
            case 7:
                return 2;
            default:
                return -1;
        }
    }
}
