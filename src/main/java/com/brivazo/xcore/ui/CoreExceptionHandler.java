/*
 * Sends errors from the script runtime to logging and statistics, tagged with the owning context's
 * current URL. JS exceptions get type 0 and other errors type 1. Each message is cut down to its
 * error text, prefixed and flattened onto one line before it is logged and reported.
 */
package com.brivazo.xcore.ui;

import android.text.TextUtils;
import android.util.Log;

import com.brivazo.jscore.core.ExceptionHandler;
import com.brivazo.jscore.core.JSException;
import com.brivazo.xcore.stats.StatsFacade;

public class CoreExceptionHandler implements ExceptionHandler {

    private CoreContext context;

    public CoreExceptionHandler(CoreContext context) {
        this.context = context;
    }

    @Override
    public void caughtException(Exception exception) {
        int type = 1;
        if (exception instanceof JSException) {
            type = 0;
        }

        caughtException(exception.getMessage(), type);
    }

    @Override
    public void caughtException(String message) {
        caughtException(message, 1);
    }

    @Override
    public void caughtException(String message, int type) {
        // Null or empty messages are dropped before anything is logged.
        if (TextUtils.isEmpty(message)) {
            return;
        }
        message = formatErrorMessage(message);
        Log.e("xcore-error", "type:" + type + " ---> Message:" + message);

        // A type other than 0 or 1 is logged but not reported.
        switch (type) {
            case 0:
                StatsFacade.reportException(context.getCurrentUrl(), message);
                break;
            case 1:
                StatsFacade.reportException2(context.getCurrentUrl(), message);
                break;
        }
    }

    /**
     * For example, "Error running script a.js\nError: bad StackTrace: at f" keeps "Error: bad ",
     * and the result is "[js error]Error: bad ".
     */
    private String formatErrorMessage(String message) {
        if (message.trim().startsWith("Error running script")) {
            int index = message.lastIndexOf("Error:");
            if (index > 0) {
                message = message.substring(index, message.length());
            }
        }

        int endIndex = message.indexOf("StackTrace:");
        if (endIndex > 0) {
            message = message.substring(0, endIndex);
        }

        return "[js error]"+message.replaceAll("[\n\t]", "  ");
    }
}
