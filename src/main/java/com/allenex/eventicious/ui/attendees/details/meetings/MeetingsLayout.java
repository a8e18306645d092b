/*
 * Shows the meeting status for one contact inside a scroll view and turns taps into presenter
 * calls. The constructor inflates the layout, caches the child views and wires the click
 * listeners. setPresenter must be called before the view appears or is tapped, because every
 * listener and lifecycle hook uses the presenter. The presenter is attached when the view appears
 * and detached as it starts to disappear. In between, it toggles the empty, status, create and
 * loading views through the MeetingsView methods.
 */
package com.allenex.eventicious.ui.attendees.details.meetings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.ImageViewCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.allenex.eventicious.system.DialogListeners;
import com.allenex.eventicious.ui.common.behaviour.AppBarLayoutBehavior;
import com.allenex.eventicious.ui.common.behaviour.ExpandStateListener;
import com.allenex.eventicious.ui.common.transition.Transition;
import com.allenex.eventicious.ui.common.view.LoadingView;
import com.allenex.eventicious.utils.KeyboardUtils;

import ooo.shpyu.R;

final class MeetingsLayout extends NestedScrollView
    implements MeetingsContract.MeetingsView, ExpandStateListener, Transition.ViewLifecycle {

  private final View emptyView;
  private final View statusView;
  private final ImageView statusIcon;
  private final TextView statusText;
  private final View createButton;
  private final LoadingView loadingView;

  private MeetingsContract.Presenter presenter;

  public MeetingsLayout(final Context context) {
    this(context, null);
  }

  public MeetingsLayout(final Context context, final AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public MeetingsLayout(final Context context, final AttributeSet attrs, final int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

    inflate(getContext(), R.layout.v_contact_meetings, this);

    emptyView = findViewById(R.id.contact_meetings_empty);
    statusView = findViewById(R.id.contact_meetings_status);
    statusIcon = (ImageView) findViewById(R.id.contact_meetings_status_icon);
    statusText = (TextView) findViewById(R.id.contact_meetings_status_text);
    createButton = findViewById(R.id.contact_meetings_create_new);
    // This button calls onCreateClicked. That opens the contact's screen or shows the log-in alert.
    createButton.setOnClickListener(this::onEmptyClicked);
    loadingView = (LoadingView) findViewById(R.id.contact_meetings_loading_view);
    // The loading view also serves as the error view (see showLoadingIndicator), and tapping it
    // asks the presenter to reload.
    loadingView.setOnClickListener(this::onLoadingClicked);
    // Taps land on the status row's foreground view, which calls onItemClicked to open the current
    // meeting's screen.
    findViewById(R.id.contact_meetings_status_foreground).setOnClickListener(this::onStatusClicked);
    // Also calls onCreateClicked, the same as the button above.
    findViewById(R.id.contact_meetings_create).setOnClickListener(this::onCreateClicked);
  }

  private void onEmptyClicked(final View v) {
    presenter.onCreateClicked();
  }

  private void onLoadingClicked(final View v) {
    presenter.reload();
  }

  private void onStatusClicked(final View v) {
    presenter.onItemClicked();
  }

  private void onCreateClicked(final View v) {
    presenter.onCreateClicked();
  }

  void setPresenter(final MeetingsContract.Presenter presenter) {
    this.presenter = presenter;
  }

  @Override
  public void onViewAppeared() {
    // Attaching is what starts the meeting load, so nothing loads until the view appears.
    presenter.attach(this);

    KeyboardUtils.hideKeyboard(this);
  }

  @Override
  public void onViewDisappearing() {
    // Detaching clears every presenter subscription, including pending click navigation and log-in
    // calls.
    presenter.detach();
  }

  @Override
  public void showStatus(final MeetingsContract.DataSource.MeetingItem item) {
    statusView.setVisibility(VISIBLE);
    statusText.setText(item.getTextRes());
    statusIcon.setImageResource(item.getIconRes());
    // Tints the icon with the color behind the item's color resource id, resolved against this
    // view's context. The presenter only passes items that are not empty, so the -1 ids of EMPTY
    // never reach this method.
    ImageViewCompat.setImageTintList(statusIcon, ColorStateList.valueOf(ContextCompat.getColor(getContext(),
                                                                                              item.getColorRes())));
  }

  @Override
  public void hideStatus() {
    // INVISIBLE keeps the row's space in the layout, unlike hideCreateButton, which uses GONE.
    statusView.setVisibility(INVISIBLE);
  }

  @Override
  public void hideCreateButton() {
    createButton.setVisibility(View.GONE);
  }

  @Override
  public void showLoading() {
    // Starts the loading animation. showLoadingIndicator instead puts the same loadingView in its
    // error state, and each hide method clears its own state before hiding the view.
    loadingView.startLoading();
    loadingView.setVisibility(VISIBLE);
  }

  @Override
  public void hideLoading() {
    loadingView.stopLoading();
    loadingView.setVisibility(INVISIBLE);
  }

  @Override
  public void showEmpty() {
    emptyView.setVisibility(VISIBLE);
  }

  @Override
  public void hideEmpty() {
    emptyView.setVisibility(INVISIBLE);
  }

  @Override
  public void showLoadingIndicator() {
    // Tapping loadingView calls reload, so this error state is where a failed first load can be
    // retried.
    loadingView.showError();
    loadingView.setVisibility(VISIBLE);
  }

  @Override
  public void hideLoadingIndicator() {
    loadingView.hideError();
    loadingView.setVisibility(INVISIBLE);
  }

  @Override
  public void showAuthorizeAlert() {
    final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
    builder.setMessage(R.string.meetings_alert_authorize);
    // The positive button forwards to the presenter's onLogInClicked, and the negative button only
    // dismisses through DialogListeners.
    builder.setPositiveButton(R.string.common_log_in, this::onLogInConfirmed)
           .setNegativeButton(R.string.common_cancel, DialogListeners.getDismissListener())
           .show();
  }

  private void onLogInConfirmed(final DialogInterface dialog, final int which) {
    presenter.onLogInClicked();
  }

  @Override
  public void onStateChanged(final AppBarLayout layout, final boolean expanded) {
    // Re-enables the app bar behavior on every expand or collapse change, whatever the expanded
    // flag says.
    AppBarLayoutBehavior.setEnabled(layout, true);
  }

  @Override
  public void showCreateButton() {
    createButton.setVisibility(VISIBLE);
  }

}
