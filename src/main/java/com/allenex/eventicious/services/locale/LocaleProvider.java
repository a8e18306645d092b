package com.allenex.eventicious.services.locale;

import com.allenex.eventicious.converters.EntityFactoryKt;
import com.allenex.eventicious.db.EventDao.VenueDao;
import com.allenex.eventicious.db.entities.Account;
import com.allenex.eventicious.db.entities.LocalePair;
import com.allenex.eventicious.logging.Logger2;
import com.allenex.eventicious.services.StateStore;

import io.reactivex.b.g;
import io.reactivex.b.h;
import io.reactivex.b.m;
import io.reactivex.i;
import io.reactivex.w;

import java.util.List;

/**
 * Chooses the content locale of an event for the current app locale, stores it for the event and
 * remembers it per event.
 */
public final class LocaleProvider {

    private final LocaleService localeService;

    private final StateStore storage;

    private final VenueDao contentLocales;

    public LocaleProvider(LocaleService localeService, StateStore storage, VenueDao contentLocales) {
        this.localeService = localeService;
        this.storage = storage;
        this.contentLocales = contentLocales;
    }

    /**
     * Recomputed for each app locale LocaleService publishes; the chosen tag is written per event
     * under "last_locale", which later feeds the fallback in searchContentLocale.
     */
    public io.reactivex.s<String> observeContentLocale(long eventId) {
        return localeService.observe()
            .k()
            .b(localeInfo -> {
                Logger2.debug("LocaleProvider", "Application Locale is %s. Searching for Content Locale for Event %s", localeInfo.getTag(), eventId);
            })
            .c(locale -> searchContentLocale(eventId, locale))
            .a(tag -> loadContentLocale(eventId, tag))
            .a(io.reactivex.f.a_2.b())
            .c(tag -> saveLastLocale(eventId, tag));
    }

    /**
     * Candidates are chained in this order, as the log messages describe: a venue matching the app
     * locale tag, a venue named after the first venue map's tag, the last locale saved for the
     * event, the first tag of the event's venues when that list is not empty, and finally the app
     * locale tag itself.
     */
    private w searchContentLocale(long eventId, LanguageInfo localeInfo) {
        return contentLocales
            .findVenueByCode(eventId, localeInfo.getTag())
            .b(pair -> {
                Logger2.debug("LocaleProvider", "Content Locale for Application Locale is found: %s", pair.getTag());
            })
            .a(contentLocales.findFirstVenueMap(eventId)
                .a((g<io.reactivex.disposables.b_2>) disposable -> {
                    Logger2.verbose("LocaleProvider", "Unable to find Content Locale for the Application Locale. Trying to find Content Locale for the Current Locale.");
                })
                .b(account -> {
                    Logger2.verbose("LocaleProvider", "Current Locale is %s. Searching for Content Locale.", account.getTag());
                })
                .a((h) ((h<Account, io.reactivex.k>) account -> contentLocales.findVenueByName(eventId, account.getTag()))))
            .e(LocalePair::getTag)
            .b(pair -> {
                Logger2.verbose("LocaleProvider", "Content Locale for Current Locale is found: %s", pair);
            })
            .a(i.a(() -> getLastLocale(eventId))
                .a((g<io.reactivex.disposables.b_2>) disposable -> {
                    Logger2.verbose("LocaleProvider", "Unable to find Content Locale for the Current Locale. Trying to use last locale used for the Event.");
                }))
            .a(contentLocales.watchVenues(eventId)
                .b(disposable -> {
                    Logger2.verbose("LocaleProvider", "Unable to find Content Locale for the Current Locale. Trying to find any available Content Locale.");
                })
                .a((m<List<LocalePair>>) pairs -> !pairs.isEmpty())
                .e(pairs -> pairs.get(0).getTag())
                .b(pair -> {
                    Logger2.verbose("LocaleProvider", "Content Locale is found: %s", pair);
                }))
            .c(localeInfo.getTag());
    }

    /**
     * Null when no locale has been saved for this event.
     */
    private String getLastLocale(long eventId) {
        return storage.getString(eventId, "last_locale", null);
    }

    private void saveLastLocale(long eventId, String tag) {
        storage.putString(eventId, "last_locale", tag);
    }

    /**
     * Persists a content-locale entity for the event and tag, then passes the same tag on.
     */
    private w loadContentLocale(long eventId, String tag) {
        return contentLocales.saveVenueDetails(contentLocales.saveVenue(EntityFactoryKt.createContentLocale(eventId, tag)))
            .a(tag);
    }
}
