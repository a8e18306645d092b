/*
 * Reports app and user actions to Google Analytics as screen views and as category/action/label
 * events, with the current event id and user id attached as custom dimensions. CompositeTracker
 * supplies the ids through setEventId and setUserId and drives the screen lifecycle. trackScreen
 * records a screen, closeScreen reports "(No Screen)" when the app goes to the background, and
 * resumeScreen sends the remembered name again. Screen hits also schedule a flush of locally
 * queued hits one second later through a Handler. When setup is skipped, gaTracker stays null and
 * every method that sends hits returns before building one.
 */
package com.allenex.eventicious.services.analytics;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.allenex.eventicious.App;
import com.allenex.eventicious.db.entities.Attendee;
import com.allenex.eventicious.logging.Logger;

import java.util.Objects;

final class GoogleAnalyticsTracker implements Analytics {

    /**
     * The per-property tracker that hits are sent on; null when the constructor skipped setup, and
     * each sending method checks this first.
     */
    private final com.google.android.gms.analytics.Tracker gaTracker;
    /**
     * Posts the delayed flushes; it is created only in the same branch as a non-null gaTracker.
     */
    private Handler handler = null;
    /**
     * Shared analytics instance, kept so dispatchHit can flush its queue of local hits.
     */
    private com.google.android.gms.analytics.GoogleAnalytics tracker;

    /**
     * Starts at 0 and is attached to hits unless it equals -1.
     */
    private long eventId;
    private String userId;
    /**
     * Last name passed to trackScreen, starting as "(No Screen)". closeScreen does not change it,
     * so resumeScreen can report the same screen again after the app returns.
     */
    private String screenName;

    GoogleAnalyticsTracker(Context context) {
        final String trackingId = "UA-XXXXXXXX-X";
        // Setup runs only for a non-empty tracking id; otherwise gaTracker is null and the tracker
        // sends nothing.
        if (!TextUtils.isEmpty(trackingId)) {
            tracker = com.google.android.gms.analytics.GoogleAnalytics.getInstance(App.getApp(context));
            // Queued hits are also sent on their own every 30 seconds, besides the flushes
            // scheduled after screen hits.
            tracker.setLocalDispatchPeriod(30);
            // Dry run off, so hits are really sent rather than only processed locally.
            tracker.setDryRun(false);

            gaTracker = tracker.newTracker(trackingId);
            // new Handler() binds to the looper of the constructing thread, so the constructor
            // must run on a thread with a looper and the delayed flushes run on that thread.
            handler = new Handler();
        } else {
            gaTracker = null;
        }

        screenName = "(No Screen)";
    }

    @Override
    public String getScreenName() {
        return screenName;
    }

    @Override
    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public void setEventId(long eventId) {
        this.eventId = eventId;
    }

    @Override
    public void trackScreen(String screenName) {
        if (gaTracker == null) {
            return;
        }

        Logger.debug("GoogleAnalytics", "Screen open: %s", screenName);

        final com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder builder = new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder();
        addSessionDimensions(builder);

        // The field keeps the name for resumeScreen and getScreenName. The tracker's own screen
        // name is applied to this hit and to later hits until the next trackScreen or closeScreen
        // changes it.
        this.screenName = screenName;
        gaTracker.setScreenName(screenName);
        gaTracker.send(builder.build());

        // Nothing is resent here; the delayed call only flushes the queue a second later.
        sendHitDelayed(null);
    }

    // After a second, sends the given hit (if any) and dispatches the locally queued hits.
    private void sendHitDelayed(com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder hitBuilder) {
        // Each call posts its own runnable and none are cancelled, so several quick screen changes
        // schedule one flush each.
        handler.postDelayed(() -> dispatchHit(hitBuilder), 1000);
    }

    private void dispatchHit(com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder hitBuilder) {
        if (gaTracker != null && hitBuilder != null) {
            gaTracker.send(hitBuilder.build());
        }

        // IllegalStateException from the flush is logged, not rethrown, because this runs from the
        // Handler where no caller can catch it.
        try {
            tracker.dispatchLocalHits();
        } catch (IllegalStateException e) {
            Logger.error("GoogleAnalytics", "Unable to dispatch local hits", e);
        }
    }

