/*
 * Supplies the session's info tab. It builds a tab header with a fixed title, a badge and an info
 * icon, and a content view whose list is loaded from the database for this session. The content
 * view only receives its presenter here; loading starts once the view is attached to a window.
 */
package com.allenex.eventicious.ui.session.info;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.view.View;

import com.allenex.eventicious.App;
import com.allenex.eventicious.db.Database;
import com.allenex.eventicious.ui.pager.BadgeTabPresenter;
import com.allenex.eventicious.ui.pager.BadgeTabView;
import com.allenex.eventicious.ui.pager.ConstantTitleSource;
import com.allenex.eventicious.ui.pager.Tab;
import com.allenex.eventicious.ui.session.SessionContract;
import com.allenex.eventicious.ui.session.SessionTab;

import ooo.shpyu.R;

public final class InfoTab extends SessionTab {

    public InfoTab(final SessionContract.SessionInteractor.SessionData data) {
        super(data);
    }

    @Override
    public Type getType() {
        return Type.INFO;
    }

    @Override
    public View createView(final Context context, final TabLayout.Tab tab) {
        // The same presenter is bound to the tab and given to the badge view that becomes the
        // tab's custom view.
        final Tab.TabItemPresenter presenter = new BadgeTabPresenter(getTitleSource(context), getBadgeSource(context));

        presenter.bindTab(tab);

        final BadgeTabView badgeTabView = new BadgeTabView(context);
        badgeTabView.setPresenter(presenter);
        tab.setCustomView(badgeTabView).setIcon(R.drawable.icon_info_24);
        return badgeTabView;
    }

    @Override
    public View createView(final Context context) {
        final Database.SessionDao sessionDao = App.getApp(context).getAppComponent().getDatabase().getSessionDao();
        // The query is keyed by the session's server id together with its event id.
        final long sessionId = sessionData.session.getServerId();
        final long eventId = sessionData.session.getEventId();
        final InfoContract.Source source = new SessionInfoSource(sessionId, eventId, sessionDao);
        final InfoContract.Presenter presenter = new SessionInfoPresenter(source);
        final InfoView2 view = new InfoView2(context);
        view.setPresenter(presenter);
        return view;
    }

    @Override
    public Tab.TitleSource getTitleSource(final Context context) {
        return new ConstantTitleSource(context.getString(R.string.common_info));
    }
}
