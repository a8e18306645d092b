/*
 * History key for the profile card that also builds the card's view. createView pulls services
 * from the app component and wires a data source, navigator, presenter and layout, returning a
 * fresh set on every call. The key holds no state, so parceling writes nothing and restoring
 * creates a new instance.
 */
package com.allenex.eventicious.ui.profile.card;

import android.content.Context;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.allenex.eventicious.App;
import com.allenex.eventicious.db.EventDao.NotificationDao;
import com.allenex.eventicious.services.event.EventContracts.EventController;
import com.allenex.eventicious.services.qr.QrRenderer;
import com.allenex.eventicious.services.strings.StringsProvider;
import com.allenex.eventicious.ui.common.ViewCreator;
import com.allenex.eventicious.ui.profile.card.CardContracts.CardSource;

/**
 * Flow's ClassKey compares keys by class, so any two CardScreen instances are equal.
 */
public final class CardScreen extends flow.ClassKey implements Parcelable, ViewCreator {
    @Override
    public View createView(final Context context) {
        final App.AppComponent appComponent = App.getApp(context).getAppComponent();

        final EventController profileController = appComponent.getEventsStorage().getEventController();
        final StringsProvider stringsProvider = appComponent.getStrings();
        final NotificationDao attendeeStore = appComponent.getDatabase().getNotificationDao();
        // The QR renderer comes from the component's getPermissions accessor.
        final QrRenderer qrRenderer = appComponent.getPermissions();

        final CardNavigatorImpl navigator = new CardNavigatorImpl(context);

        final Resources resources = context.getResources();
        final CardSource source = new CardDataSource(resources, profileController, attendeeStore, stringsProvider, qrRenderer,
                appComponent.getAuth().getUserStore());

        final CardScreenPresenter presenter = new CardScreenPresenter(source, navigator);

        final CardLayout layout = new CardLayout(context);
        // The presenter is set before the layout is returned, so it is in place before the layout
        // can appear or receive clicks.
        layout.setPresenter(presenter);

        return layout;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Nothing is written, since the key has no fields.
     */
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
    }

    public static final Parcelable.Creator<CardScreen> CREATOR = new Parcelable.Creator<CardScreen>() {
        @Override
        public CardScreen createFromParcel(final Parcel source) {
            return new CardScreen();
        }

        @Override
        public CardScreen[] newArray(final int size) {
            return new CardScreen[size];
        }
    };
}