    @Override
    public void resumeScreen() {
        // Skipped while the field still holds "(No Screen)", that is, before any real screen was
        // tracked. Otherwise the remembered name goes through trackScreen again, which sends a new
        // screen view and schedules a flush.
        if (gaTracker != null && !Objects.equals(screenName, "(No Screen)")) {
            Logger.debug("GoogleAnalytics", "Screen resume: %s", screenName);
            trackScreen(screenName);
        }
    }

    @Override
    public void closeScreen() {
        if (gaTracker == null) {
            return;
        }

        Logger.debug("GoogleAnalytics", "Screen close: %s", screenName);

        final com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder builder = new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder();
        addSessionDimensions(builder);

        // Only the tracker's name changes; the field keeps the last real screen for resumeScreen.
        gaTracker.setScreenName("(No Screen)");
        gaTracker.send(builder.build());

        // The same builder is sent again a second later, before the flush, under whatever screen
        // name the tracker has by then. This gives a second closing view unless trackScreen ran in
        // between.
        sendHitDelayed(builder);
    }

    @Override
    public void appOpened() {
        if (gaTracker == null) {
            return;
        }

        final com.google.android.gms.analytics.HitBuilders.EventBuilder builder = new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                .setCategory("General")
                .setAction("App opened");
        addSessionDimensions(builder);
        gaTracker.send(builder.build());
    }

    @Override
    public void appMinimized() {
        if (gaTracker == null) {
            return;
        }

        final com.google.android.gms.analytics.HitBuilders.EventBuilder builder = new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                .setCategory("General")
                .setAction("App minimized");
        addSessionDimensions(builder);
        gaTracker.send(builder.build());
    }

    @Override
    public void appMaximized() {
        if (gaTracker == null) {
            return;
        }

        final com.google.android.gms.analytics.HitBuilders.EventBuilder builder = new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                .setCategory("General")
                .setAction("App maximized");
        addSessionDimensions(builder);
        gaTracker.send(builder.build());
    }

    @Override
    public void contentUpdated(String moduleName) {
        if (gaTracker == null) {
            return;
        }

        // Dropped until trackScreen has stored a real name. After that it is sent even while the
        // app is in the background, because closeScreen leaves the field unchanged.
        if (Objects.equals(screenName, "(No Screen)")) {
            return;
        }

        final com.google.android.gms.analytics.HitBuilders.EventBuilder builder = new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                .setCategory("General")
                .setAction("Content updated")
                .setLabel(moduleName);
        addSessionDimensions(builder);
        gaTracker.send(builder.build());
    }

    @Override
    public void menuItemTapped(String menuName) {
        if (gaTracker == null) {
            return;
        }

        final com.google.android.gms.analytics.HitBuilders.EventBuilder builder = new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                .setCategory("Menu")
                .setAction("Menu item tapped")
                .setLabel(menuName);
        addSessionDimensions(builder);
        gaTracker.send(builder.build());
    }

    @Override
    public void menuOpened() {
        if (gaTracker == null) {
            return;
        }

        final com.google.android.gms.analytics.HitBuilders.EventBuilder builder = new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                .setCategory("Menu")
                .setAction("Menu opened");
        addSessionDimensions(builder);
        gaTracker.send(builder.build());
    }

    @Override
    public void streamTapped() {
        if (gaTracker == null) {
            return;
        }

        final com.google.android.gms.analytics.HitBuilders.EventBuilder builder = new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                .setCategory("Schedule")
                .setAction("Stream tapped");
        addSessionDimensions(builder);
        gaTracker.send(builder.build());
    }

    @Override
    public void dateTapped() {
        if (gaTracker == null) {
            return;
        }

        final com.google.android.gms.analytics.HitBuilders.EventBuilder builder = new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                .setCategory("Schedule")
                .setAction("Date tapped");
        addSessionDimensions(builder);
        gaTracker.send(builder.build());
    }

    @Override
    public void eventAddedToFavorites(String eventId, String eventName) {
        if (gaTracker == null) {
            return;
        }

        final com.google.android.gms.analytics.HitBuilders.EventBuilder builder = new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                .setCategory("Event")
                .setAction("Event added to favorites")
                .setLabel(String.format("%s %s", eventId, eventName));
        addSessionDimensions(builder);
        gaTracker.send(builder.build());
    }

