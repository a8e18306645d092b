/*
 * Describes a pager tab: it builds its page view, with or without the TabLayout tab, and can
 * expose title and badge streams, which by default complete without emitting. The nested
 * interfaces connect a badge-showing tab view to its presenter, which gets attach, bindTab and
 * detach calls and optional selection callbacks.
 */
package com.allenex.eventicious.ui.pager;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.view.View;

import io.reactivex.Observable;

public interface Tab {
    TitleSource EMPTY_TITLE = () -> Observable.empty();
    BadgeSource EMPTY_BADGE = () -> Observable.empty();

    View createView(Context context);

    View createView(Context context, TabLayout.Tab tab);

    default TitleSource getTitleSource(final Context context) {
        return EMPTY_TITLE;
    }

    default BadgeSource getBadgeSource(final Context context) {
        return EMPTY_BADGE;
    }

    interface TabItemView {
        void setBadgeValue(CharSequence counterValue);

        CharSequence getBadgeValue();

        void showBadge();

        void hideBadge();

        boolean isSelected();
    }

    interface TabItemPresenter {
        void attach(TabItemView badge);

        void bindTab(TabLayout.Tab tab);

        void detach();

        /**
         * The default does nothing, so presenters with no selection behaviour need not override
         * it.
         */
        default void onSelectedChanged(final boolean selected) {
        }
    }

    interface TitleSource {
        Observable<CharSequence> observe();
    }

    interface BadgeSource {
        Observable<CharSequence> observe();
    }
}
