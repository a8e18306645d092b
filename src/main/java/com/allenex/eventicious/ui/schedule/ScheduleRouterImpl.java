/*
 * Turns schedule taps into navigation: each call builds a Flow key for the target screen and sets
 * it on the Flow found from the stored context.
 */
package com.allenex.eventicious.ui.schedule;

import android.content.Context;

import com.allenex.eventicious.ui.model.schedule.items.AdvertItem;
import com.allenex.eventicious.ui.model.schedule.items.SessionItem;
import com.allenex.eventicious.ui.session.SessionKey;
import com.allenex.eventicious.ui.web.WebEnvironment;
import com.allenex.eventicious.ui.web.WebScreen;
import com.allenex.eventicious.ui.web.resource.WebResources;

import flow.Flow;

public final class ScheduleRouterImpl implements ScheduleContract.ScheduleRouter
{
    private final Context context;

    public ScheduleRouterImpl(final Context context)
    {
        this.context = context;
    }

    @Override
    public void openSession(final SessionItem session)
    {
        // The session screen key carries the server id and the title.
        Flow.get(context)
            .set(new SessionKey(session.getServerId(), session.getTitle()));
    }

    @Override
    public void openAdvertisement(final AdvertItem page)
    {
        // The advert's site and title become a web resource link, opened in the content web
        // environment.
        Flow.get(context)
            .set(new WebScreen(WebResources.createLink(page.getSite(), page.getTitle()),
                             WebEnvironment.CONTENT));
    }
}