    @Override
    public void eventRemovedFromFavorites(String eventId, String eventName) {
        if (gaTracker == null) {
            return;
        }

        final com.google.android.gms.analytics.HitBuilders.EventBuilder builder = new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                .setCategory("Event")
                .setAction("Event removed from favorites")
                .setLabel(String.format("%s %s", eventId, eventName));
        addSessionDimensions(builder);
        gaTracker.send(builder.build());
    }

    @Override
    public void speakerTappedInEvent(String speakerId) {
        if (gaTracker == null) {
            return;
        }

        final com.google.android.gms.analytics.HitBuilders.EventBuilder builder = new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                .setCategory("Event")
                .setAction("Speaker tapped in event")
                .setLabel(speakerId);
        addSessionDimensions(builder);
        gaTracker.send(builder.build());
    }

    @Override
    public void eventTappedInSpeaker(String eventId) {
        if (gaTracker == null) {
            return;
        }

        final com.google.android.gms.analytics.HitBuilders.EventBuilder builder = new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                .setCategory("Speaker")
                .setAction("Event tapped in speaker")
                .setLabel(eventId);
        addSessionDimensions(builder);
        gaTracker.send(builder.build());
    }

    @Override
    public void searchActivated(Attendee.Role role) {
        if (gaTracker == null) {
            return;
        }

        // The category is the role name ("Speaker" or "Attendee") and the action the role's own
        // search text. Other roles throw in roleLabels after the null check.
        final RoleLabels.RoleLabel labels = roleLabels(role);
        final com.google.android.gms.analytics.HitBuilders.EventBuilder builder = new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                .setCategory(labels.name())
                .setAction(labels.searchLabel());
        addSessionDimensions(builder);
        gaTracker.send(builder.build());
    }

    @Override
    public void attendeeAddedToFavorites(Attendee.Role role, String firstName, String lastName) {
        if (gaTracker == null) {
            return;
        }

        final RoleLabels.RoleLabel labels = roleLabels(role);
        final com.google.android.gms.analytics.HitBuilders.EventBuilder builder = new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                .setCategory(labels.name())
                .setAction(labels.addedLabel())
                .setLabel(String.format("%s %s", firstName, lastName));
        addSessionDimensions(builder);
        gaTracker.send(builder.build());
    }

    @Override
    public void attendeeRemovedFromFavorites(Attendee.Role role, String firstName, String lastName) {
        if (gaTracker == null) {
            return;
        }

        final RoleLabels.RoleLabel labels = roleLabels(role);
        final com.google.android.gms.analytics.HitBuilders.EventBuilder builder = new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                .setCategory(labels.name())
                .setAction(labels.removedLabel())
                .setLabel(String.format("%s %s", firstName, lastName));
        addSessionDimensions(builder);
        gaTracker.send(builder.build());
    }

    @Override
    public void gotIdTapped() {
        // The auth events without a label go through sendAuthEvent, which does the null check and
        // adds the dimensions.
        sendAuthEvent("Got ID tapped");
    }

    @Override
    public void noIdTapped() {
        sendAuthEvent("No ID tapped");
    }

    @Override
    public void notNowTapped() {
        sendAuthEvent("Not now tapped");
    }

    @Override
    public void existingUserSelected() {
        sendAuthEvent("Existing user selected");
    }

    @Override
    public void notInListTapped() {
        sendAuthEvent("Not in list tapped");
    }

    @Override
    public void byEmailTapped() {
        sendAuthEvent("By email tapped");
    }

    @Override
    public void byPhoneTapped() {
        sendAuthEvent("By phone tapped");
    }

    @Override
    public void byFacebookTapped() {
        sendAuthEvent("By Facebook tapped");
    }

    @Override
    public void byVkTapped() {
        sendAuthEvent("By VK tapped");
    }

    @Override
    public void sendAgainTapped() {
        sendAuthEvent("Send again tapped");
    }

    @Override
    public void invalidIdEntered() {
        sendAuthEvent("Invalid ID entered");
    }

