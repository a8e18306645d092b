package com.allenex.eventicious.ui.web.js;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import org.json.JSONObject;

import java.lang.ref.WeakReference;

/**
 * Sends answers back to page script. A callback id is the name of a global function of the page;
 * it is called with the answer's arguments (a missing function is skipped). Scripts run on the
 * main thread, and nothing runs once the WebView has been collected.
 */
public final class WebCallbacks {

    private final WeakReference<WebView> webViewRef;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public WebCallbacks(final WebView webView) {
        this.webViewRef = new WeakReference<>(webView);
    }

    /**
     * Runs a script the page handed over.
     */
    public void invoke(final String script) {
        if (script == null || script.isEmpty()) {
            return;
        }

        handler.post(() -> {
            final WebView webView = webViewRef.get();
            if (webView != null) {
                webView.evaluateJavascript(script, null);
            }
        });
    }

    public void invokeWithResult(final String id, final boolean result) {
        call(id, String.valueOf(result));
    }

    public void notifySuccess(final String id, final UploadResult result) {
        call(id, JSONObject.quote(result.value));
    }

    public void notifyError(final String id, final String error) {
        call(id, JSONObject.quote(error));
    }

    public void notifyCancel(final String id) {
        call(id, "");
    }

    private void call(final String id, final String arguments) {
        if (id == null || id.isEmpty()) {
            return;
        }

        invoke("(function(f){if(typeof f==='function'){f(" + arguments + ");}})(window[" + JSONObject.quote(id) + "]);");
    }

    /**
     * What the server answered an image upload with, handed to the page as a string.
     */
    public static final class UploadResult {

        final String value;

        public UploadResult(final String value) {
            this.value = value;
        }
    }
}
