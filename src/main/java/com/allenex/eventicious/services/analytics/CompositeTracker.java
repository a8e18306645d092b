/*
 * Forwards every analytics call to a list of trackers, which the constructor fills with one
 * GoogleAnalyticsTracker, and reads the screen name back from the first of them. The constructor
 * also wires reactive streams into the trackers. Event settings supply the user id from the
 * branding name. Event id changes from two sources push the id and then a content-updated hit. App
 * state changes close the screen on background and resume it otherwise. Calls reach the trackers
 * in list order.
 */
package com.allenex.eventicious.services.analytics;

import android.content.Context;

import com.allenex.eventicious.api.model.event.EventSettings;
import com.allenex.eventicious.db.entities.Attendee;
import com.allenex.eventicious.services.app.AppApi;
import com.allenex.eventicious.services.app.state.AppState;
import com.allenex.eventicious.services.event.EventContracts;

import io.reactivex.internal.functions.Functions;

import java.util.ArrayList;
import java.util.List;

public class CompositeTracker implements Analytics {

    /**
     * Calls are forwarded in list order; getScreenName reads index 0, which the constructor always
     * fills.
     */
    private final List<Analytics> trackers = new ArrayList<>();

    public CompositeTracker(Context context, EventContracts.EventServices eventServices,
                            AppApi.AppStateProvider appStateProvider) {
        // Added first, so this is the tracker whose screen name getScreenName returns.
        trackers.add(new GoogleAnalyticsTracker(context));

        // Each settings emission becomes the user id on all trackers. Missing branding or a
        // missing name gives "", which GoogleAnalyticsTracker treats as no user id; errors on this
        // stream are ignored by the empty consumer.
        eventServices.getController().observeState()
                .flatMap(EventContracts.EventState::getSettings)
                .map(CompositeTracker::brandingName)
                .subscribe(this::setUserId, Functions.emptyConsumer());
        // Both the controller state and the current event store report an event id, so one change
        // of event may run resendScreen once from each source.
        eventServices.getController().observeState()
                .map(EventContracts.EventState::getId)
                .subscribe(this::resendScreen);
        eventServices.getCurrentEventStore().observeEventId()
                .subscribe(this::resendScreen);
        // Errors on the app state stream are ignored by the empty consumer; each state value goes
        // to onAppStateChanged.
        appStateProvider.getState()
                .subscribe(this::onAppStateChanged, Functions.emptyConsumer());
    }

    /**
     * Never returns null: a null branding or a null name falls back to "", so setUserId always
     * receives a string.
     */
    private static String brandingName(EventSettings settings) {
        final EventSettings.Branding branding = settings.getBranding();
        if (branding != null) {
            final String name = branding.getName();
            if (name != null) {
                return name;
            }
        }
        return "";
    }

    /**
     * Hands the event id on to the trackers, then reports the current screen name as updated
     * content. The Google tracker drops this hit while its screen is "(No Screen)".
     */
    private void resendScreen(Long eventId) {
        setEventId(eventId);
        // The label is the first tracker's last tracked screen, so the content-updated hit names
        // the screen that was showing when the event id arrived.
        contentUpdated(getScreenName());
    }

    private void onAppStateChanged(AppState state) {
        // BACKGROUND sends the minimized event before the closing screen view. Any other state
        // value counts as foreground, so every non-BACKGROUND emission sends appMaximized and then
        // resumeScreen, even if no background state came first.
        switch (state) {
            case BACKGROUND:
                appMinimized();
                closeScreen();
                break;
            default:
                appMaximized();
                resumeScreen();
        }
    }

    @Override
    public void setUserId(String userId) {
        // Like every forwarding method below, this passes its arguments unchanged to each tracker
        // in list order.
        for (Analytics tracker : trackers) {
            tracker.setUserId(userId);
        }
    }

    @Override
    public void setEventId(long eventId) {
        for (Analytics tracker : trackers) {
            tracker.setEventId(eventId);
        }
    }

    @Override
    public String getScreenName() {
        // Only the first tracker is asked. With the single Google tracker, this is the last name
        // given to trackScreen, or "(No Screen)" before any.
        return trackers.get(0).getScreenName();
    }

    @Override
    public void trackScreen(String screenName) {
        for (Analytics tracker : trackers) {
            tracker.trackScreen(screenName);
        }
    }

    @Override
    public void resumeScreen() {
        // Called from onAppStateChanged on return to foreground; each tracker decides whether it
        // has a screen to resume.
        for (Analytics tracker : trackers) {
            tracker.resumeScreen();
        }
    }

    @Override
    public void closeScreen() {
        // Called from onAppStateChanged after appMinimized when the app goes to the background.
        for (Analytics tracker : trackers) {
            tracker.closeScreen();
        }
    }

    @Override
    public void appOpened() {
        for (Analytics tracker : trackers) {
            tracker.appOpened();
        }
    }

