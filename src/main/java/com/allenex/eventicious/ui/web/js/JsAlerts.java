/*
 * Lets page script show a native alert dialog and learn how it was closed. showAlert passes the
 * title, text and callback id to AlertDialogHolder, which posts dialog creation to the Handler of
 * the thread that built this object and keeps each open dialog in a set. Pressing OK reports true
 * through WebCallbacks, while cancelling reports false. release drops queued posts and dismisses
 * every tracked dialog.
 */
package com.allenex.eventicious.ui.web.js;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.webkit.JavascriptInterface;

import ooo.shpyu.R;

public final class JsAlerts implements JsBridge {

    private final AlertDialogHolder dialogs;
    private final WebCallbacks callback;

    public JsAlerts(final Context context, final WebCallbacks callback) {
        this.dialogs = new AlertDialogHolder(context);
        this.callback = callback;
    }

    @Override

    public String getName() {
        return "JsAlerts";
    }

    @Override
    public void release() {
        dialogs.cancelAll();
    }

    @JavascriptInterface
    public void showAlert(final String title, final String text, final String id) {
        // The id is captured so the outcome reaches the matching script callback; nothing is shown
        // if the Context has already been collected.
        dialogs.show(title, text, result -> invokeCallback(id, result));
    }

    private void invokeCallback(final String id, final int result) {
        // The OK button reports 1 and so true; a cancel reports 3 and so false.
        callback.invokeWithResult(id, result == 1);
    }

    private final static class AlertDialogHolder {
        private final java.lang.ref.WeakReference<Context> contextRef;
        private final java.util.Set<Dialog> dialogSet;
        private final Handler handler;

        private AlertDialogHolder(final Context context) {
            // Bound to the constructing thread's Looper, so dialogs are built there and not on the
            // thread the WebView uses for script calls.
            this.handler = new Handler(android.os.Looper.myLooper());
            this.dialogSet = new java.util.HashSet<>();
            this.contextRef = new java.lang.ref.WeakReference<>(context);
        }

        void show(final String title, final String text, final AlertCallback callback) {
            final Context context = contextRef.get();
            if (context != null) {
                handler.post(() -> showDialog(context, title, text, callback));
            }
        }

        private void showDialog(final Context context, final String title, final String text, final AlertCallback callback) {
            // Any failure while building or showing the dialog is swallowed, and the script then
            // gets no callback.
            try {
                final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(title);
                builder.setMessage(text);

                builder.setPositiveButton(R.string.common_ok, (dialog, which) -> callback.onDone(1));
                builder.setOnCancelListener((android.content.DialogInterface.OnCancelListener) dialog -> callback.onDone(3));
                // Any kind of dismissal removes the dialog from the set, so cancelAll does not
                // dismiss it again.
                builder.setOnDismissListener((android.content.DialogInterface.OnDismissListener) dialogSet::remove);

                final Dialog dialog = builder.create();
                dialogSet.add(dialog);
                dialog.show();
            } catch (final Throwable ignore) {
            }
        }

        void cancelAll() {
            // Queued show requests are removed first, so none can open a dialog after the set is
            // cleared.
            handler.removeCallbacksAndMessages(null);

            for (final Dialog dialog : dialogSet) {
                dialog.dismiss();
            }

            dialogSet.clear();
        }
    }

    private interface AlertCallback {
        void onDone(int result);
    }
}
