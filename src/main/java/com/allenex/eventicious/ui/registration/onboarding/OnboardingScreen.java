/*
 * A stateless Flow key that builds the onboarding view. It wires a data provider over the
 * notification DAO and the event controller, a router and a presenter, and gives the presenter to
 * a WelcomeView. Nothing is written to the parcel, and the creator rebuilds a fresh key.
 */
package com.allenex.eventicious.ui.registration.onboarding;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.allenex.eventicious.App;
import com.allenex.eventicious.db.EventDao;
import com.allenex.eventicious.services.event.EventContracts;
import com.allenex.eventicious.ui.common.ViewCreator;

public final class OnboardingScreen extends flow.ClassKey implements Parcelable, ViewCreator {
	public static final Creator<OnboardingScreen> CREATOR = new Creator<OnboardingScreen>() {
		@Override
		public OnboardingScreen createFromParcel(Parcel in) {
			// The key holds no state, so nothing is read.
			return new OnboardingScreen();
		}

		@Override
		public OnboardingScreen[] newArray(int size) {
			return new OnboardingScreen[size];
		}
	};

	@Override
	public View createView(Context context) {
		final App.AppComponent appComponent = App.getApp(context).getAppComponent();

		final EventContracts.EventController eventController = appComponent.getEventsStorage().getEventController();

		final EventDao.NotificationDao notificationDao = appComponent.getDatabase().getNotificationDao();

		final OnboardingContract.DataProvider dataProvider = new OnboardingDataProvider(notificationDao, eventController);
		final OnboardingContract.Router router = new OnboardingRouter(context);
		final OnboardingContract.Presenter presenter = new OnboardingPresenter(dataProvider, router);

		final WelcomeView view = new WelcomeView(context);
		view.setPresenter(presenter);

		return view;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes nothing, matching createFromParcel, which reads nothing.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}
}
