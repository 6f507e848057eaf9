/*
 * Routes log messages at debug, info, warn and error levels to one of three sinks, chosen by
 * static flags. The Mars xlog Log is used when marsLogEnabled is set. Otherwise FallbackLogger is
 * used when altLogEnabled is set. Otherwise the message goes to android.util.Log, preceded by a
 * LogHelper write when fileLogEnabled is set. Tagged variants fold the tag into the message for
 * the first three sinks but pass it separately to LogHelper. Helpers walk the current thread's
 * stack to build or append a short list of caller frames, which the caller-stack methods then send
 * through logError.
 */
package com.selnotec.main.misc;

import android.annotation.SuppressLint;

import com.fallback.log.FallbackLogger;
import com.tencent.mars.xlog.Log;

public class AppLogger {
    /**
     * Public so other code can switch file output. It is read only in the last branch of each
     * dispatching method, after both the Mars and fallback flags are false.
     */
    public static boolean fileLogEnabled = true;
    /**
     * Checked first in every dispatching method, so while it is true the other two flags have no
     * effect.
     */
    private static boolean marsLogEnabled = true;
    /**
     * Consulted only when marsLogEnabled is false.
     */
    private static boolean altLogEnabled = false;

    public static void logVerbose(String logStr) {
    }

    /**
     * Exactly one of the three branches runs per call, and the order of the chain sets the
     * precedence of the sinks.
     */
    public static void logDebug(String logStr) {
        if (marsLogEnabled) {
            Log.d("", logStr);
        } else if (altLogEnabled) {
            FallbackLogger.debug("", logStr);
        } else {
            // In this branch file output is added to the platform log rather than replacing it:
            // android.util.Log.d below runs whether or not fileLogEnabled is set.
            if (fileLogEnabled) {
                LogHelper.debug2("", logStr);
            }

            android.util.Log.d("", logStr);
        }

    }

    public static void logWarn(String logStr) {
        if (marsLogEnabled) {
            Log.w("", logStr);
        } else if (altLogEnabled) {
            FallbackLogger.warn("", logStr);
        } else {
            if (fileLogEnabled) {
                LogHelper.warn2("", logStr);
            }

            android.util.Log.w("", logStr);
        }

    }

    public static void logInfo(String logStr) {
        if (marsLogEnabled) {
            Log.i("", logStr);
        } else if (altLogEnabled) {
            FallbackLogger.info("", logStr);
        } else {
            if (fileLogEnabled) {
                LogHelper.info2("", logStr);
            }

            android.util.Log.i("", logStr);
        }

    }

    public static void logError(String logStr) {
        if (marsLogEnabled) {
            Log.e("", logStr);
        } else if (altLogEnabled) {
            FallbackLogger.error("", logStr);
        } else {
            if (fileLogEnabled) {
                LogHelper.error2("", logStr);
            }

            android.util.Log.e("", logStr);
        }

    }

    /**
     * The tag is concatenated into the message for Mars, the fallback logger and the platform log,
     * while LogHelper receives tag and message as separate arguments.
     */
    public static void logError(String tag, String logStr) {
        if (marsLogEnabled) {
            Log.e("", tag + "" + logStr);
        } else if (altLogEnabled) {
            FallbackLogger.error("", tag + "" + logStr);
        } else {
            if (fileLogEnabled) {
                LogHelper.error2(tag, logStr);
            }

            android.util.Log.e("", tag + "" + logStr);
        }

    }

    public static void logWarnWithThrowable(String tag, Throwable throwable) {
    }

    public static void logErrorWithThrowable(String tag, Throwable throwable) {
        // The throwable's stack trace is turned into a string and cut to its first 10 lines before
        // dispatch, so frames past that limit do not reach any sink.
        String logStr = StringUtils.firstLines(StringUtils.stackTraceToString(throwable), 10);
        if (marsLogEnabled) {
            Log.e("", tag + "" + logStr);
        } else if (altLogEnabled) {
            FallbackLogger.error("", tag + "" + logStr);
        } else {
            if (fileLogEnabled) {
                LogHelper.error2(tag, logStr);
            }

            android.util.Log.e("", tag + "" + logStr);
        }

    }

