/*
 * Lets page script change the native toolbar's title and its start and end buttons. Each setter
 * becomes an action that ToolbarDispatcher posts to the Handler of the constructing thread and
 * runs against a weakly held Toolbar. Setting a button's image or text also attaches a click
 * listener that runs a fixed script in the WebView, so taps reach the page's EventiciousCallbacks
 * handlers. release drops actions still queued.
 */
package com.allenex.eventicious.ui.web.js;

import android.os.Handler;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.allenex.eventicious.ui.web.views.Toolbar;

import java.lang.ref.WeakReference;

import ooo.shpyu.R;

public final class JsToolbar implements JsBridge {

    private final ToolbarDispatcher dispatcher;
    private final View.OnClickListener leftClickListener;
    private final View.OnClickListener rightClickListener;

    public JsToolbar(final WebView webView, final Toolbar toolbar) {
        dispatcher = new ToolbarDispatcher(toolbar);
        // Each listener holds the WebView weakly and evaluates its fixed script on every click.
        leftClickListener = new ScriptClickListener(webView, "EventiciousCallbacks.OnLeftButtonClicked()");
        rightClickListener = new ScriptClickListener(webView, "EventiciousCallbacks.OnRightButtonClicked()");
    }

    @Override
    public String getName() {
        return "JsToolbar";
    }

    @Override
    public void release() {
        dispatcher.cancelAll();
    }

    @JavascriptInterface
    public void setTitle(final String title) {
        dispatcher.dispatch(toolbar -> toolbar.setTitle(title));
    }

    @JavascriptInterface
    public void setStartButtonEnabled(final boolean enabled) {
        dispatcher.dispatch(toolbar -> toolbar.setStartButtonEnabled(enabled));
    }

    @JavascriptInterface
    public void setStartButtonVisible(final boolean visible) {
        dispatcher.dispatch(toolbar -> toolbar.setStartButtonVisible(visible));
    }

    @JavascriptInterface
    public void setStartButtonImage(final int imageType) {
        // The image type is resolved inside the posted action, on the dispatcher's thread.
        dispatcher.dispatch(toolbar -> {
            final int image = ImageType.resourceFor(imageType);
            // An unknown type leaves both the image and the click listener unchanged.
            if (image != -1) {
                toolbar.setStartButtonImage(image);
                toolbar.setStartButtonClickListener(leftClickListener);
            }
        });
    }

    @JavascriptInterface
    public void setStartButtonText(final String text) {
        dispatcher.dispatch(toolbar -> {
            toolbar.setStartButtonText(text);
            // Unlike the image setter, setting text always attaches the listener.
            toolbar.setStartButtonClickListener(leftClickListener);
        });
    }

    @JavascriptInterface
    public void setEndButtonEnabled(final boolean enabled) {
        dispatcher.dispatch(toolbar -> toolbar.setEndButtonEnabled(enabled));
    }

    @JavascriptInterface
    public void setEndButtonVisible(final boolean visible) {
        dispatcher.dispatch(toolbar -> toolbar.setEndButtonVisible(visible));
    }

    @JavascriptInterface
    public void setEndButtonImage(final int imageType) {
        dispatcher.dispatch(toolbar -> {
            final int image = ImageType.resourceFor(imageType);
            if (image != -1) {
                toolbar.setEndButtonImage(image);
                // The end button gets its listener only when the image type resolved.
                toolbar.setEndButtonClickListener(rightClickListener);
            }
        });
    }

    @JavascriptInterface
    public void setEndButtonText(final String text) {
        dispatcher.dispatch(toolbar -> {
            toolbar.setEndButtonText(text);
            toolbar.setEndButtonClickListener(rightClickListener);
        });
    }

    /**
     * Script passes the ordinal: 0 is BACK, 1 is CLOSE, 2 is MENU.
     */
    private enum ImageType {
        BACK(R.drawable.back),
        CLOSE(R.drawable.close),
        MENU(R.drawable.toolbar_menu_icon);

        private final int image;

        ImageType(final int image) {
            this.image = image;
        }

        /**
         * Scans the values for a matching ordinal; for example 1 gives CLOSE's drawable, while 3
         * or -1 match nothing and return -1.
         */
        static int resourceFor(final int imageType) {
            for (final ImageType type : ImageType.values()) {
                if (type.ordinal() == imageType) {
                    return type.image;
                }
            }

            return -1;
        }
    }

    private static final class ToolbarDispatcher {
        private final java.lang.ref.WeakReference<Toolbar> toolbarRef;
        private final Handler handler;

        private ToolbarDispatcher(final Toolbar toolbar) {
            this.handler = new Handler(android.os.Looper.myLooper());
            this.toolbarRef = new java.lang.ref.WeakReference<>(toolbar);
        }

        void dispatch(final ToolbarAction action) {
            // Read once here: if the Toolbar has been collected the action is dropped, otherwise
            // the lambda holds it strongly until the post runs.
            final Toolbar toolbar = toolbarRef.get();
            if (toolbar != null) {
                handler.post(() -> action.execute(toolbar));
            }
        }

        void cancelAll() {
            // Removes every queued action, so none touches the Toolbar after release.
            handler.removeCallbacksAndMessages(null);
        }

        interface ToolbarAction {
            void execute(Toolbar toolbar);
        }
    }

    /**
     * Runs its script only while the WebView is still reachable; passing a null result callback
     * discards whatever the script returns.
     */
    private static class ScriptClickListener implements View.OnClickListener {

        private final WeakReference<WebView> webViewRef;
        private final String script;

        ScriptClickListener(final WebView webView, final String script) {
            this.webViewRef = new WeakReference<>(webView);
            this.script = script;
        }

        @Override
        public void onClick(final View v) {
            final WebView webView = webViewRef.get();
            if (webView != null) {
                webView.evaluateJavascript(script, null);
            }
        }
    }
}
