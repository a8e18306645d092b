/*
 * Supplies the onboarding step's data as streams that follow the current event state.
 */
package com.allenex.eventicious.ui.registration.onboarding;

import com.allenex.eventicious.api.model.event.EventStrings;
import com.allenex.eventicious.db.EventDao;
import com.allenex.eventicious.db.entities.ProfileEntity;
import com.allenex.eventicious.services.event.EventContracts;

import io.reactivex.Observable;

final class OnboardingDataProvider implements OnboardingContract.DataProvider {
	private final EventDao.NotificationDao notificationDao;
	private final EventContracts.EventController eventController;

	OnboardingDataProvider(EventDao.NotificationDao notificationDao, EventContracts.EventController eventController) {
		this.notificationDao = notificationDao;
		this.eventController = eventController;
	}

	@Override
	public Observable<EventStrings.OnboardingInfo> getOnboardingInfo() {
		// Each state's strings are flattened in; on any error one empty OnboardingInfo is emitted
		// and the stream ends, so subscribers still get a value.
		return eventController.observeState().flatMap(EventContracts.EventState::getStrings)
				.map(EventStrings::getOnboardingInfo)
				.onErrorReturnItem(new EventStrings.OnboardingInfo());
	}

	@Override
	public Observable<ProfileEntity> getProfile() {
		// Repeated states with the same event id do not restart the lookup, and switchMap drops
		// the previous event's lookup when the id changes.
		return eventController.observeState()
				.map(EventContracts.EventState::getId)
				.distinctUntilChanged()
				.switchMap(notificationDao::findNotification);
	}
}