    public static void logVerbose(String tag, String logStr) {
    }

    public static void logWarn(String tag, String logStr) {
        if (marsLogEnabled) {
            Log.w("", tag + "" + logStr);
        } else if (altLogEnabled) {
            FallbackLogger.warn("", tag + "" + logStr);
        } else {
            if (fileLogEnabled) {
                LogHelper.warn2(tag, logStr);
            }

            android.util.Log.w("", tag + "" + logStr);
        }

    }

    public static void logInfo(String tag, String logStr) {
        if (marsLogEnabled) {
            Log.i("", tag + "" + logStr);
        } else if (altLogEnabled) {
            FallbackLogger.info("", tag + "" + logStr);
        } else {
            if (fileLogEnabled) {
                LogHelper.info2(tag, logStr);
            }

            android.util.Log.i("", tag + "" + logStr);
        }
    }

    public static void logFatal(String tag, String logStr) {
    }

    public static void logDebug(String tag, String logStr) {
        if (marsLogEnabled) {
            Log.d("", tag + "" + logStr);
        } else if (altLogEnabled) {
            FallbackLogger.debug("", tag + "" + logStr);
        } else {
            if (fileLogEnabled) {
                LogHelper.debug2(tag, logStr);
            }

            android.util.Log.d("", tag + "" + logStr);
        }

    }

    public static void logTrace(String tag, String logStr) {
    }

    public static void logWithCallerStack(String logStr) {
        String stackTrace = getCallerStackTrace();
        // The message goes in the tag position and the caller stack in the body, so LogHelper
        // receives them as separate arguments and the other sinks as one concatenated string.
        logError(logStr, stackTrace);
    }

    public static void logCallerStack() {
        String callerStack = getCallerStackTrace();
        logError(callerStack);
    }

    public static String getCallerStackTrace() {
        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
        // An empty stack array yields an empty result rather than an exception.
        if (stackTraceElements != null && stackTraceElements.length != 0) {
            StringBuilder builder = new StringBuilder();
            int length = 8;
            // Caps the loop end at the array size. With 6 frames, length becomes 6 and only
            // indices 3 to 5 are listed. With 3 or fewer frames the loop does not run and the
            // result is empty.
            if (8 > stackTraceElements.length) {
                length = stackTraceElements.length;
            }

            // Skip the first three frames and list at most five callers.
            for(int i = 3; i < length; ++i) {
                StackTraceElement stackTraceElement = stackTraceElements[i];
                builder.append("");
                // Each entry records the frame index, followed by the class name, method name and
                // line number.
                builder.append(String.valueOf(i));
                builder.append("");
                builder.append(stackTraceElement.getClassName());
                builder.append("");
                builder.append(stackTraceElement.getMethodName());
                builder.append("");
                builder.append(stackTraceElement.getLineNumber());
            }

            return builder.toString();
        } else {
            return "";
        }
    }

    @SuppressLint({"DefaultLocale"})
    public static String appendCallerStack(String logStr) {
        // Uses the same windowing as getCallerStackTrace, shifted by one to indices 4 to 8 and
        // capped at the array length. Frames are appended after logStr, and logStr is returned
        // unchanged when the stack is empty.
        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
        if (stackTraceElements != null && stackTraceElements.length != 0) {
            StringBuilder builder = new StringBuilder(logStr);
            int length = 9;
            // Example: with 7 frames the loop covers indices 4 to 6 and appends three entries.
            if (9 > stackTraceElements.length) {
                length = stackTraceElements.length;
            }

            // Skip the first four frames and append at most five callers.
            for(int i = 4; i < length; ++i) {
                builder.append(String.format("", stackTraceElements[i].getClassName(), stackTraceElements[i].getMethodName(), stackTraceElements[i].getLineNumber()));
            }

            return builder.toString();
        } else {
            return logStr;
        }
    }
}
