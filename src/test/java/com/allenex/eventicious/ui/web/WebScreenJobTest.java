/*
 * Runs web screens in the app through AppRig, with the event chosen up front. In one case it
 * builds a ZIP module whose address points at the test server, waits for the web view to load a
 * local index.html, and reads that file from disk. In the other it opens a link, checks the
 * WebViewClient's answers for SDK and other requests, and drives a JsAlerts dialog until the
 * answer is evaluated as script on the page.
 */
package com.allenex.eventicious.ui.web;

import android.content.DialogInterface;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.allenex.eventicious.api.model.event.WebViewComponent;
import com.allenex.eventicious.ui.AppRig;
import com.allenex.eventicious.ui.web.resource.WebResources;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A ZIP web module of the event is downloaded, unpacked, and its index.html shown in the
 * web view, with the app's JavaScript objects on the page; a linked page gets the app's JS SDK from
 * its assets, and its alert's answer goes back to the page function it named.
 */
@RunWith(RobolectricTestRunner.class)
public class WebScreenJobTest {

    private AppRig rig;

    @Before
    public void start() throws Exception {
        // The chosen event id matches the 101 in the ZIP's content path below.
        rig = new AppRig();
        rig.selectEvent(101);
    }

    @After
    public void stop() {
        rig.stop();
    }

    /**
     * Depth-first search of the view tree; gives the first WebView found, or null if there is
     * none.
     */
    private static WebView webView(final android.view.View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                final WebView found = webView(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void zipWebAppOpensItsUnpackedIndexWithTheBridge() throws Exception {
        // The server's base address comes from a system property, so the download goes to
        // whichever server the test run provides.
        final String zip = System.getProperty("eventicious.server") + "/content/101/en/files/webapp.zip";
        rig.show(new WebScreen(WebResources.fromComponent(new WebViewComponent(
                new WebViewComponent.Settings(zip, false, WebViewComponent.Type.ZIP))), WebEnvironment.MENU));

        final WebView web = webView(rig.activity.findViewById(android.R.id.content));
        // Loading happens after download and unpacking, so the test polls until the last loaded
        // URL ends in index.html.
        rig.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null && shadowOf(web).getLastLoadedUrl().endsWith("index.html"));

        // The loaded URL is a file URI, so its path names the unpacked file on disk.
        final File index = new File(Uri.parse(shadowOf(web).getLastLoadedUrl()).getPath());
        assertTrue(FileUtils.readFileToString(index, StandardCharsets.UTF_8).contains("<h1>Exhibitors</h1>"));
        // Each of these names must be registered as a JavaScript interface on the web view.
        for (String name : new String[] {"JsAlerts", "JsAuthenticator", "JsContentManager", "JsDataProvider",
                "JsEnvironment", "JsImagePicker", "JsNavigator", "JsToolbar"}) {
            assertNotNull(name, shadowOf(web).getJavascriptInterface(name));
        }
    }

    @Test
    @SuppressWarnings("deprecation")
    public void linkedPageGetsTheSdkAndTheAnswerToItsAlert() throws Exception {
        rig.show(new WebScreen(WebResources.createLink("https://www.events.example/summit", "About"), WebEnvironment.MENU));
        final WebView web = webView(rig.activity.findViewById(android.R.id.content));
        rig.waitFor(() -> "https://www.events.example/summit".equals(shadowOf(web).getLastLoadedUrl()));

        final WebViewClient client = shadowOf(web).getWebViewClient();
        // Uses the older String-URL overload, hence the deprecation warning being suppressed.
        // SDK-host requests for a known file are answered from the app's js assets.
        final WebResourceResponse sdk = client.shouldInterceptRequest(web, "https://sdk.webapp.example/eventicious-sdk.js");
        assertEquals("application/javascript", sdk.getMimeType());
        assertEquals(IOUtils.toString(rig.activity.getAssets().open("js/eventicious-sdk.js"), StandardCharsets.UTF_8),
                IOUtils.toString(sdk.getData(), StandardCharsets.UTF_8));
        // An unknown file on the SDK host gets a 404 response instead of going to the network.
        assertEquals(404, client.shouldInterceptRequest(web, "https://sdk.webapp.example/missing.js").getStatusCode());
        // Null means the client leaves requests to other hosts to the web view's normal loading.
        assertNull(client.shouldInterceptRequest(web, "https://www.events.example/app.js"));

        ((com.allenex.eventicious.ui.web.js.JsAlerts) shadowOf(web).getJavascriptInterface("JsAlerts"))
                .showAlert("Survey", "Thanks for your answers", "onSurveyAlert");
        // The alert is shown asynchronously, so the test polls for a showing dialog before
        // pressing its positive button.
        rig.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        rig.waitFor(() -> shadowOf(web).getLastEvaluatedJavascript() != null);
        final String script = shadowOf(web).getLastEvaluatedJavascript();
        // The answer reaches the page by looking up the function it named on window and calling it
        // with true.
        assertTrue(script, script.contains("window[\"onSurveyAlert\"]") && script.contains("f(true)"));
    }
}
