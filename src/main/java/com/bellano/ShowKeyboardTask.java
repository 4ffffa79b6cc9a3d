/*
 * Shows the soft keyboard for the host Activity's focused view. controller must be set before run,
 * and any exception from the call is ignored.
 */
package com.bellano;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

class ShowKeyboardTask implements Runnable {
    BaseProgressController controller;

    @Override
    public void run() {
        InputMethodManager imm = (InputMethodManager) controller.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        try {
            imm.showSoftInput(controller.activity.getCurrentFocus(), 0);
        } catch (Exception e) {
        }
    }
}
