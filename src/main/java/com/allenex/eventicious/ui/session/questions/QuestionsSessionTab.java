/*
 * Creates the two views of a session's questions tab: a tab header whose title and badge text are
 * streams, and the questions content screen. createView(Context, TabLayout.Tab) builds the header
 * from getTitleSource and getBadgeSource, while createView(Context) assembles a model, a presenter
 * and a view. Each method pulls its dependencies from the app component on every call, and the ids
 * come from the session held in sessionData.
 */
package com.allenex.eventicious.ui.session.questions;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.view.View;

import com.allenex.eventicious.App;
import com.allenex.eventicious.db.EventDao;
import com.allenex.eventicious.services.event.EventContracts;
import com.allenex.eventicious.ui.pager.BadgeTabPresenter;
import com.allenex.eventicious.ui.pager.BadgeTabView;
import com.allenex.eventicious.ui.pager.Tab;
import com.allenex.eventicious.ui.registration.common.RegistrationStatePresenter;
import com.allenex.eventicious.ui.registration.common.SingleStepNavigator;
import com.allenex.eventicious.ui.session.SessionContract;
import com.allenex.eventicious.ui.session.SessionTab;

import ooo.shpyu.R;

public final class QuestionsSessionTab extends SessionTab {

    public QuestionsSessionTab(SessionContract.SessionInteractor.SessionData sessionData) {
        super(sessionData);
    }

    @Override
    public SessionTab.Type getType() {
        return Type.QUESTIONS;
    }

    @Override
    public View createView(Context context, TabLayout.Tab tab) {
        // Each call builds new title and badge sources, both reading the same app-wide event
        // controller.
        final Tab.TabItemPresenter tabPresenter = new BadgeTabPresenter(
                getTitleSource(context), getBadgeSource(context)
        );

        tabPresenter.bindTab(tab);

        final BadgeTabView tabView = new BadgeTabView(context);
        tabView.setPresenter(tabPresenter);

        // setCustomView returns the same tab, so the icon is set on it in the chain.
        tab.setCustomView(tabView).setIcon(R.drawable.icon_question_24);

        return tabView;
    }

    @Override
    public View createView(Context context) {
        // Both ids come from the tab's session at the moment the view is created.
        // The session id goes into questionsTipsCounter, the event id into questionsTipsTime, and
        // they are passed to QuestionsModel event id first, as it takes them.
        final long questionsTipsCounter = sessionData.session.getServerId();
        final long questionsTipsTime = sessionData.session.getEventId();

        final App.AppComponent appComponent = App.getApp(context).getAppComponent();

        // This registration-state presenter is handed to the questions presenter below; it uses
        // the same event controller as the title and badge sources.
        final RegistrationStatePresenter statePresenter = new RegistrationStatePresenter(
                appComponent.getEventsStorage().getEventController(),
                appComponent.getDatabase().userDao(),
                appComponent.getDatabase().getSessionIdDao(),
                new SingleStepNavigator(context, 2)
        );

        final ContactRouter contactRouter = new ContactRouter(context);

        final QuestionsModel questionsModel = new QuestionsModel(context, questionsTipsTime, questionsTipsCounter);
        final QuestionsContract.QuestionsPresenter questionsPresenter = new QuestionsPresenter(questionsModel, contactRouter, statePresenter);

        final QuestionsView questionsView = new QuestionsView(context);
        // The presenter is set before the view is returned, because QuestionsView dereferences it
        // as soon as the view is attached to a window.
        questionsView.setPresenter(questionsPresenter);

        return questionsView;
    }

    @Override
    public Tab.TitleSource getTitleSource(Context context) {
        final EventContracts.EventController settingsService = App.getApp(context)
                .getAppComponent()
                .getEventsStorage()
                .getEventController();

        // The title source needs only the context for the default string and the controller for
        // event settings.
        return new QuestionsTitleProvider(context, settingsService);
    }

    @Override
    public Tab.BadgeSource getBadgeSource(Context context) {
        final App.AppComponent appComponent = App.getApp(context).getAppComponent();

        final EventContracts.EventController questionsService = appComponent.getEventsStorage().getEventController();

        final EventDao.QuestionDao questionsDao = appComponent.getDatabase().questionDao();

        // The badge is counted per event, using the session's event id rather than its server id.
        return new QuestionsCounter(questionsService, questionsDao, sessionData.session.getEventId());
    }
}
