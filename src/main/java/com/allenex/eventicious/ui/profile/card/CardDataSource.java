/*
 * Builds the card data streams from the current event state. The state's id picks a profile from
 * the store, and that profile is turned into a signed text payload and rendered to a bitmap. The
 * same id, combined with the current-user stream, yields the signal to leave the screen. Each
 * public method starts its own subscription to the event state, so the QR stream does its own
 * profile lookup, separate from getProfile.
 */
package com.allenex.eventicious.ui.profile.card;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.allenex.eventicious.HexKt;
import com.allenex.eventicious.HmacKt;
import com.allenex.eventicious.db.EventDao.NotificationDao;
import com.allenex.eventicious.db.entities.ProfileEntity;
import com.allenex.eventicious.services.auth.AuthComponent.CurrentUserStore;
import com.allenex.eventicious.services.event.EventContracts.EventController;
import com.allenex.eventicious.services.event.EventContracts.EventState;
import com.allenex.eventicious.services.qr.QrRenderer;
import com.allenex.eventicious.services.strings.StringsProvider;
import com.allenex.eventicious.ui.profile.card.CardContracts.CardSource;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.internal.functions.Functions;
import io.reactivex.SingleSource;

import java.util.Locale;

final class CardDataSource implements CardSource {
    private final Resources resources;
    private final EventController profileService;
    private final NotificationDao attendeeStore;
    private final StringsProvider stringsService;
    private final QrRenderer qrService;
    private final CurrentUserStore authService;

    CardDataSource(final Resources resources, final EventController profileService, final NotificationDao attendeeStore,
                   final StringsProvider stringsService, final QrRenderer qrService, final CurrentUserStore authService) {
        this.resources = resources;
        this.profileService = profileService;
        this.attendeeStore = attendeeStore;
        this.stringsService = stringsService;
        this.qrService = qrService;
        this.authService = authService;
    }

    @Override
    public Observable<String> getTermsText() {
        return stringsService.getTermsLink(resources);
    }

    @Override
    public Observable<ProfileEntity> getProfile() {
        // Every state emission starts another store lookup, and flatMap merges their results, so
        // the view may receive several profiles over time.
        return profileService.observeState()
                .map(EventState::getId)
                .flatMap((Function<Long, ObservableSource<? extends ProfileEntity>>) attendeeStore::findNotification);
    }

    @Override
    public Observable<Bitmap> getQrCode() {
        return getProfile()
                .map(CardDataSource::buildQrPayload)
                .flatMapSingle(this::createQrBitmap);
    }

    /**
     * Renders the payload at 500 by 500; the raw SingleSource return type is what flatMapSingle in
     * getQrCode consumes.
     */
    private SingleSource createQrBitmap(final String qrPayload) {
        return qrService.render(qrPayload, 500, 500);
    }

    @Override
    public Observable<Object> watchProfileLoaded() {
        // Passes on only state ids other than -1 whose current-user value is empty per
        // TextUtils.isEmpty; the final identity map only widens the element type to Object.
        return profileService.observeState()
                .map(EventState::getId)
                .filter((Predicate<Long>) CardDataSource::isValidProfileId)
                .flatMap(authService::observeCurrentUser)
                .filter((Predicate<String>) TextUtils::isEmpty)
                .map(Functions.identity());
    }

    /**
     * Unboxes the id, so a null id would throw; -1 is the value treated as no profile.
     */
    private static boolean isValidProfileId(final Long profileId) {
        return profileId.longValue() != -1L;
    }

    // Payload: version, full name, profile id and the first 20 hex chars of an HMAC over both ids.
    private static String buildQrPayload(final ProfileEntity profile) {
        // The two ids are joined with no separator, e.g. id 42 and event 7 give "427".
        final String userId = String.format(Locale.US, "%s%s", profile.getId(), profile.getEventId());
        // substring(0, 20) throws if the hex string is shorter than 20 characters.
        final String codeSuffix = HexKt.toHex(HmacKt.hmacSha1(userId, "QR_SIGNING_KEY")).substring(0, 20);
        // E.g. first name Ann, last name Lee and id 42 give "v2,Ann Lee,42," followed by the 20
        // hex characters.
        return String.format(Locale.US, "%s,%s %s,%s,%s", "v2", profile.getFirstName(), profile.getLastName(), profile.getId(), codeSuffix);
    }
}
