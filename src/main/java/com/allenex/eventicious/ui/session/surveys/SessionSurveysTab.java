/*
 * Builds the surveys tab of a session screen. One createView makes the tab header: a badge view
 * whose title comes from the event settings. The other builds the tab body by wiring a
 * database-backed repository and a web router into a presenter that drives a SurveysLayout.
 * sessionData is inherited from SessionTab and selects the session whose surveys are listed.
 */
package com.allenex.eventicious.ui.session.surveys;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.view.View;

import com.allenex.eventicious.App;
import com.allenex.eventicious.services.event.EventContracts;
import com.allenex.eventicious.ui.pager.BadgeTabPresenter;
import com.allenex.eventicious.ui.pager.BadgeTabView;
import com.allenex.eventicious.ui.pager.Tab;
import com.allenex.eventicious.ui.session.SessionContract;
import com.allenex.eventicious.ui.session.SessionTab;

import ooo.shpyu.R;

public final class SessionSurveysTab extends SessionTab {

    public SessionSurveysTab(SessionContract.SessionInteractor.SessionData sessionData) {
        super(sessionData);
    }

    @Override
    public Type getType() {
        return Type.SURVEYS;
    }

    @Override
    public View createView(Context context, TabLayout.Tab tabView) {
        // getBadgeSource is not overridden here, so only the title source is specific to surveys.
        Tab.TabItemPresenter presenter = new BadgeTabPresenter(getTitleSource(context), getBadgeSource(context));
        presenter.bindTab(tabView);

        BadgeTabView view = new BadgeTabView(context);
        view.setPresenter(presenter);

        // The icon is set on the same tab object that setCustomView returns.
        tabView.setCustomView(view).setIcon(R.drawable.icon_list_24);

        return view;
    }

    @Override
    public View createView(Context context) {
        App.AppComponent appComponent = App.getApp(context).getAppComponent();

        // Nothing loads yet; the presenter starts its subscription only when the layout is
        // attached to a window.
        SurveysRepository repository = new SurveysRepository(sessionData.session, appComponent.getDatabase().getSurveyDao());
        SurveyWebRouter router = new SurveyWebRouter(context);
        SurveysPresenter presenter = new SurveysPresenter(repository, router);

        SurveysLayout layout = new SurveysLayout(context);
        layout.setPresenter(presenter);

        return layout;
    }

    @Override
    public Tab.TitleSource getTitleSource(Context context) {
        EventContracts.EventController source = App.getApp(context).getAppComponent().getEventsStorage().getEventController();

        return new SurveysTitleProvider(context, source);
    }
}
