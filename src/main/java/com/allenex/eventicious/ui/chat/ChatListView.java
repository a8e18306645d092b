/*
 * Shows the chat list screen: a toolbar, a list of chats, an empty-state container and a search
 * panel. A ChatPresenter supplied through setPresenter drives it. The view attaches itself to the
 * presenter when it appears and detaches when it disappears, and the presenter pushes either a
 * list with an optional diff or the empty state. Search opens and closes through animated show and
 * hide calls, whose callbacks update two flags the presenter can query. The search panel's
 * visibility survives a state save and restore.
 */
package com.allenex.eventicious.ui.chat;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.allenex.eventicious.services.analytics.ScreenNameProvider;
import com.allenex.eventicious.ui.common.menu.CheckableMenuInflater;
import com.allenex.eventicious.ui.common.selection.Selectable;
import com.allenex.eventicious.ui.common.transition.Transition;
import com.allenex.eventicious.ui.common.utils.ViewAnimations;
import com.allenex.eventicious.ui.common.widget.RecyclerView;
import com.allenex.eventicious.ui.common.widget.Toolbar;
import com.allenex.eventicious.ui.common.widget.ToolbarBadgeController;
import com.allenex.eventicious.ui.search.Search;
import com.allenex.eventicious.ui.search.SearchView;
import com.brarotix.adapter.diff.Diff;
import com.brarotix.adapter.diff.DiffItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ooo.shpyu.R;

