package com.selnotec.main.widget;

import android.app.Activity;
import android.webkit.JavascriptInterface;

/**
 * The callback types that the dialogs, lists and pages hand around.
 */
public class ConfirmDialogs {

    /** Picks stacked screens by class name, among the top getLimit() ones (0: all of them). */
    public static abstract class ActivityFilter {
        public abstract boolean accept(String activityName);

        public int getLimit() {
            return 0;
        }
    }

    /** A list's data changed, as a whole or for a range of items. */
    public interface DataChangeListener {
        void onDataChanged(boolean changed);

        void onItemChanged(int start, int end, String data);
    }

    /** The two buttons of a confirm dialog. */
    public interface DialogListener {
        void onConfirm();

        void onCancel();
    }

    /**
     * An object a web page calls through addJavascriptInterface: the page's call runs onJsCall on
     * the screen's thread. jsCall and jsCallNoArg build the URLs that call the page's functions.
     */
    public static abstract class JsKit {
        private final Activity activity;

        public JsKit(Activity activity) {
            this.activity = activity;
        }

        protected abstract void onJsCall(String msg);

        @JavascriptInterface
        public void call(final String msg) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onJsCall(msg);
                }
            });
        }

        public static String jsCall(String function, String argument) {
            return "javascript:" + function + "(" + argument + ")";
        }

        public static String jsCallNoArg(String function) {
            return "javascript:" + function + "()";
        }
    }
}
