/*
 * Search screen view that holds the query header, a result list and a placeholder. It forwards
 * user input to a presenter and implements the screen callbacks the presenter drives. setPresenter
 * must be called before the view is attached or edited, because attaching, detaching and the
 * header callbacks use the presenter without a null check. Attaching to a window attaches the
 * presenter and starts loading, and detaching releases it. show and hide run the circular reveal
 * on the header, fade the content, and move focus and the keyboard along with them.
 */
package com.allenex.eventicious.ui.search;

import android.content.Context;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;

import com.allenex.eventicious.text.SimpleTextWatcher;
import com.allenex.eventicious.ui.common.util.RecyclerViewEvents;
import com.allenex.eventicious.ui.common.util.ThemeUtils;
import com.allenex.eventicious.ui.common.utils.ViewAnimations;
import com.allenex.eventicious.ui.common.view.PlaceholderView;
import com.allenex.eventicious.ui.common.widget.RecyclerView;
import com.allenex.eventicious.utils.KeyboardUtils;

import io.reactivex.disposables.CompositeDisposable;

import ooo.shpyu.R;

/** Search view. Responsible for showing search UI and inputting search queries. */
@SuppressWarnings("all")
public final class SearchView extends ConstraintLayout implements Search.SearchScreen {

    private final CompositeDisposable disposables = new CompositeDisposable();

    private final SearchHeaderView header;
    private final ViewGroup content;
    private final View shadow;
    private final RecyclerView list;
    private final PlaceholderView placeholder;

    @Nullable
    private Search.Presenter presenter;

    public SearchView(final Context context) {
        this(context, null);
    }

    public SearchView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        // The context is wrapped with the theme named by the searchTheme attribute, so the
        // inflated children take their styling from that theme.
        super(new ContextThemeWrapper(context, ThemeUtils.resolveThemeResource(context, R.attr.searchTheme)), attrs, defStyleAttr);
        inflate(getContext(), R.layout.v_search, this);

        setFitsSystemWindows(true);

        this.header = SearchHeaderView.class.cast(findViewById(R.id.search_header));
        this.content = ViewGroup.class.cast(findViewById(R.id.search_content));
        this.shadow = findViewById(R.id.search_shadow);
        this.list = RecyclerView.class.cast(findViewById(R.id.search_list));
        this.placeholder = PlaceholderView.class.cast(findViewById(R.id.search_placeholder));

        this.header.setOnClearClickListener(this::onClearClick);
        this.header.addTextWatcher(new SimpleTextWatcher() {

            @Override
            public void afterTextChanged(final Editable editable) {
                // Every edit, including text set through setText by the presenter, is forwarded as
                // the whole current query.
                presenter.onQueryChanged(editable.toString());
            }
        });
        this.header.setOnBackClickListener(this::onBackClick);

        this.list.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
    }

    /** Notifies about the back arrow click. */
    private void onBackClick(final View v) {
        presenter.onBackClick();
    }

    /** Sets search presenter. */
    public void setPresenter(final Search.Presenter presenter) {
        this.presenter = presenter;
        // Pushes the header's current text at once, so the presenter starts from whatever query
        // the header already holds.
        this.presenter.onQueryChanged(header.getSearchText());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // This subscription is kept in disposables and released in onDetachedFromWindow.
        disposables.add(RecyclerViewEvents.events(list).subscribe());

        // attach must come first: it hands over the adapter, which setAdapter applies only while
        // the view is attached, before onViewReady starts the data load.
        presenter.attach(this);
        presenter.onViewReady();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        disposables.clear();
        presenter.detach();
        KeyboardUtils.hideKeyboard(findFocus());
        list.setAdapter(null);
    }

    /**
     * Shows the Search UI using a circular reveal animation.
     * @param onEnd Action to run on animation end. May be null.
     */
    public void show(final Runnable onEnd) {
        // The shadow stays hidden while the header is revealed and reappears only in showContent,
        // after the animation ends.
        shadow.setVisibility(INVISIBLE);
        CircularReveal.show(header, content, () -> showContent(onEnd));
    }

    /** Utility method that handles showing the search content after the reveal animation. */
    private void showContent(final Runnable onEnd) {
        shadow.setVisibility(VISIBLE);
        // The header forwards focus to its text field, so the keyboard is shown for that field.
        header.requestFocus();
        KeyboardUtils.showKeyboard(header.findFocus());
        if (onEnd != null) {
            onEnd.run();
        }
    }

    /**
     * Hides the Search UI using a circular reveal animation.
     * @param onEnd Action to run on animation end.
     */
    public void hide(final Runnable onEnd) {
        // Clearing the query first resets the clear button and the filter, so a later show starts
        // from an empty search.
        presenter.onClearClick();
        shadow.setVisibility(INVISIBLE);
        KeyboardUtils.hideKeyboard(header.findFocus());
        CircularReveal.hide(header, content, onEnd);
    }

    @Override
    public void setText(final String query) {
        header.setText(query);
    }

    @Override
    public void setClearVisible(final boolean isVisible) {
        header.setClearButtonVisibility(isVisible ? VISIBLE : GONE);
    }

    @Override
    public void setAdapter(final RecyclerView.Adapter<?> adapter) {
        // The adapter is not applied before the view is attached. attach runs from
        // onAttachedToWindow, where this check passes.
        if (isAttachedToWindow()) {
            list.setAdapter(adapter);
        }
    }

    @Override
    public void setPlaceholderText(final int resId) {
        placeholder.setDescription(resId);
    }

    @Override
    public void setPlaceholderVisibility(final boolean isVisible) {
        // The placeholder is animated in or out. The presenter calls this with true when the
        // adapter reports zero items.
        if (isVisible) {
            ViewAnimations.show(placeholder, (Runnable) null);
        } else {
            ViewAnimations.hide(placeholder, (Runnable) null);
        }
    }

    @Override
    public void hideKeyboard() {
        KeyboardUtils.hideKeyboard(header.findFocus());
    }

    /** Notifies about the clear button click. */
    private void onClearClick(final View v) {
        presenter.onClearClick();
    }

    @Override
    protected void onRestoreInstanceState(final Parcelable state) {
        super.onRestoreInstanceState(state);

        // After state is restored, waits for the next layout. If the view is visible at that
        // point, it refocuses the search field and shows the keyboard. The listener removes
        // itself, so later layouts do nothing.
        addOnLayoutChangeListener(new OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(final View v,
                                       final int left,
                                       final int top,
                                       final int right,
                                       final int bottom,
                                       final int oldLeft,
                                       final int oldTop,
                                       final int oldRight,
                                       final int oldBottom) {

                removeOnLayoutChangeListener(this);

                if (v.getVisibility() == VISIBLE) {
                    header.requestFocus();
                    KeyboardUtils.showKeyboard(header.findFocus());
                }
            }
        });
    }
}
