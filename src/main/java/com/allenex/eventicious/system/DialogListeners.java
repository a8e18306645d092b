package com.allenex.eventicious.system;

import android.content.DialogInterface;

/**
 * Shared dialog button listeners.
 */
public final class DialogListeners {

    private static final DialogInterface.OnClickListener DISMISS = (dialog, which) -> dialog.dismiss();

    private DialogListeners() {
    }

    /**
     * Closes the dialog whose button was pressed.
     */
    public static DialogInterface.OnClickListener getDismissListener() {
        return DISMISS;
    }
}