    @Override
    public void loggedIn(int source, int method) {
        if (gaTracker == null) {
            return;
        }

        // Action is the label text built from both codes, not the event action, which stays
        // "Logged in".
        String action = "";

        final String sourceLabel = AnalyticsLabels.sourceLabel(source);
        if (!TextUtils.isEmpty(sourceLabel)) {
            action += sourceLabel;
        }

        final String loginMethodLabel = AnalyticsLabels.loginMethodLabel(method);
        if (!TextUtils.isEmpty(loginMethodLabel)) {
            // A comma is added only when both parts are present. Source 1 with method 0b0001001
            // gives "fromProfile,foundUser,byPhone". An unknown source with method 0b0000010 gives
            // "byEmail", and two unknown codes give "".
            if (!TextUtils.isEmpty(sourceLabel)) {
                action += ",";
            }
            action += loginMethodLabel;
        }

        final com.google.android.gms.analytics.HitBuilders.EventBuilder builder = new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                .setCategory("Auth")
                .setAction("Logged in")
                .setLabel(action);
        addSessionDimensions(builder);
        gaTracker.send(builder.build());
    }

    @Override
    public void loggedOut() {
        // Logging out is reported with no label; the user id dimension stays as last set by
        // setUserId.
        sendAuthEvent("Logged out");
    }

    @Override
    public void anotherAttendeeTapped() {
        sendAuthEvent("Another attendee tapped");
    }

    @Override
    public void signInAsTapped() {
        sendAuthEvent("Sign in as tapped");
    }

    @Override
    public void editTapped() {
        // The last of the auth actions that differ only in the action text passed to
        // sendAuthEvent.
        sendAuthEvent("Edit tapped");
    }

    /**
     * Builds an event with category "Auth" and the given action, adds the session dimensions, and
     * sends it. It returns at once when gaTracker is null.
     */
    private void sendAuthEvent(String action) {
        if (gaTracker == null) {
            return;
        }

        final com.google.android.gms.analytics.HitBuilders.EventBuilder builder = new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                .setCategory("Auth")
                .setAction(action);
        addSessionDimensions(builder);
        gaTracker.send(builder.build());
    }

    // Custom dimension 2 carries the event id, dimension 1 the user id.
    private void addSessionDimensions(com.google.android.gms.analytics.HitBuilders.HitBuilder builder) {
        // -1 means no event; any other value, including the initial 0, is attached as text, for
        // example "15".
        if (eventId != -1) {
            builder.setCustomDimension(2, String.valueOf(eventId));
        }
        // TextUtils.isEmpty is true for null and for "", so the user id is left off until
        // setUserId receives a non-empty branding name.
        if (!TextUtils.isEmpty(userId)) {
            builder.setCustomDimension(1, userId);
        }
    }

    /**
     * Maps the two supported roles to their label sets. Any other role throws
     * IllegalArgumentException, which leaves the search and favorites methods without sending a
     * hit.
     */
    private RoleLabels.RoleLabel roleLabels(Attendee.Role role) {
        switch (role) {
            case SPEAKER:
                return RoleLabels.speaker;
            case ATTENDEE:
                return RoleLabels.attendee;
            default:
                throw new IllegalArgumentException("Illegal attendee role");
        }
    }

    /**
     * Interface fields are implicitly public static final, so attendee and speaker are shared
     * constant label sets.
     */
    private interface RoleLabels {

        /**
         * One set of texts per role: the category for the hit, plus the search, added and removed
         * actions.
         */
        interface RoleLabel {
            String name();

            String searchLabel();

            String addedLabel();

            String removedLabel();
        }

        /**
         * Label set returned for ATTENDEE by roleLabels.
         */
        RoleLabel attendee = new RoleLabel() {
            @Override
            public String name() {
                return "Attendee";
            }

            @Override
            public String searchLabel() {
                return "Search activated in attendees";
            }

            @Override
            public String addedLabel() {
                return "Attendee added to favorites";
            }

            @Override
            public String removedLabel() {
                return "Attendee removed from favorites";
            }
        };

        /**
         * Label set returned for SPEAKER by roleLabels.
         */
        RoleLabel speaker = new RoleLabel() {
            @Override
            public String name() {
                return "Speaker";
            }

            @Override
            public String searchLabel() {
                return "Search activated in speakers";
            }

            @Override
            public String addedLabel() {
                return "Speaker added to favorites";
            }

            @Override
            public String removedLabel() {
                return "Speaker removed from favorites";
            }
        };
    }
}
