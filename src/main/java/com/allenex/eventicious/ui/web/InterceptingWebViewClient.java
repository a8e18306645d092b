/*
 * Serves locally bundled JavaScript in place of requests to the SDK host, and passes navigation
 * and page events to outside collaborators. Both request-interception overloads go through
 * interceptSdkRequest. It takes a resource name from the URL with sdkUrlPattern, looks it up in
 * the app's js asset folder, and returns either that file as JavaScript or a not-found response.
 * Both navigation overloads go through dispatchUrl to an optional UrlHandler. Error and
 * page-finished callbacks reach a weakly held PageListener.
 */
package com.allenex.eventicious.ui.web;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.allenex.eventicious.logging.Logger2;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class InterceptingWebViewClient extends WebViewClient {

  private final Pattern sdkUrlPattern;

  private UrlHandler resourceHandler;
  private final Context context;
  /**
   * The listener is held weakly, so the client does not keep it alive, and finish and error events
   * are dropped once it is collected. It starts as an empty reference, so get() returns null until
   * setPageListener runs.
   */
  private WeakReference<PageListener> listener;

  InterceptingWebViewClient(final Context context) {
    this.context = context;

    this.sdkUrlPattern = Pattern.compile("https://sdk.webapp.example/([\\w@][\\w.:@-]+)");
    this.listener = new WeakReference<>(null);
  }

  void setPageListener(PageListener listener) {
    this.listener = new WeakReference<>(listener);
  }

  @SuppressWarnings("deprecation")
  @Override
  public boolean shouldOverrideUrlLoading(WebView view, String url) {
    return dispatchUrl(view, Uri.parse(url));
  }


  @TargetApi(Build.VERSION_CODES.N)
  @Override
  public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
    return dispatchUrl(view, request.getUrl());
  }

  @SuppressWarnings("deprecation")
  @Override
  public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
    // The legacy callback has no request headers, so null is passed through to the not-found
    // response.
    final WebResourceResponse response = interceptSdkRequest(Uri.parse(url), null);
    if (response != null) {
      return response;
    }

    return super.shouldInterceptRequest(webView, url);
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  @Override
  public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
    final WebResourceResponse response =
        interceptSdkRequest(request.getUrl(), request.getRequestHeaders());
    if (response != null) {
      return response;
    }

    return super.shouldInterceptRequest(view, request);
  }

  private WebResourceResponse interceptSdkRequest(Uri url, Map<String, String> headers) {
    // A null name means the URL is not an SDK URL, and WebView then loads it normally.
    final String resourceName = extractResourceName(url.toString());
    if (resourceName == null) {
      // Not a sdk url
      return null;
    }

    final InputStream resourceStream = openAssetStream(resourceName);
    if (resourceStream != null) {
      return new WebResourceResponse("application/javascript", StandardCharsets.UTF_8.name(), resourceStream);
    } else {
      // On Lollipop+ a 404 status is returned along with the request headers.
      return notFoundResponse(headers);
    }
  }

  @SuppressWarnings("deprecation")
  private WebResourceResponse notFoundResponse(Map<String, String> headers) {
    // A status code and reason phrase need the API 21 constructor. Older devices get a plain-text
    // response with no status and a null body stream.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      // The incoming request's own headers are reused as the response headers.
      return new WebResourceResponse("text/plain", StandardCharsets.UTF_8.name(), 404, "File Not Found", headers,
          null);
    } else {
      return new WebResourceResponse("text/plain", StandardCharsets.UTF_8.name(), null);
    }
  }

  @SuppressWarnings("deprecation")
  @Override
  public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    notifyError(view, errorCode, description, failingUrl);
  }

  @TargetApi(Build.VERSION_CODES.M)
  @Override
  public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
    // Only main-frame failures are reported, so a failing image or script leaves the page in
    // place.
    if (request.isForMainFrame()) {
      notifyError(view, error.getErrorCode(), error.getDescription().toString(),
          request.getUrl().toString());
    }
  }

  @TargetApi(Build.VERSION_CODES.M)
  @Override
  public void onReceivedHttpError(WebView view, WebResourceRequest request,
                                  WebResourceResponse response) {
    if (request.isForMainFrame()) {
      // The HTTP status, for example 404, is passed on as the error code.
      notifyError(view, response.getStatusCode(), response.getReasonPhrase(),
                  request.getUrl().toString());
    }
  }

  @Override
  public void onPageFinished(WebView view, String url) {
    super.onPageFinished(view, url);

    final PageListener listener = this.listener.get();
    if (listener != null) {
      listener.onPageFinished(view, url);
    }
  }

  private boolean dispatchUrl(WebView view, Uri uri) {
    // Without a handler this returns false, which lets WebView load the URL itself.
    if (resourceHandler == null) {
      return false;
    }

    return resourceHandler.shouldOverrideUrl(view, uri);
  }

  void setResourceHandler(UrlHandler handler) {
    this.resourceHandler = handler;
  }

  private String extractResourceName(String url) {
    final Matcher resourceMatcher = sdkUrlPattern.matcher(url);
    if (resourceMatcher.find()) {
      return resourceMatcher.group(1);
    } else {
      return null;
    }
  }

  private InputStream openAssetStream(String name) {
    InputStream resourceStream = null;

    try {
      // Only names that appear in the js asset listing are opened. Any other name leaves the
      // stream null, which leads to the not-found response.
      String[] paths = context.getAssets().list("js");
      if (Arrays.asList(paths).contains(name)) {
        final File jsPath = new File("js", name);
        resourceStream = context.getAssets().open(jsPath.getPath());
      }
    } catch (IOException e) {
      // An IO failure is logged and leaves the stream null, so the request also gets the not-found
      // response.
      Logger2.error("WebViewClient", "Failed to get web resource path for %s with error %s", name, e.getMessage());
    }

    return resourceStream;
  }

  private void notifyError(WebView view, int errorCode, String description, String failingUrl) {
    // The failing load is stopped before the listener reacts to the error.
    view.stopLoading();

    final PageListener listener = this.listener.get();
    if (listener != null) {
      listener.onError(view, errorCode, description, failingUrl);
    }
  }

  interface PageListener {
    void onPageFinished(WebView view, String url);
    void onError(WebView view, int errorCode, String description, String failingUrl);
  }
}
