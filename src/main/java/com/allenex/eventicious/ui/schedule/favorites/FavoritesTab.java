/*
 * Favorites page of the schedule pager. Each createView call builds a new stack: a data source
 * from the app's database, favorites remote source and analytics, a router over the context, a
 * presenter, and the view that receives it. The tab title is a fixed string resource.
 */
package com.allenex.eventicious.ui.schedule.favorites;

import android.content.Context;
import android.view.View;

import com.allenex.eventicious.App;
import com.allenex.eventicious.services.event.BaseComponentHandler;
import com.allenex.eventicious.ui.pager.ConstantTitleSource;
import com.allenex.eventicious.ui.pager.Tab;
import com.allenex.eventicious.ui.schedule.ScheduleRouterImpl;
import com.allenex.eventicious.ui.schedule.tabs.BaseTab;
import com.allenex.eventicious.utils.DeviceInfo;

import ooo.shpyu.R;

public final class FavoritesTab extends BaseTab
{
    private final long scheduleId;

    public FavoritesTab(final BaseComponentHandler component, final long scheduleId)
    {
        super(component);
        this.scheduleId = scheduleId;
    }

    @Override
    public View createView(final Context context)
    {
        final App.AppComponent appComponent = App.getApp(context).getAppComponent();

        // The device's Android id is used as the key for this user's favorite sessions.
        final FavoritesDataSource dataSource = new FavoritesDataSource(
            scheduleId,
            DeviceInfo.getAndroidId(context),
            appComponent.getDatabase().getSessionDao(),
            appComponent.getDatabase().getNotificationDao(),
            appComponent.getFavorites().getRemoteSource(),
            appComponent.getAnalytics());

        final ScheduleRouterImpl router = new ScheduleRouterImpl(context);
        final FavoritesPresenter presenter = new FavoritesPresenter(dataSource, router);
        final FavoritesView favoritesView = new FavoritesView(context);
        // The view gets the presenter here; the presenter's attach and detach calls come from the
        // view, not from this tab.
        favoritesView.setPresenter(presenter);

        return favoritesView;
    }

    @Override
    public Tab.TitleSource getTitleSource(final Context context)
    {
        // Constant title, so the tab label does not change with data.
        return new ConstantTitleSource(context.getString(R.string.schedule_favorites));
    }
}
