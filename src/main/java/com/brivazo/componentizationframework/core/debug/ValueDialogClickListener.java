/*
 * Dismisses the dialog whichever button was pressed, ignoring the button index; it keeps a
 * reference to the ValueClickListener that opened it.
 */
package com.brivazo.componentizationframework.core.debug;

import android.content.DialogInterface;

/**
 * Closes the value dialog that a ValueClickListener opened.
 */
class ValueDialogClickListener implements DialogInterface.OnClickListener {

    final ValueClickListener listener;

    ValueDialogClickListener(ValueClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
