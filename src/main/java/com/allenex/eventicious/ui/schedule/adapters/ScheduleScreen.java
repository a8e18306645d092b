/*
 * Builds the schedule tab for one schedule. createView wires an interactor, a router and a
 * presenter around a new ScheduleView, then gives the view's filter button its own presenter,
 * built from a tags data source and a filters navigator. Every dependency comes from the app
 * component reached through the context. getTitleSource returns a title source that falls back to
 * the localized schedule string, using the event controller and the service tag.
 */
package com.allenex.eventicious.ui.schedule.adapters;

import android.content.Context;
import android.view.View;

import com.allenex.eventicious.App;
import com.allenex.eventicious.services.event.BaseComponentHandler;
import com.allenex.eventicious.services.event.EventContracts;
import com.allenex.eventicious.ui.schedule.ScheduleRouterImpl;
import com.allenex.eventicious.ui.schedule.filters.button.FiltersNavigator;
import com.allenex.eventicious.ui.schedule.filters.button.SelectionButtonPresenter;
import com.allenex.eventicious.ui.schedule.filters.button.TagsDataSource;
import com.allenex.eventicious.ui.schedule.tabs.BaseTab;
import com.allenex.eventicious.ui.pager.FallbackTitleSource;
import com.allenex.eventicious.ui.pager.Tab;
import com.allenex.eventicious.utils.DeviceInfo;

import ooo.shpyu.R;

public final class ScheduleScreen extends BaseTab {
    private final long scheduleId;
    /**
     * Taken from the service tag when the screen is built, and handed to the filters navigator
     * together with the schedule id.
     */
    private final String eventId;

    public ScheduleScreen(final BaseComponentHandler service, final long scheduleId) {
        super(service);

        this.scheduleId = scheduleId;
        this.eventId = service.getTag();
    }

    @Override
    public View createView(final Context context) {
        // Each call builds a fresh object graph, so two views created from the same screen share
        // no interactor or presenter.
        final App.AppComponent component = App.getApp(context).getAppComponent();

        final ScheduleInteractor interactor =
                new ScheduleInteractor(
                        scheduleId,
                        DeviceInfo.getAndroidId(context),
                        component.getDatabase().advertisements(),
                        component.getDatabase().sessionDao(),
                        component.getDatabase().userDao(),
                        component.getDatabase().tags(),
                        component.getDatabase().locations(),
                        component.getEventsStorage().getEventController(),
                        component.getFavorites().getRemoteSource(),
                        component.getAppServices(),
                        component.getAnalytics(),
                        context.getResources(),
                        new SchedulePreferences(
                                scheduleId,
                                component.getServices()
                        )
                );
        final ScheduleRouterImpl router = new ScheduleRouterImpl(context);
        final SchedulePresenter presenter = new SchedulePresenter(interactor, router);
        final ScheduleView view = new ScheduleView(context);
        // The presenter must be set before the view appears, because onViewAppeared and every
        // click handler in ScheduleView use it without a null check.
        view.setPresenter(presenter);

        // The tag source and the navigator are separate from the interactor, so the filter button
        // works through its own presenter rather than through SchedulePresenter.
        final TagsDataSource dataSource = new TagsDataSource(
                scheduleId,
                component.getDatabase().tags(),
                component.getEventsStorage().getEventController(),
                context.getResources()
        );
        final FiltersNavigator navigator = new FiltersNavigator(
                scheduleId,
                eventId,
                context
        );

        view.setFiltersButtonPresenter(
                new SelectionButtonPresenter(
                        dataSource,
                        navigator
                )
        );

        return view;
    }

    @Override
    public Tab.TitleSource getTitleSource(final Context context) {
        final EventContracts.EventController eventController = App.getApp(context).getAppComponent().getEventsStorage().getEventController();
        // The localized schedule string is the fallback title, and the service tag picks the
        // event.
        return new FallbackTitleSource(context.getString(R.string.schedule), eventController, getService().getTag());
    }
}
