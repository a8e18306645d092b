/*
 * Shows the favorite-sessions tab: a list, an empty-state placeholder and a progress bar inflated
 * from one layout. The presenter is attached as the view appears and detached as it disappears.
 * While attached, it drives the view through showSessions, showEmpty and clearSessions. While the
 * view is in a window, it subscribes to content URI changes and refreshes the whole list on each
 * one. Favorite toggles and report clicks from rows are forwarded to the presenter, so
 * setPresenter must be called before the view appears.
 */
package com.allenex.eventicious.ui.schedule.favorites;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.allenex.eventicious.content.UriChanges;
import com.allenex.eventicious.services.analytics.ScreenNameProvider;
import com.allenex.eventicious.ui.common.transition.ViewLifecycle;
import com.allenex.eventicious.ui.common.utils.ViewAnimations;
import com.allenex.eventicious.ui.common.view.PlaceholderView;
import com.allenex.eventicious.ui.common.widget.RecyclerView;
import com.allenex.eventicious.ui.model.schedule.items.ScheduleItem;
import com.allenex.eventicious.ui.model.schedule.items.SessionItem;
import com.allenex.eventicious.ui.model.schedule.items.SessionReportItem;
import com.allenex.eventicious.ui.schedule.ScheduleContract.TabContract;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lombok.val;
import ooo.shpyu.R;

import static com.allenex.eventicious.ui.common.utils.ViewAnimations.FADE;

/**
 * A view with a list of favorite sessions.
 */
final class FavoritesView extends FrameLayout implements TabContract.ListView2, ScreenNameProvider,
    ViewLifecycle {

  private final RecyclerView list;

  private final PlaceholderView placeholder;

  private final ProgressBar progress;

  /**
   * Holds the URI-change subscription. It is cleared on detach, so each re-attach adds a fresh one
   * and no subscription outlives the window.
   */
  private final CompositeDisposable disposables = new CompositeDisposable();

  private TabContract.TabView presenter;

  private ScheduleAdapter<ViewHolder, ScheduleItem> adapter;

  public FavoritesView(final Context context) {
    this(context, null);
  }

  public FavoritesView(final Context context, @Nullable final AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public FavoritesView(final Context context,
      @Nullable final AttributeSet attrs, final int defStyle) {
    super(context, attrs, defStyle);

    inflate(context, R.layout.v_favorite_sessions, this);

    list = findViewById(R.id.favorites_list);
    placeholder = findViewById(R.id.favorites_placeholder);
    progress = findViewById(R.id.favorites_progress);
    setupList();
  }

  public void setPresenter(final TabContract.TabView presenter) {
    this.presenter = presenter;
  }

  @Override
  public void onViewAppeared() {
    // A presenter that was never set would make this call throw a NullPointerException.
    presenter.attachListView(this);
  }

  @Override
  public void onViewDisappearing() {
    presenter.detach();
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    disposables.add(UriChanges.observe(getContext()).subscribe(this::onUriUpdated));
  }

  /**
   * Any content change, whatever the URI, rebinds every row shown; nothing happens while the list
   * has no adapter.
   */
  private void onUriUpdated(final Uri uri) {
    val adapter = (ScheduleAdapter) list.getAdapter();
    if (adapter != null) {
      adapter.notifyDataSetChanged();
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    disposables.clear();
  }

  @Override
  public void showSessions(final List<ScheduleItem> items) {
    // The count is read before setItems replaces the contents, so only a change from zero rows
    // triggers the fade. For example, going from 0 to 5 items shows the list, while going from 5
    // to 7 does not animate.
    final boolean show = adapter.getItemCount() == 0;
    adapter.setItems(items, true);
    // Animate showing on first available data.
    if (show) {
      ViewAnimations.hide(placeholder, FADE);
      ViewAnimations.show(list, FADE);
    }
  }

  @Override
  public String getScreenName() {
    return "Favorite events";
  }

  @Override
  public void showEmpty() {
    ViewAnimations.hide(list, FADE);
    ViewAnimations.show(placeholder, FADE);
    // The items are emptied too, so the next showSessions sees zero rows and fades the list back
    // in.
    adapter.setItems(Collections.emptyList(), true);
  }

  @Override
  public void clearSessions() {
    // This only hides the progress bar; the adapter's items stay as they are.
    progress.setVisibility(GONE);
  }

  private void setupList() {
    // Starts empty, so the first showSessions call sees a count of zero and runs the fade.
    adapter = new ScheduleAdapter.Builder<>(list, new ArrayList<>()).build();

    adapter.setOnFavoriteChangeListener(this::onFavoriteChanged);

    // Report rows send clicks to the presenter's openSession. This needs the presenter to be set
    // by the time a row is tapped.
    new ScheduleAdapter.ReportFactory() {
      @Override
      public void onItemClick(final SessionReportItem item) {
        presenter.openSession(item);
      }
    }.attachTo(adapter);

    // Session rows get a factory with no click override.
    new ScheduleAdapter.SessionFactory().attachTo(adapter);

    val divider = new ca.barrenechea.widget.recyclerview.decoration.DoubleHeaderDecoration(adapter, true);

    list.addItemDecoration(divider);
  }

  private void onFavoriteChanged(final SessionItem item, final boolean isFavorite) {
    presenter.toggleFavorite(item, isFavorite);
  }
}
