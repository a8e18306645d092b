/*
 * Drives one tab's badge and title. attach subscribes to the badge source on an io thread and
 * delivers values on the main thread, bindTab pushes each emitted title into the TabLayout tab,
 * and detach drops the view and disposes both subscriptions. Errors from either source go to an
 * empty consumer. A selected tab never shows a badge; selecting a tab clears and hides it.
 */
package com.allenex.eventicious.ui.pager;

import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.text.TextUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

public class BadgeTabPresenter implements Tab.TabItemPresenter {
    private final Tab.TitleSource titleSource;
    private final Tab.BadgeSource badgeSource;
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Nullable
    private Tab.TabItemView view;

    public BadgeTabPresenter(final Tab.TitleSource titleSource, final Tab.BadgeSource badgeSource) {
        this.titleSource = titleSource;
        this.badgeSource = badgeSource;
    }

    @Override
    public void attach(final Tab.TabItemView view) {
        this.view = view;

        disposables.add(badgeSource.observe()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::updateBadge, Functions.emptyConsumer()));
    }

    @Override
    public void bindTab(final TabLayout.Tab tab) {
        // No scheduler is set here, so titles arrive on whatever thread the title source emits on;
        // this subscription shares the disposable set and ends at detach.
        disposables.add(titleSource.observe().subscribe(tab::setText, Functions.emptyConsumer()));
    }

    @Override
    public void detach() {
        view = null;
        disposables.clear();
    }

    @Override
    public void onSelectedChanged(final boolean selected) {
        if (view == null) {
            return;
        }

        // Selection is read from the view, not from the parameter. On selection the badge value is
        // cleared and hidden; on deselection the badge shows again only if a value is still held.
        if (view.isSelected()) {
            view.setBadgeValue(null);
            view.hideBadge();
        } else if (!TextUtils.isEmpty(view.getBadgeValue())) {
            view.showBadge();
        }
    }

    /**
     * Values that arrive while the tab is selected, or after detach, are dropped; a null or empty
     * value clears and hides the badge.
     */
    private void updateBadge(final CharSequence value) {
        if (view == null || view.isSelected()) {
            return;
        }

        if (!TextUtils.isEmpty(value)) {
            view.setBadgeValue(value);
            view.showBadge();
        } else {
            view.setBadgeValue(null);
            view.hideBadge();
        }
    }
}