    @Override
    public void appMinimized() {
        for (Analytics tracker : trackers) {
            tracker.appMinimized();
        }
    }

    @Override
    public void appMaximized() {
        for (Analytics tracker : trackers) {
            tracker.appMaximized();
        }
    }

    @Override
    public void contentUpdated(String moduleName) {
        // Also reached from resendScreen with the current screen name as the module name.
        for (Analytics tracker : trackers) {
            tracker.contentUpdated(moduleName);
        }
    }

    @Override
    public void menuItemTapped(String menuName) {
        for (Analytics tracker : trackers) {
            tracker.menuItemTapped(menuName);
        }
    }

    @Override
    public void menuOpened() {
        for (Analytics tracker : trackers) {
            tracker.menuOpened();
        }
    }

    @Override
    public void streamTapped() {
        for (Analytics tracker : trackers) {
            tracker.streamTapped();
        }
    }

    @Override
    public void dateTapped() {
        for (Analytics tracker : trackers) {
            tracker.dateTapped();
        }
    }

    @Override
    public void eventAddedToFavorites(String eventId, String eventName) {
        // Id and name are forwarded as strings; GoogleAnalyticsTracker joins them into one label.
        for (Analytics tracker : trackers) {
            tracker.eventAddedToFavorites(eventId, eventName);
        }
    }

    @Override
    public void eventRemovedFromFavorites(String eventId, String eventName) {
        for (Analytics tracker : trackers) {
            tracker.eventRemovedFromFavorites(eventId, eventName);
        }
    }

    @Override
    public void speakerTappedInEvent(String speakerId) {
        for (Analytics tracker : trackers) {
            tracker.speakerTappedInEvent(speakerId);
        }
    }

    @Override
    public void eventTappedInSpeaker(String eventId) {
        for (Analytics tracker : trackers) {
            tracker.eventTappedInSpeaker(eventId);
        }
    }

    @Override
    public void searchActivated(Attendee.Role role) {
        for (Analytics tracker : trackers) {
            tracker.searchActivated(role);
        }
    }

    @Override
    public void attendeeAddedToFavorites(Attendee.Role role, String firstName, String lastName) {
        for (Analytics tracker : trackers) {
            tracker.attendeeAddedToFavorites(role, firstName, lastName);
        }
    }

    @Override
    public void attendeeRemovedFromFavorites(Attendee.Role role, String firstName, String lastName) {
        for (Analytics tracker : trackers) {
            tracker.attendeeRemovedFromFavorites(role, firstName, lastName);
        }
    }

    @Override
    public void gotIdTapped() {
        for (Analytics tracker : trackers) {
            tracker.gotIdTapped();
        }
    }

    @Override
    public void noIdTapped() {
        for (Analytics tracker : trackers) {
            tracker.noIdTapped();
        }
    }

    @Override
    public void notNowTapped() {
        for (Analytics tracker : trackers) {
            tracker.notNowTapped();
        }
    }

    @Override
    public void existingUserSelected() {
        for (Analytics tracker : trackers) {
            tracker.existingUserSelected();
        }
    }

    @Override
    public void notInListTapped() {
        for (Analytics tracker : trackers) {
            tracker.notInListTapped();
        }
    }

    @Override
    public void byEmailTapped() {
        for (Analytics tracker : trackers) {
            tracker.byEmailTapped();
        }
    }

    @Override
    public void byPhoneTapped() {
        for (Analytics tracker : trackers) {
            tracker.byPhoneTapped();
        }
    }

    @Override
    public void byFacebookTapped() {
        for (Analytics tracker : trackers) {
            tracker.byFacebookTapped();
        }
    }

    @Override
    public void byVkTapped() {
        for (Analytics tracker : trackers) {
            tracker.byVkTapped();
        }
    }

    @Override
    public void sendAgainTapped() {
        for (Analytics tracker : trackers) {
            tracker.sendAgainTapped();
        }
    }

    @Override
    public void invalidIdEntered() {
        for (Analytics tracker : trackers) {
            tracker.invalidIdEntered();
        }
    }

    @Override
    public void loggedIn(int source, int method) {
        // Raw source and method codes are forwarded; each tracker turns them into labels itself,
        // as GoogleAnalyticsTracker does through AnalyticsLabels.
        for (Analytics tracker : trackers) {
            tracker.loggedIn(source, method);
        }
    }

    @Override
    public void loggedOut() {
        for (Analytics tracker : trackers) {
            tracker.loggedOut();
        }
    }

    @Override
    public void anotherAttendeeTapped() {
        for (Analytics tracker : trackers) {
            tracker.anotherAttendeeTapped();
        }
    }

    @Override
    public void signInAsTapped() {
        for (Analytics tracker : trackers) {
            tracker.signInAsTapped();
        }
    }

    @Override
    public void editTapped() {
        // Last of the plain forwarders; a new Analytics method needs a matching loop here to reach
        // every tracker.
        for (Analytics tracker : trackers) {
            tracker.editTapped();
        }
    }
}
