/*
 * Exposes to script the int environment value fixed at construction; it holds no other state and
 * needs no release.
 */
package com.allenex.eventicious.ui.web.js;

import android.webkit.JavascriptInterface;

public final class JsEnvironment implements JsBridge {

    private final int environment;

    public JsEnvironment(final int environment) {
        this.environment = environment;
    }

    @Override
    public String getName() {
        return "JsEnvironment";
    }

    @JavascriptInterface
    public int getEnvironment() {
        return environment;
    }
}
