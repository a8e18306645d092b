package com.allenex.eventicious.services.analytics;

import com.allenex.eventicious.db.entities.Attendee;

/**
 * The app's analytics hits. The trackers implement the hits themselves; the screens and services
 * call some of them under their own names, which the default methods below pass on to the hit
 * they stand for.
 */
public interface Analytics {

    void setUserId(String userId);

    void setEventId(long eventId);

    /**
     * The last tracked screen, or "(No Screen)" while none has been tracked.
     */
    String getScreenName();

    void trackScreen(String screenName);

    void resumeScreen();

    void closeScreen();

    void appOpened();

    void appMinimized();

    void appMaximized();

    void contentUpdated(String moduleName);

    void menuItemTapped(String menuName);

    void menuOpened();

    void streamTapped();

    void dateTapped();

    void eventAddedToFavorites(String eventId, String eventName);

    void eventRemovedFromFavorites(String eventId, String eventName);

    void speakerTappedInEvent(String speakerId);

    void eventTappedInSpeaker(String eventId);

    void searchActivated(Attendee.Role role);

    void attendeeAddedToFavorites(Attendee.Role role, String firstName, String lastName);

    void attendeeRemovedFromFavorites(Attendee.Role role, String firstName, String lastName);

    void gotIdTapped();

    void noIdTapped();

    void notNowTapped();

    void existingUserSelected();

    void notInListTapped();

    void byEmailTapped();

    void byPhoneTapped();

    void byFacebookTapped();

    void byVkTapped();

    void sendAgainTapped();

    void invalidIdEntered();

    /**
     * @param source the screen the sign-in started from (see AnalyticsLabels.sourceLabel)
     * @param method bit flags of the sign-in method (see AnalyticsLabels.loginMethodLabel)
     */
    void loggedIn(int source, int method);

    void loggedOut();

    void anotherAttendeeTapped();

    void signInAsTapped();

    void editTapped();

    // Screens

    default void logScreen(String screenName) {
        trackScreen(screenName);
    }

    /**
     * A web module's page, reported as the screen "Web-view &lt;title&gt;".
     */
    default void logEvent(String screenName) {
        trackScreen(screenName);
    }

    // Menu

    default void logMenuOpened() {
        menuOpened();
    }

    default void logMenuItemSelected(String menuName) {
        menuItemTapped(menuName);
    }

    // Schedule: a day or a location (stream) chosen

    default void logDaySelected() {
        dateTapped();
    }

    default void trackDaySelected() {
        dateTapped();
    }

    default void trackLocationSelected() {
        streamTapped();
    }

    // Sessions ("events" in the hits) made favorite; the label is the title and the source

    default void trackFavoriteAdded(String title, String source) {
        eventAddedToFavorites(title, source);
    }

    default void trackFavoriteRemoved(String title, String source) {
        eventRemovedFromFavorites(title, source);
    }

    default void trackFavorite(String title, String source) {
        eventAddedToFavorites(title, source);
    }

    default void trackUnfavorite(String title, String source) {
        eventRemovedFromFavorites(title, source);
    }

    default void trackSessionFavoriteAdded(String sessionKey, String source) {
        eventAddedToFavorites(sessionKey, source);
    }

    default void trackSessionFavoriteRemoved(String sessionKey, String source) {
        eventRemovedFromFavorites(sessionKey, source);
    }

    // Attendees and speakers made favorite: the label is the name and the source

    default void trackSearch(Attendee.Role role) {
        searchActivated(role);
    }

    default void trackFavoriteAdded(Attendee.Role role, String name, String source) {
        attendeeAddedToFavorites(role, name, source);
    }

    default void trackFavoriteRemoved(Attendee.Role role, String name, String source) {
        attendeeRemovedFromFavorites(role, name, source);
    }

    default void trackContactFavoriteAdded(Attendee.Role role, String contactKey, String source) {
        attendeeAddedToFavorites(role, contactKey, source);
    }

    default void trackContactFavoriteRemoved(Attendee.Role role, String contactKey, String source) {
        attendeeRemovedFromFavorites(role, contactKey, source);
    }

    default void onSpeakerOpened(String speakerName) {
        speakerTappedInEvent(speakerName);
    }

    // Registration and sign-in

    default void trackSignInClicked() {
        gotIdTapped();
    }

    default void trackRegisterClicked() {
        noIdTapped();
    }

    default void trackBackPressed() {
        notNowTapped();
    }

    default void trackBack() {
        notNowTapped();
    }

    default void trackSignInClosed() {
        notNowTapped();
    }

    default void trackAttendeeSelected() {
        existingUserSelected();
    }

    default void trackSkip() {
        notInListTapped();
    }

    default void trackSwitchToEmail() {
        byEmailTapped();
    }

    default void trackSwitchToSms() {
        byPhoneTapped();
    }

    default void trackFacebookAuth() {
        byFacebookTapped();
    }

    default void trackVkontakteAuth() {
        byVkTapped();
    }

    default void trackResendPin() {
        sendAgainTapped();
    }

    default void trackSignInFailed() {
        invalidIdEntered();
    }

    default void trackLoginClick() {
        signInAsTapped();
    }

    default void trackEditClick() {
        editTapped();
    }

    default void trackChangeUser() {
        anotherAttendeeTapped();
    }

    /**
     * A sign-in: the source code and the method flags, as in {@link #loggedIn(int, int)}.
     */
    default void track(int source, int method) {
        loggedIn(source, method);
    }

    default void trackAction(int source, int method) {
        loggedIn(source, method);
    }

    default void trackSignIn(int source, int method) {
        loggedIn(source, method);
    }

    /**
     * The trackers have no hit for a PIN status request: nothing is sent.
     */
    default void trackPinStatusRequest() {
    }

    default void trackLogout() {
        loggedOut();
    }

    default void trackProfileHidden() {
        loggedOut();
    }

    /**
     * The trackers have no hit for a contact note: nothing is sent.
     */
    default void trackEvent(String note) {
    }
}
