package com.allenex.eventicious.ui.search;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.widget.EditText;
import android.widget.ImageButton;

import com.allenex.eventicious.ui.common.rx.TextViewChangeObservable;
import com.allenex.eventicious.ui.common.util.ThemeUtils;
import com.allenex.eventicious.ui.common.widget.FrameLayout;

import io.reactivex.Observable;

import ooo.shpyu.R;

/** The view that appears on the top of the Search screen. Responsible for inputting search queries. */
public final class SearchHeaderView extends FrameLayout {

    private final EditText searchText;
    private final ImageButton backButton;
    private final ImageButton clearButton;

    public SearchHeaderView(final Context context) {
        this(context, null);
    }

    public SearchHeaderView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The theme from R.attr.searchHeaderTheme is resolved against the outer context and wrapped
     * before super. That way getContext() below returns the themed wrapper, and inflation picks up
     * the header theme.
     */
    public SearchHeaderView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(
                new ContextThemeWrapper(
                        context,
                        ThemeUtils.resolveThemeResource(context, R.attr.searchHeaderTheme)),
                attrs,
                defStyleAttr);
        inflate(getContext(), R.layout.v_search_header, this);

        // All three ids must exist in v_search_header with these view types, or the casts fail at
        // construction.
        searchText = EditText.class.cast(findViewById(R.id.search_header_text));
        backButton = ImageButton.class.cast(findViewById(R.id.search_header_back_button));
        clearButton = ImageButton.class.cast(findViewById(R.id.search_header_clear_button));
    }

    /**
     * Focus requests on the header are redirected to the query field, so the cursor and keyboard
     * go there. The result is the field's own.
     */
    @Override
    public boolean requestFocus(final int direction, final Rect previouslyFocusedRect) {
        return searchText.requestFocus(direction, previouslyFocusedRect);
    }

    /** Adds a text watcher for the search query. */
    public void addTextWatcher(final TextWatcher watcher) {
        // Watchers accumulate; each call adds another one and none is removed.
        searchText.addTextChangedListener(watcher);
    }

    /** Sets the listener for the back arrow click. */
    public void setOnBackClickListener(final OnClickListener listener) {
        backButton.setOnClickListener(listener);
    }

    /** Sets the listener for the clear button click. */
    public void setOnClearClickListener(final OnClickListener listener) {
        clearButton.setOnClickListener(listener);
    }

    /** Sets search query. */
    public void setText(final CharSequence text) {
        // This fires the added TextWatchers, so setting text from code reaches listeners just as
        // typing does.
        searchText.setText(text);
    }

    /** Sets search hint. */
    public void setHint(final CharSequence hint) {
        searchText.setHint(hint);
    }

    /** Sets clear button visibility. */
    public void setClearButtonVisibility(final int visibility) {
        // Takes a View visibility constant: VISIBLE, INVISIBLE or GONE.
        clearButton.setVisibility(visibility);
    }

    /** Returns the search query. */
    public String getSearchText() {
        return searchText.getText().toString();
    }

    /**
     * Returns an observable of the search query data changes.
     */
    public Observable<String> textChanges() {
        // Each call returns a new observable bound to the query field.
        return new TextViewChangeObservable(searchText);
    }
}
