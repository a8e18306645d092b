/*
 * A parcelable Flow key for the name step that builds its view together with all collaborators.
 * createView takes services from the app component and builds the model, navigator and presenter
 * around the same RegistrationCommonKey. It hands the presenter to the Facebook and VK
 * authenticators as their callback, so social results come back to it. The view then gets the name
 * presenter, a social presenter over both authenticators, and a toolbar binder fed by the event,
 * the theme and the key. Only the key is stored, so it is all that survives parceling.
 */
package com.allenex.eventicious.ui.registration.name;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.allenex.eventicious.App;
import com.allenex.eventicious.api.ProfileService;
import com.allenex.eventicious.config.AppConfig;
import com.allenex.eventicious.services.analytics.Analytics;
import com.allenex.eventicious.services.auth.AuthComponent;
import com.allenex.eventicious.services.event.EventContracts;
import com.allenex.eventicious.services.theme.ThemeResolver;
import com.allenex.eventicious.ui.AppServices;
import com.allenex.eventicious.ui.common.ViewCreator;
import com.allenex.eventicious.ui.common.navigation.ActivityResults;
import com.allenex.eventicious.ui.registration.common.ActionHandler;
import com.allenex.eventicious.ui.registration.common.PostAuthActionResolver;
import com.allenex.eventicious.ui.registration.common.PostAuthNavigator;
import com.allenex.eventicious.ui.registration.common.RegistrationCommonKey;
import com.allenex.eventicious.ui.registration.common.ToolbarBinder;
import com.allenex.eventicious.ui.registration.common.ToolbarStateSource;
import com.allenex.eventicious.ui.registration.social.FacebookAuthenticator;
import com.allenex.eventicious.ui.registration.social.RegistrationTypeSource;
import com.allenex.eventicious.ui.registration.social.SocialAuthPresenter;
import com.allenex.eventicious.ui.registration.social.VkAuthenticator;

public final class NameScreen extends flow.ClassKey implements Parcelable, ViewCreator {

	public static final Parcelable.Creator<NameScreen> CREATOR = new Parcelable.Creator<NameScreen>() {

		@Override
		public NameScreen createFromParcel(Parcel source) {
			// Reads back the key that writeToParcel wrote; it is the only value in the parcel.
			final RegistrationCommonKey key = source.readParcelable(getClass().getClassLoader());

			return new NameScreen(key);
		}

		@Override
		public NameScreen[] newArray(int size) {
			return new NameScreen[size];
		}

	};

	private final RegistrationCommonKey key;

	public NameScreen(RegistrationCommonKey key) {
		this.key = key;
	}

	@Override
	public View createView(Context context) {
		final App.AppComponent appComponent = App.getApp(context).getAppComponent();

		final EventContracts.EventController eventController = appComponent.getEventsStorage().getEventController();

		final AuthComponent.RegistrationStore registrationStore = appComponent.getAuth().getRegistrationStore();

		final AuthComponent.AuthService authService = appComponent.getAuth().getService();

		final ProfileService profileService = appComponent.getApiClient().getProfileService();

		final Analytics analytics = appComponent.getAnalytics();

		// Turns the profile from a social login into a post-auth action for the model.
		final PostAuthActionResolver actionTransformer = new PostAuthActionResolver(eventController);

		// Receives those actions in the presenter and navigates through PostAuthNavigator with
		// this screen's key.
		final ActionHandler actionConsumer = new ActionHandler(new PostAuthNavigator(context, key));

		final NameNavigator navigator = new NameNavigator(context, key);

		final NameModel model = new NameModel(eventController, registrationStore, profileService, analytics, authService, actionTransformer, key);
		final NamePresenter presenter = new NamePresenter(model, navigator, actionConsumer);
		final ActivityResults activityResults = AppServices.get(context).getActivityResults();
		// The presenter is passed to both authenticators as their callback, so social results come
		// back to the presenter.
		final FacebookAuthenticator facebookManager = new FacebookAuthenticator("NO_ID", activityResults, presenter);
		final VkAuthenticator vkManager = new VkAuthenticator(AppConfig.VK_APP_ID, activityResults, presenter);
		final RegistrationTypeSource resultTypeSource = new RegistrationTypeSource(eventController, analytics);

		final SocialAuthPresenter socialPresenter = new SocialAuthPresenter(resultTypeSource, facebookManager, vkManager);

		final NameView view = new NameView(context);

		view.setPresenter(presenter);

		view.setSocialPresenter(socialPresenter);

		// The toolbar reads its state from the event controller, the theme and the key, through
		// its own binder.
		final ToolbarStateSource toolbarStateSource = new ToolbarStateSource(appComponent.getEventsStorage().getEventController(),
				new ThemeResolver(context), key);

		final ToolbarBinder toolbarPresenter = new ToolbarBinder(toolbarStateSource);

		view.getToolbar().setPresenter(toolbarPresenter);

		return view;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Must stay in step with createFromParcel, which reads this one value back.
		dest.writeParcelable(key, flags);
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no special content flags are reported.
		return 0;
	}

}
