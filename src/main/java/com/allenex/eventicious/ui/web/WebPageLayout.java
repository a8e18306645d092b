/*
 * Hosts a WebView together with a toolbar, a progress bar and a network placeholder, and acts as
 * the view for a WebContract presenter. The constructor builds the WebView and wires
 * InterceptingWebViewClient to it, with this layout as the page listener. Attaching to a window
 * registers the JavaScript bridges and attaches the presenter; detaching releases both.
 * setPresenter and setEnvironment must be called before attachment, because onAttachedToWindow
 * calls the presenter and initJsHandlers reads the environment. Page errors from the client end
 * the progress indicator and swap the page for a retry placeholder. Bridge and toolbar actions are
 * forwarded to the presenter.
 */
package com.allenex.eventicious.ui.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.allenex.eventicious.App;
import com.allenex.eventicious.db.entities.Attendee;
import com.allenex.eventicious.logging.Logger2;
import com.allenex.eventicious.services.intents.SystemIntents;
import com.allenex.eventicious.ui.common.navigation.ActivityResults;
import com.allenex.eventicious.ui.common.selection.Selectable;
import com.allenex.eventicious.ui.common.transition.Transition;
import com.allenex.eventicious.ui.common.util.RecyclerViewEvents;
import com.allenex.eventicious.ui.common.util.ThemeUtils;
import com.allenex.eventicious.ui.common.utils.ViewAnimations;
import com.allenex.eventicious.ui.common.widget.ToolbarBadgeController;
import com.allenex.eventicious.ui.web.js.JsAlerts;
import com.allenex.eventicious.ui.web.js.JsAuthenticator;
import com.allenex.eventicious.ui.web.js.JsBridge;
import com.allenex.eventicious.ui.web.js.JsContentManager;
import com.allenex.eventicious.ui.web.js.JsDataProvider;
import com.allenex.eventicious.ui.web.js.JsEnvironment;
import com.allenex.eventicious.ui.web.js.JsImagePicker;
import com.allenex.eventicious.ui.web.js.JsNavigator;
import com.allenex.eventicious.ui.web.js.JsToolbar;
import com.allenex.eventicious.ui.web.js.WebCallbacks;
import com.allenex.eventicious.ui.web.views.Toolbar;
import com.allenex.eventicious.utils.KeyboardUtils;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.CompositeDisposable;
import ooo.shpyu.R;