final class ChatListView
        extends ConstraintLayout
        implements ScreenNameProvider, ChatsContract.ChatView, Transition.ViewLifecycle, Selectable {
    private final RecyclerView chatsList;
    private final ConstraintLayout emptyContainer;
    private final SearchView searchView;

    private com.brarotix.adapter.DelegateAdapter<?, DiffItem> adapter;
    private ChatsContract.ChatPresenter presenter;

    /**
     * Set when the search panel finishes expanding, cleared when it finishes collapsing, and also
     * set from saved state; hasSearchText returns it.
     */
    private boolean searchActive;
    /**
     * True from the start of openSearch or clearSearch until that animation's completion callback
     * runs; isSearchOpen returns it.
     */
    private boolean searchTransitioning;

    public ChatListView(final Context context) {
        this(context, null);
    }

    public ChatListView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatListView(final Context context, final AttributeSet attrs, final int defStyle) {
        // Wraps the given context in the content theme, so the inflated layout and getContext()
        // resolve attributes from that theme.
        super(new ContextThemeWrapper(context, R.style.Eventicious_Theme_Content), attrs, defStyle);

        setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setFitsSystemWindows(true);

        setId(R.id.chats_view);

        // Inflates v_chats into this view itself, so every findViewById below looks up children of
        // this layout.
        inflate(getContext(), R.layout.v_chats, this);

        final Toolbar toolbar = findViewById(R.id.chats_toolbar);

        toolbar.setNavigationOnClickListener(showUpNavigator -> onNavigationClicked(showUpNavigator));
        toolbar.setNavigationPresenter(new ToolbarBadgeController(getContext()));
        toolbar.setMenuInflater(new CheckableMenuInflater(getContext()));
        toolbar.setOnMenuItemClickListener(this::onMenuItemClicked);
        toolbar.inflateMenu(R.menu.m_chats);

        chatsList = findViewById(R.id.chats_list_view);
        chatsList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        // The list starts hidden. showChats fades it in the first time items arrive, and
        // showEmptyState hides it again.
        chatsList.setVisibility(INVISIBLE);

        // The adapter's item list is bound to chatsList, and ChatAdapter registers its delegate on
        // the adapter before the adapter is set on the list.
        adapter = new com.brarotix.adapter.DelegateAdapter<>(new com.brarotix.adapter.ItemList<>(chatsList, new ArrayList<>()));

        new ChatAdapter(this::onChatSelected).attachTo(adapter);

        chatsList.setAdapter(adapter);

        searchView = findViewById(R.id.chats_search);
        emptyContainer = findViewById(R.id.chats_empty_container);

        // This button and the toolbar's add item both route to presenter.onSearchOpened.
        findViewById(R.id.button_add_chat).setOnClickListener(this::onAddChatClicked);
    }

    private void onNavigationClicked(final View showUpNavigator) {
        // The navigation button can be tapped before a presenter is set, so this call is guarded.
        if (presenter != null) {
            presenter.onBack();
        }
    }

    private void onChatSelected(final ChatItem info) {
        presenter.onChatClick(info);
    }

    private void onAddChatClicked(final View view) {
        presenter.onSearchOpened();
    }

    /**
     * Must be called before the view appears, because onViewAppeared and the other click handlers
     * call the presenter without a null check.
     */
    void setPresenter(final ChatsContract.ChatPresenter presenter, final Search.Presenter searchPresenter) {
        this.presenter = presenter;

        searchView.setPresenter(searchPresenter);
    }

    @Override
    public void onViewAppeared() {
        // Each appearance attaches this view again, paired with the detach in onViewDisappearing.
        presenter.attach(this);
    }

    @Override
    public void onViewDisappearing() {
        presenter.detach();
    }

    @Override
    public void showChats(final List<DiffItem> items, final Diff.Result commands) {
        // The empty state is hidden before the list is shown; showEmptyState does the reverse, so
        // these two methods never leave both visible.
        emptyContainer.setVisibility(INVISIBLE);

        if (chatsList.getVisibility() != VISIBLE) {
            ViewAnimations.showWithAnimation(chatsList, ViewAnimations.DEFAULT);
        }

        // The second argument is true only when commands is null. With a diff, the new items are
        // set first and the diff's commands are dispatched afterwards, so the adapter already
        // holds the list the commands lead to.
        adapter.setItems(items, commands == null);

        if (commands != null) {
            commands.dispatchUpdatesTo(adapter);
        }
    }

    @Override
    public void showEmptyState() {
        // Hides the list at once, without animation, and empties the adapter so old rows are not
        // shown if the list is revealed later.
        chatsList.setVisibility(INVISIBLE);

        adapter.setItems(Collections.emptyList());

        if (emptyContainer.getVisibility() != VISIBLE) {
            ViewAnimations.showWithAnimation(emptyContainer, ViewAnimations.DEFAULT);
        }
    }

    @Override
    public void openSearch() {
        // The panel is made visible before the expand animation starts; onSearchExpanded runs when
        // the animation finishes.
        searchView.setVisibility(View.VISIBLE);

        searchTransitioning = true;

        searchView.show(this::onSearchExpanded);
    }

    private void onSearchExpanded() {
        searchActive = true;
        searchTransitioning = false;
    }

    @Override
    public void clearSearch() {
        searchTransitioning = true;

        // The panel stays visible during the collapse and is hidden only in onSearchCollapsed.
        searchView.hide(this::onSearchCollapsed);
    }

    private void onSearchCollapsed() {
        searchView.setVisibility(INVISIBLE);
        searchActive = false;
        searchTransitioning = false;
    }

    @Override
    public boolean onBackPressed() {
        return presenter.onBackPressed();
    }

    @Override
    public boolean hasSearchText() {
        // Returns the expanded-state flag, not any text content.
        return searchActive;
    }

    @Override
    public boolean isSearchOpen() {
        // True only while an open or close animation is running.
        return searchTransitioning;
    }

    private boolean onMenuItemClicked(final MenuItem menuItem) {
        // Handles only the add item; returning false leaves other menu items to be handled
        // elsewhere.
        if (menuItem.getItemId() != R.id.menu_add) {
            return false;
        }

        presenter.onSearchOpened();

        return true;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final SavedState state = new SavedState(super.onSaveInstanceState());
        // Only the search panel's visibility is saved; searchTransitioning and the list content
        // are not.
        state.visibility = searchView.getVisibility();
        return state;
    }

    @Override
    protected void onRestoreInstanceState(final Parcelable state) {
        if (state instanceof SavedState) {
            final SavedState ss = SavedState.class.cast(state);

            super.onRestoreInstanceState(ss.getSuperState());

            // Restores the panel's visibility and treats a visible panel as expanded, without
            // replaying the show animation.
            searchView.setVisibility(ss.visibility);

            searchActive = ss.visibility == View.VISIBLE;
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    @Override
    public String getScreenName() {
        return "Chat: Contact list";
    }

    /**
     * Parcelable state that holds the superclass state plus the search panel's visibility as an
     * int.
     */
    private static class SavedState extends BaseSavedState {
        int visibility;

        SavedState(final Parcelable superState) {
            super(superState);
        }

        SavedState(final Parcel source) {
            super(source);

            // Reads visibility after the superclass state, matching the order in writeToParcel.
            visibility = source.readInt();
        }

        @Override
        public void writeToParcel(final Parcel out, final int flags) {
            super.writeToParcel(out, flags);

            out.writeInt(visibility);
        }

        /**
         * Lets the framework rebuild SavedState from a parcel.
         */
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(final Parcel source) {
                return new SavedState(source);
            }

            @Override
            public SavedState[] newArray(final int size) {
                return new SavedState[size];
            }
        };
    }
}
