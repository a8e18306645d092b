package com.allenex.eventicious.ui.attendees.details;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allenex.eventicious.ui.attendees.AttendeeNames;
import com.allenex.eventicious.ui.attendees.details.header.ContactHeaderContract;
import com.allenex.eventicious.ui.attendees.details.header.ContactHeaderView;
import com.allenex.eventicious.ui.common.behaviour.ExpandStateListener;
import com.allenex.eventicious.ui.common.behaviour.TabLayoutCollapseListener;
import com.allenex.eventicious.ui.common.behaviour.ToolbarTitleTranslationListener;
import com.allenex.eventicious.ui.common.menu.CheckableMenuInflater;
import com.allenex.eventicious.ui.common.options.OptionsContract;
import com.allenex.eventicious.ui.common.options.OptionsMenuView;
import com.allenex.eventicious.ui.common.transition.Transition;
import com.allenex.eventicious.ui.common.util.RecyclerViewEvents;
import com.allenex.eventicious.ui.common.utils.ViewAnimations;
import com.allenex.eventicious.ui.common.widget.Toolbar;
import com.allenex.eventicious.ui.common.widget.ToolbarBadgeController;
import com.allenex.eventicious.ui.common.widget.ViewShifter;
import com.allenex.eventicious.ui.common.widget.ViewShifterAdapter;
import com.allenex.eventicious.ui.common.widget.listeners.TabSelectedAdapter;
import com.allenex.eventicious.ui.model.attendee.header.AttendeeHeaderData;

import java.util.List;

import io.reactivex.disposables.CompositeDisposable;
import ooo.shpyu.R;

public class ContactDetailsView extends LinearLayout
        implements ContactContract.View, Transition.ViewLifecycle {
    private final TextView titleView;
    private final ContactHeaderView headerView;
    private final ViewShifter viewShifter;
    private final ViewShifterAdapter<ContactTab> tabs;
    private final AppBarLayout appBar;
    private final MenuItem favoriteItem;
    private final View shadowView;
    private final OptionsMenuView optionsMenuView;

    private final CompositeDisposable disposables = new CompositeDisposable();

    private ContactContract.Presenter presenter;

    private final TabSelectedAdapter tabSelectionListener = new TabSelectedAdapter() {
        @Override
        public void onTabSelected(final TabLayout.Tab tab) {
            selectTab(tab.getPosition(), true);
        }
    };

    public ContactDetailsView(final Context context) {
        this(context, null);
    }

    public ContactDetailsView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ContactDetailsView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(new ContextThemeWrapper(context, R.style.Eventicious_Theme_Contact_Details), attrs,
                defStyle);
        setOrientation(VERTICAL);
        setFitsSystemWindows(true);
        inflate(getContext(), R.layout.v_contact, this);
        final Toolbar toolbar = findViewById(R.id.contact_toolbar);
        toolbar.setNavigationPresenter(new ToolbarBadgeController(getContext()));
        toolbar.setMenuInflater(new CheckableMenuInflater(getContext()));
        toolbar.inflateMenu(R.menu.m_favorite);
        favoriteItem = toolbar.getMenu().findItem(R.id.menu_favorite);
        toolbar.setOnMenuItemClickListener(this::onFavoriteSelected);
        titleView = toolbar.findViewById(R.id.contact_toolbar_title);
        headerView = findViewById(R.id.contact_header);
        final View nameView = headerView.findViewById(R.id.contact_header_name);
        shadowView = findViewById(R.id.contact_header_shadow);
        shadowView.setEnabled(false);
        optionsMenuView = headerView.findViewById(R.id.contact_more_options_button);
        viewShifter = findViewById(R.id.contact_view_shifter);
        viewShifter.addOnViewReadyListener(this::postEnableShadow);
        tabs = new ViewShifterAdapter<>(viewShifter);
        headerView.setViewShifter(viewShifter);
        appBar = findViewById(R.id.contact_appbar_layout);
        appBar.addOnOffsetChangedListener(new ToolbarTitleTranslationListener(toolbar, titleView, nameView));
        appBar.addOnOffsetChangedListener(new TabLayoutCollapseListener(headerView, headerView.getTabLayout()));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            appBar.setOutlineProvider(null);
            appBar.setStateListAnimator(null);
        }
    }

    private void postEnableShadow() {
        ViewAnimations.runWhenReady(shadowView, this::enableShadow);
    }

    private void enableShadow() {
        shadowView.setEnabled(true);
    }

    void setName(final String name) {
        titleView.setText(name);
        headerView.setName(name);
    }

    void showContent() {
        headerView.applyScrollFlags(1);
        appBar.setExpanded(false, false);
    }

    void setPresenter(final ContactContract.Presenter presenter) {
        this.presenter = presenter;
    }

    void setOptionsMenuPresenter(final OptionsContract.Presenter presenter) {
        optionsMenuView.setPresenter(presenter);
    }

    void setHeaderPresenter(final ContactHeaderContract.Presenter presenter) {
        headerView.setPresenter(presenter);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        headerView.getTabLayout().requestLayout();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        presenter.detach();
    }

    @Override
    public void onViewAppeared() {
        presenter.attach(this);
        disposables.add(RecyclerViewEvents.observe(this)
                .subscribe());
    }

    @Override
    public void onViewDisappearing() {
        viewShifter.onViewDisappearing();
        disposables.clear();
    }

    @Override
    public void onViewDetached() {
        viewShifter.onViewDetached();
    }

    @Override
    public void showContact(final AttendeeHeaderData userData) {
        titleView.setText(AttendeeNames.joinName(userData.getFirstName(), userData.getLastName()));
        headerView.setData(userData);
    }

    @Override
    public void setFavorite(final boolean favorite) {
        if (favoriteItem.isChecked() != favorite) {
            favoriteItem.setChecked(favorite);
        }
    }

    @Override
    public void setTabs(final List<ContactTab> tabs, final int defaultPosition) {
        final boolean freshList = this.tabs.getCount() == 0;
        this.tabs.setItems(tabs);
        if (tabs.size() == 1) {
            headerView.hideTabs();
            selectTab(0, false);
            headerView.applyScrollFlags(0);
        } else {
            headerView.updateTabs(tabs, defaultPosition, freshList);
            headerView.setTabSelectionListener(tabSelectionListener);
            headerView.applyScrollFlags(1);
            // An already populated list keeps its current selection
            final int position = freshList ? defaultPosition : this.tabs.getSelectedPosition();
            selectTab(position < 0 || position >= tabs.size() ? 0 : position, false);
        }
    }

    @Override
    public void showError(final int message) {
        final AlertDialog.Builder builder =
                new AlertDialog.Builder(getContext());
        builder.setMessage(message);
        builder.setPositiveButton(R.string.common_ok, ContactDetailsView::onErrorDismissed);
        builder.setCancelable(false);
        builder.show();
    }

    private static void onErrorDismissed(final DialogInterface dialog, final int which) {
    }

    @Override
    public ContactTab.Type getCurrentTabType() {
        return tabs.getSelectedItem().getType();
    }

    private void selectTab(final int position, final boolean animate) {
        tabs.select(position);
        if (viewShifter.getView() instanceof ExpandStateListener) {
            ((ExpandStateListener) viewShifter.getView()).onStateChanged(appBar, animate);
        }
        presenter.onTabSelected(tabs.getSelectedItem().getType());
    }

    private boolean onFavoriteSelected(final MenuItem item) {
        if (item == favoriteItem) {
            item.setChecked(!item.isChecked());
            presenter.setFavorite(item.isChecked());
            return true;
        } else {
            return false;
        }
    }
}
