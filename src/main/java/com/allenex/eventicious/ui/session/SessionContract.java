/*
 * Declares the parts of the session screen and how they connect. The presenter gets a view through
 * attachView and pulls a SessionData stream from the interactor. It pushes the header, the tab
 * list and the favorite state into the view, sends tab selections back to the interactor for
 * tracking, and sends tag clicks to the navigator. SessionData is the value passed along this
 * path, and its equality decides which emissions count as changes.
 */
package com.allenex.eventicious.ui.session;

import com.allenex.eventicious.ui.model.schedule.data.SessionHeaderItem;
import com.allenex.eventicious.ui.model.schedule.tags.items.TagItemInfo;

import io.reactivex.Observable;

import java.util.List;
import java.util.Objects;

public interface SessionContract {

    interface SessionInteractor {

        Observable<SessionData> loadSessionData();

        void trackTab(final SessionTab.Type type, final String sessionTitle);

        final class SessionData {

            public SessionHeaderItem session;
            public List<SessionTab> tabs;

            /**
             * Compares the header and the tab list. Tabs compare by type only, so two results
             * differ only when the header or the sequence of tab types differs.
             */
            @Override
            public boolean equals(final Object o) {
                if (this == o) return true;
                if ((o == null) || (getClass() != o.getClass())) return false;
                final SessionData that = (SessionData) o;
                return Objects.equals(session, that.session) &&
                        Objects.equals(tabs, that.tabs);
            }

            @Override
            public int hashCode() {

                return Objects.hash(session, tabs);
            }
        }
    }

    interface Navigator {

        void openTagSessions(final long eventGuid, final long tagId);
    }

    interface Presenter {

        void attachView(final SessionView view);

        void detach();

        void setFavorite(final boolean value);

        void onTabSelected(final SessionTab.Type type);

        void onTagClick(final TagItemInfo info);
    }

    interface SessionView {

        void showTabs(final List<SessionTab> tabs, final int defaultPosition);

        void showSession(final SessionHeaderItem session);

        void setFavoriteChecked(final boolean value);
    }
}
