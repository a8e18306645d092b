/*
 * Flow key for the terms screen that also builds its view. createView takes shared services from
 * the app component and wires the model, router and presenter, including a registration start
 * presenter for users who are already registered. It returns a TermsView that holds the presenter.
 * The key has no state, so parceling writes nothing and restoring creates a fresh instance.
 */
package com.allenex.eventicious.ui.terms;

import android.content.Context;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.allenex.eventicious.App;
import com.allenex.eventicious.db.EventDao;
import com.allenex.eventicious.services.consent.AcceptanceRepository;
import com.allenex.eventicious.services.event.EventContracts;
import com.allenex.eventicious.services.strings.StringsProvider;
import com.allenex.eventicious.ui.common.ViewCreator;
import com.allenex.eventicious.ui.registration.common.DefaultStepNavigator;
import com.allenex.eventicious.ui.registration.common.RegistrationContract;
import com.allenex.eventicious.ui.registration.common.RegistrationStatePresenter;

public final class TermsScreen extends flow.ClassKey implements Parcelable, ViewCreator
{
	@Override
	public View createView(final Context context)
	{
		final App.AppComponent appComponent = App.getApp(context).getAppComponent();
		// The event controller and the notification DAO are fetched again for the model below
		// rather than reusing these locals.
		final EventContracts.EventController settings = appComponent.getEventsStorage().getEventController();
		final EventDao.NotificationDao user = appComponent.getDatabase().getNotificationDao();
		final EventDao.SessionIdDao profiles = appComponent.getDatabase().getSyncStore();
		final DefaultStepNavigator stepNavigator = new DefaultStepNavigator(context);
		final RegistrationContract.StartPresenter registration = new RegistrationStatePresenter(settings, user, profiles, stepNavigator);

		// The model's acceptance repository is whatever getReports returns from the app component.
		final AcceptanceRepository service = appComponent.getReports();
		final StringsProvider strings = appComponent.getStrings();
		final Resources resources = context.getResources();
		final TermsContract.Model model = new TermsModel(service, strings, resources,
				appComponent.getEventsStorage().getEventController(),
				appComponent.getAuth().getRegistrationStore(),
				appComponent.getDatabase().getNotificationDao());
		final TermsContract.Router router = new TermsRouterImpl(context);
		final TermsContract.Presenter presenter = new TermsPresenterImpl(model, router, registration);
		final TermsView view = new TermsView(context);

		// The presenter is only stored here. The view attaches itself to the presenter once it is
		// attached to a window.
		view.setPresenter(presenter);

		return view;
	}

	@Override
	public boolean hasToolbar()
	{
		return true;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	/**
	 * Nothing is written because the key has no fields, and createFromParcel reads nothing back.
	 */
	@Override
	public void writeToParcel(final android.os.Parcel dest, final int flags)
	{
	}

	public static final Creator<TermsScreen> CREATOR = new Creator<TermsScreen>()
	{
		@Override
		public TermsScreen createFromParcel(final Parcel source)
		{
			// Any TermsScreen is equivalent to any other, so a new instance stands in for the
			// parceled one.
			return new TermsScreen();
		}

		@Override
		public TermsScreen[] newArray(final int size)
		{
			return new TermsScreen[size];
		}
	};
}
