/*
 * Chooses the content language tag used to load an event's settings. It takes the app locale
 * currently held by LocaleService, searches the event's stored content locales through a chain of
 * fallbacks, stores the chosen tag as a content-locale entry and remembers it as the event's last
 * locale for later searches.
 */
package com.allenex.eventicious.services.locale;

import com.allenex.eventicious.converters.EntityFactoryKt;
import com.allenex.eventicious.db.EventDao.VenueDao;
import com.allenex.eventicious.db.entities.Account;
import com.allenex.eventicious.db.entities.LocalePair;
import com.allenex.eventicious.logging.Logger2;
import com.allenex.eventicious.services.StateStore;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.Maybe;
import io.reactivex.SingleSource;

import java.util.List;

public final class LocaleProvider {

    private final LocaleService localeService;

    private final StateStore storage;

    private final VenueDao contentLocales;

    public LocaleProvider(LocaleService localeService, StateStore storage, VenueDao contentLocales) {
        this.localeService = localeService;
        this.storage = storage;
        this.contentLocales = contentLocales;
    }

    public io.reactivex.Single<String> observeContentLocale(long eventId) {
        // firstElement takes only the current app locale, so later locale changes do not re-run a
        // search already made; LocaleService emits in its constructor, so a value is there at
        // once.
        return localeService.observe()
            .firstElement()
            .doOnSuccess(localeInfo -> {
                Logger2.debug("LocaleProvider", "Application Locale is %s. Searching for Content Locale for Event %s", localeInfo.getTag(), eventId);
            })
            .flatMapSingle(locale -> searchContentLocale(eventId, locale))
            .flatMap(tag -> loadContentLocale(eventId, tag))
            .observeOn(io.reactivex.schedulers.Schedulers.io())
            .doOnSuccess(tag -> saveLastLocale(eventId, tag));
    }

    /**
     * Candidates are chained in this order, as the log messages describe: a venue matching the app
     * locale code, a venue named after the first venue map's tag, the last locale saved for the
     * event, the first tag of the event's venues when that list is not empty, and finally the app
     * locale tag itself.
     */
    private SingleSource<String> searchContentLocale(long eventId, LanguageInfo localeInfo) {
        // Each switchIfEmpty subscribes to its fallback only when the step before came up empty,
        // so the doOnSubscribe logs show which fallback was reached.
        return contentLocales
            .findVenueByCode(eventId, localeInfo.getCode())
            .doOnSuccess(pair -> {
                Logger2.debug("LocaleProvider", "Content Locale for Application Locale is found: %s", pair.getContentLocale());
            })
            .switchIfEmpty(contentLocales.findFirstVenueMap(eventId)
                .doOnSubscribe((Consumer<io.reactivex.disposables.Disposable>) disposable -> {
                    Logger2.verbose("LocaleProvider", "Unable to find Content Locale for the Application Locale. Trying to find Content Locale for the Current Locale.");
                })
                .doOnSuccess(account -> {
                    Logger2.verbose("LocaleProvider", "Current Locale is %s. Searching for Content Locale.", account.getContentLocale());
                })
                .flatMap((Function<Account, io.reactivex.MaybeSource<LocalePair>>) (account -> contentLocales.findVenueByName(eventId, account.getContentLocale()))))
            .map(LocalePair::getContentLocale)
            .doOnSuccess(pair -> {
                Logger2.verbose("LocaleProvider", "Content Locale for Current Locale is found: %s", pair);
            })
            .switchIfEmpty(Maybe.fromCallable(() -> getLastLocale(eventId))
                .doOnSubscribe((Consumer<io.reactivex.disposables.Disposable>) disposable -> {
                    Logger2.verbose("LocaleProvider", "Unable to find Content Locale for the Current Locale. Trying to use last locale used for the Event.");
                }))
            .switchIfEmpty(contentLocales.watchVenues(eventId)
                .doOnSubscribe(disposable -> {
                    Logger2.verbose("LocaleProvider", "Unable to find Content Locale for the Current Locale. Trying to find any available Content Locale.");
                })
                .filter((Predicate<List<LocalePair>>) pairs -> !pairs.isEmpty())
                .map(pairs -> pairs.get(0).getContentLocale())
                .doOnSuccess(pair -> {
                    Logger2.verbose("LocaleProvider", "Content Locale is found: %s", pair);
                }))
            .toSingle(localeInfo.getTag());
    }

    private String getLastLocale(long eventId) {
        // The key is stored per event, so each event remembers its own last tag.
        return storage.getEventString(eventId, "last_locale", null);
    }

    private void saveLastLocale(long eventId, String tag) {
        storage.putEventString(eventId, "last_locale", tag);
    }

    private SingleSource<String> loadContentLocale(long eventId, String tag) {
        // Stores the tag as a content-locale entry and then emits the same tag; if that save fails
        // the Single fails, and SessionManager then drops that profile.
        return contentLocales.saveVenueMap((Account) EntityFactoryKt.createContentLocale(eventId, tag))
            .toSingleDefault(tag);
    }
}