final class WebPageLayout extends ConstraintLayout
    implements Transition.ViewLifecycle, Selectable,
    ActivityResults.ActivityCallbacks, WebContract.View, InterceptingWebViewClient.PageListener,
    JsAuthenticator.AuthListener, JsNavigator.Navigator {

  /**
   * Stays null when WebView construction throws. onViewAppeared then shows a dialog instead of
   * loading, and no JS bridges are registered.
   */
  private WebView webView;
  private final ProgressBar progressBar;
  private final ViewStub placeholderStub;
  private final ViewGroup webViewContainer;
  private final InterceptingWebViewClient webClient;
  private final Toolbar toolbar;

  private WebContract.Presenter presenter;
  private WebEnvironment environment;

  /**
   * Filled on each attach and emptied on detach, so re-attaching does not duplicate bridges in the
   * list.
   */
  private final List<JsBridge> jsHandlers = new ArrayList<>();
  private View placeholderView;

  private final CompositeDisposable disposables = new CompositeDisposable();

  @SuppressLint("SetJavaScriptEnabled")
  public WebPageLayout(Context context, AttributeSet attrs, int defStyle) {
    // The incoming context is wrapped in the theme named by the webTheme attribute, so
    // getContext() below returns the themed context.
    super(new ContextThemeWrapper(context, ThemeUtils.resolveAttr(context, R.attr.webTheme)), attrs, defStyle);

    // This static call applies to every WebView in the process.
    WebView.setWebContentsDebuggingEnabled(false);

    setFitsSystemWindows(true);
    final Context self = getContext();
    setBackgroundResource(ThemeUtils.resolveAttr(self, android.R.attr.windowBackground));

    inflate(getContext(), R.layout.v_web, this);
    progressBar = findViewById(R.id.web_progress);

    placeholderStub = findViewById(R.id.web_placeholder_stub);
    // The placeholder is inflated with its own network placeholder theme rather than the web
    // theme.
    placeholderStub.setLayoutInflater(LayoutInflater.from(
        new ContextThemeWrapper(context, R.style.Eventicious_Theme_Network_Placeholder)));

    webClient = new InterceptingWebViewClient(getContext());
    webClient.setPageListener(this);
    webViewContainer = findViewById(R.id.web_view_container);

    try {
      // The WebView is built with the caller's unthemed context. If construction throws, the catch
      // leaves webView null instead of failing the whole layout.
      webView = new WebView(context);

      webView.getSettings().setAllowFileAccess(true);
      webView.getSettings().setAllowContentAccess(true);
      webView.getSettings().setJavaScriptEnabled(true);
      webView.getSettings().setUserAgentString(
          webView.getSettings().getUserAgentString() + " webview");

      webView.setWebViewClient(webClient);
      // Downloads are not handled in-app: the URL is handed to SystemIntents.openLink.
      webView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) ->
          startDownload(context, url, userAgent, contentDisposition, mimetype, contentLength));

      webViewContainer.addView(webView, 0, new ViewGroup.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    } catch (Exception e) {
      Logger2.logException("WebView", "Cannot create WebView object", e);
    }

    toolbar = findViewById(R.id.web_toolbar);
    toolbar.setPresenter(new ToolbarBadgeController(getContext()));
  }

  public WebPageLayout(Context context) {
    this(context, null);
  }

  public WebPageLayout(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  private static void startDownload(Context context, String url, String userAgent,
                                    String contentDisposition, String mimetype,
                                    long contentLength) {
    // Only the URL is used; the user agent, content disposition, MIME type and length are ignored.
    SystemIntents.openLink(context, url);
  }

  void setPresenter(WebContract.Presenter presenter) {
    this.presenter = presenter;
  }

  void setEnvironment(WebEnvironment environment) {
    this.environment = environment;
  }

  @Override
  public void onAttachedToWindow() {
    super.onAttachedToWindow();

    // Bridges need a WebView to register on, so they are skipped when creation failed.
    if (webView != null) {
      initJsHandlers();
    }

    presenter.attachView(this);

    // The subscription is stored only so that clear() on detach can dispose of it.
    disposables.add(RecyclerViewEvents.events(webViewContainer).subscribe());
  }

  @Override
  public void onDetachedFromWindow() {
    super.onDetachedFromWindow();

    for (final JsBridge handler : jsHandlers) {
      handler.release();
    }
    jsHandlers.clear();

    // clear() disposes the held subscriptions but leaves the composite usable for the next attach.
    disposables.clear();

    presenter.detachView();
  }

  @Override
  public void onViewAppeared() {
    if (webView == null) {
      showWebViewDisabledError();
    } else {
      // Resumes the WebView paused in onViewDisappearing before the presenter is asked to load.
      webView.onResume();

      presenter.startLoading();

      for (final JsBridge handler : jsHandlers) {
        handler.onViewAppeared();
      }
    }
  }

  @Override
  public void onViewDisappearing() {
    if (webView != null) {
      webView.onPause();
    }

    for (final JsBridge handler : jsHandlers) {
      handler.onViewDisappearing();
    }
  }

  @Override
  public void showEmpty() {
    if (webView != null) {
      // The chrome client reports progress as 0 to 100, and that value goes straight to the
      // progress bar.
      webView.setWebChromeClient(new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
          super.onProgressChanged(view, newProgress);

          progressBar.setProgress(newProgress);
        }
      });
    }
  }

  @Override
  public void showTitle(String title) {
    toolbar.setTitle(title);

    final App app = App.getApp(getContext());
    // Each shown title is logged as an analytics event, for example "Web-view Agenda".
    app.getAppComponent()
        .analytics()
        .logEvent(String.format("Web-view %s", title));
  }

  @Override
  public void showContent(Uri contentUri) {
    webView.loadUrl(contentUri.toString());
  }

  @Override
  public void setProgress(float progress) {
    webView.setVisibility(View.VISIBLE);

    // Progress arrives as a fraction: 0.42 becomes 42 on the bar.
    progressBar.setProgress((int) (progress * 100));
    progressBar.setVisibility(View.VISIBLE);

    if (placeholderView != null) {
      // Cancels any running show animation so it does not override the hide.
      placeholderView.animate().cancel();
      ViewAnimations.animateHide(placeholderView, ViewAnimations.DEFAULT_DURATION);
    }
  }

  @Override
  public void showError() {
    // Only hides the progress bar. onPageFinished and onError both rely on this to end the loading
    // indicator.
    progressBar.setVisibility(View.GONE);
  }

  @Override
  public void showWebView() {
    // Hide the current page and fill view with empty page
    webView.loadUrl("about:blank");
    // INVISIBLE rather than GONE keeps the WebView's layout space while the placeholder covers it.
    webView.setVisibility(View.INVISIBLE);

    if (placeholderView == null) {
      // A ViewStub can be inflated only once, so the inflated view is kept and reused on later
      // errors.
      placeholderView = placeholderStub.inflate();
      placeholderView.findViewById(R.id.network_placeholder_retry_button)
          .setOnClickListener(v -> {
            placeholderView.setVisibility(View.INVISIBLE);
            presenter.reloadContent();
          });

      placeholderView.startAnimation(new AlphaAnimation(0.f, 1.f));
    } else {
      placeholderView.animate().cancel();
      ViewAnimations.animateShow(placeholderView, ViewAnimations.DEFAULT_DURATION);
    }
  }

  @Override
  public void showLoading() {
    toolbar.setStartButtonVisible(true);
    toolbar.setStartButtonEnabled(true);
    // In this state the start button opens the menu check. hideLoading switches the same button to
    // a back arrow that closes the screen.
    toolbar.setStartButtonImage(R.drawable.toolbar_menu_icon);
    toolbar.setStartButtonClickListener(v -> presenter.checkMenu());
  }

  @Override
  public void hideLoading() {
    toolbar.setStartButtonVisible(true);
    toolbar.setStartButtonEnabled(true);
    toolbar.setStartButtonImage(R.drawable.back);
    toolbar.setStartButtonClickListener(v -> presenter.closeScreen());
  }

  /**
   * Sets the handler that may take over URL loading in the web view.
   *
   * @param handler - UrlHandler implementation
   */
  public void setResourceResolver(UrlHandler handler) {
    webClient.setResourceHandler(handler);
  }

  @Override
  public void onPageFinished(WebView view, String url) {
    // A finished page only ends the progress indicator and leaves the placeholder as it is.
    showError();
  }

  @Override
  public void onError(WebView view, int errorCode, String description, String failingUrl) {
    // The order matters: the progress bar is hidden first, then the page is blanked and the retry
    // placeholder is shown.
    showError();
    showWebView();
  }

  @Override
  public void openAttendee(Attendee attendee) {
    presenter.openAttendee(attendee);
  }

  @Override
  public void openBrowser(String uri) {
    presenter.openLink(uri);
  }

  @Override
  public void openUrlWithTitle(String title, String url) {
    presenter.openPage(title, url);
  }

  @Override
  public void openMenu() {
    presenter.checkMenu();
  }

  @Override
  public void closeScreen() {
    presenter.closeScreen();
  }

  @Override
  public void onReady() {
    presenter.requireRegistration();
  }

  private void showWebViewDisabledError() {
    // The dialog cannot be cancelled, so its OK button, which closes the screen, is the only way
    // out.
    new AlertDialog.Builder(getContext())
        .setMessage(R.string.error_webview_disabled)
        .setPositiveButton(R.string.common_ok, (dialog, which) -> presenter.closeScreen())
        .setCancelable(false)
        .show();
  }

  @Override
  public boolean onReselected() {
    // Reselecting repeats whatever the toolbar start button currently does, menu or back, and
    // always reports the event as handled.
    toolbar.performStartClick();
    return true;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Every registered bridge receives every result; nothing is filtered by request code here.
    for (final JsBridge handler : jsHandlers) {
      handler.onActivityResult(requestCode, resultCode, data);
    }
  }

  @SuppressLint("JavascriptInterface")
  private void initJsHandlers() {
    // Each bridge that uses callbacks gets its own WebCallbacks instance wrapping the same
    // WebView.
    jsHandlers.add(new JsAlerts(getContext(), new WebCallbacks(webView)));
    jsHandlers.add(new JsAuthenticator(getContext(), this, new WebCallbacks(webView)));
    jsHandlers.add(new JsContentManager(getContext()));
    jsHandlers.add(new JsDataProvider(getContext()));
    jsHandlers.add(new JsNavigator(getContext(), this));
    jsHandlers.add(new JsToolbar(webView, toolbar));
    jsHandlers.add(new JsImagePicker(getContext(), new WebCallbacks(webView)));
    // Passes the environment's enum position, so reordering WebEnvironment changes the value pages
    // receive. The environment must be set before attachment, or this line fails.
    jsHandlers.add(new JsEnvironment(environment.ordinal()));

    for (final JsBridge handler : jsHandlers) {
      // Each bridge is exposed to page JavaScript under the name it reports.
      webView.addJavascriptInterface(handler, handler.getName());
    }
  }

  @Override
  public void showMenu() {
    // Showing the menu here only hides the soft keyboard from the focused child.
    KeyboardUtils.hideKeyboard(getFocusedChild());
  }
}
