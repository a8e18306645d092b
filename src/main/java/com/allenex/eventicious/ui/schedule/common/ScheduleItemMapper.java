/*
 * Turns schedule entities into display items. Sessions are mapped by their style, and
 * advertisements by whether they carry a link or custom content. mapItems keeps the input's order
 * and size. Any entity that is neither a Session nor an Advertisement throws
 * IllegalArgumentException.
 */
package com.allenex.eventicious.ui.schedule.common;

import android.text.TextUtils;

import com.allenex.eventicious.db.entities.Advertisement;
import com.allenex.eventicious.db.entities.Entity;
import com.allenex.eventicious.db.entities.Session;
import com.allenex.eventicious.ui.model.schedule.items.LocationMode;
import com.allenex.eventicious.ui.model.schedule.items.ScheduleItem;
import com.allenex.eventicious.ui.model.schedule.mapping.AdvertisementMapper;
import com.allenex.eventicious.ui.model.schedule.mapping.SessionMapper;

import java.util.ArrayList;
import java.util.List;

public final class ScheduleItemMapper {
    public static ScheduleItem mapItem(
            final Entity item,
            final LocationMode locationMode,
            final int locationsCount
    ) {
        if (item instanceof Session) {
            final Session session = (Session) item;

            // EVENT maps to a summary item and FILLER to a detail item; every other style maps to
            // a plain session item.
            switch (session.getStyle()) {
                case EVENT:
                    return SessionMapper.toSessionSummaryItem(session);
                case FILLER:
                    return SessionMapper.toSessionDetailItem(session);
                default:
                    return SessionMapper.toSessionItem(
                            session,
                            session.getSurveys().size() > 0
                                    && locationMode == LocationMode.SINGLE
                                    && locationsCount > 1
                    );
            }
        } else if (item instanceof Advertisement) {
            final Advertisement advertisement = (Advertisement) item;

            // Null and empty URLs both count as missing.
            final boolean hasUrl = !TextUtils.isEmpty(advertisement.getUrl());
            final boolean hasCustomContent = advertisement.isCustomContent() &&
                    !TextUtils.isEmpty(advertisement.getContent());

            // With neither a URL nor custom content the full advertisement item is used; with
            // either one, the compact item. For example, a URL with no content gives the compact
            // item.
            return !hasUrl && !hasCustomContent ?
                    AdvertisementMapper.toAdvertisementItem(advertisement) :
                    AdvertisementMapper.toAdvertisementCompactItem(advertisement);
        }

        throw new IllegalArgumentException("Unknown ScheduleContent subclass");
    }

    public static List<ScheduleItem> mapItems(
            final List<Entity> items,
            final LocationMode locationMode,
            final int locationsCount
    ) {
        // Presized to the input, since each entity maps to exactly one item.
        final List<ScheduleItem> result = new ArrayList<>(items.size());

        for (Entity item : items) {
            result.add(mapItem(item, locationMode, locationsCount));
        }

        return result;
    }
}
