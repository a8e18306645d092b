/*
 * Integration tests that drive the client's services over HTTP against a local backend started
 * before each test and stopped after it. Each test calls a service through the ApiServices object,
 * blocks on the returned Single or Completable, and checks values from the backend's data
 * directory. Tests that act as an attendee first call signIn, which stores the session token in
 * the same settings object createApiServices received.
 */
package com.allenex.eventicious.api;

import com.allenex.eventicious.api.exception.ApiException;
import com.allenex.eventicious.api.model.Attendee;
import com.allenex.eventicious.api.model.Question;
import com.allenex.eventicious.api.model.QuestionLike;
import com.allenex.eventicious.api.model.Survey;
import com.allenex.eventicious.api.model.event.Event;
import com.allenex.eventicious.api.model.event.EventContentInfo;
import com.allenex.eventicious.api.model.event.EventSearchItem;
import com.allenex.eventicious.api.model.map.IndoorMap;
import com.allenex.eventicious.api.model.operations.FavoriteRequestCreate;
import com.allenex.eventicious.api.model.operations.FavoriteType;
import com.allenex.eventicious.api.model.operations.FavoritesRequest;
import com.allenex.eventicious.api.model.operations.FavoritesResponse;
import com.allenex.eventicious.api.model.operations.OperationRequestDelete;
import com.allenex.eventicious.api.model.operations.QuestionLikeRequestCreate;
import com.allenex.eventicious.api.model.operations.QuestionLikeResponseCreate;
import com.allenex.eventicious.api.model.operations.QuestionLikesRequest;
import com.allenex.eventicious.api.model.operations.QuestionRequestCreate;
import com.allenex.eventicious.api.model.operations.QuestionResponseCreate;
import com.allenex.eventicious.api.model.operations.QuestionsRequest;
import com.allenex.eventicious.api.model.schedule.Schedule;
import com.allenex.eventicious.api.model.user.AuthException;
import com.allenex.eventicious.api.model.user.AuthResponse;
import com.allenex.eventicious.api.model.user.Meeting;
import com.allenex.eventicious.api.model.user.NotificationsSettings;
import com.allenex.eventicious.api.model.user.PinStatus;
import com.allenex.eventicious.api.model.user.Profile;
import com.allenex.eventicious.api.model.user.ProfileSearchItem;
import com.allenex.eventicious.api.model.user.RegistrationRequest;
import com.allenex.eventicious.api.model.user.RegistrationResponse;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import eventbackend.EventBackend;
import io.reactivex.Single;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The API client as the program builds it (createApiServices), against the replacement backend
 * (stubs/servers/eventbackend) started per test; the setting eventicious.server points the code's
 * placeholder hosts at it.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiServicesTest {
    /**
     * Serves the data directory and records each PIN it sends, which signIn reads back.
     */
    private EventBackend backend;
    private ApiServices api;
    /**
     * Kept so signIn can set the token on the object the services were built with.
     */
    private MobileApiSettings settings;

    @Before
    public void startBackend() throws Exception {
        backend = new EventBackend(new File("stubs/servers/eventbackend/data"));
        // Port 0 lets the system pick a free port, read back with getPort for the server property.
        backend.start(0);
        // Set before createApiServices runs, naming the port this test's backend got.
        System.setProperty("eventicious.server", "http://localhost:" + backend.getPort());
        settings = new MobileApiSettings("1", "https", "api.events.example", null);
        // The trailing 2 is the page size attendeesArePagedThroughTheTable relies on.
        api = ApiServicesFactoryKt.createApiServices(settings,
                new AzureApiSettings("https", "mobile.events.example", "local-app-key",
                        "attendees", "questions", "questionLikes", 2),
                null, false);
    }

    @After
    public void stopBackend() {
        // Cleared before the backend stops, so nothing run afterwards picks up a port nobody
        // listens on.
        System.clearProperty("eventicious.server");
        backend.stop();
    }

    /** Signs the attendee in as the app does: a PIN is sent, read, and traded for a token. */
    private String signIn(final long eventId, final long attendeeId) {
        // Asking for the PIN status makes the backend send one; a status other than SENT fails the
        // test here.
        assertEquals(PinStatus.Status.SENT, api.getProfile().getPinStatus(eventId, String.valueOf(attendeeId)).blockingGet().getStatus());
        // The PIN the backend recorded for this event and attendee is traded for a token.
        final String token = api.getProfile().login(eventId, backend.lastPin(eventId, attendeeId)).blockingGet().getToken();
        // Later calls in the test act as this attendee through the shared settings.
        settings.setAuthorization(token);
        return token;
    }

    private static Throwable errorOf(final Single<?> single) {
        // Waits up to ten seconds for the Single to end and returns its first error; if it
        // succeeded, get(0) throws and the test fails.
        return single.test().awaitDone(10, TimeUnit.SECONDS).errors().get(0);
    }

    @Test
    public void eventsAreListedAndSearchedAndNoMatchIsEmpty() {
        // Arguments are an id, a language and a screen density; the density reappears in the
        // thumbnail file name.
        final List<Event> events = api.getEventApi().getEvents(4730, "ru", "xhdpi").blockingGet();
        assertEquals(2, events.size());
        assertEquals("Мобильный саммит 2026", events.get(0).getTitle());
        assertTrue(events.get(0).getThumbnail().endsWith("thumb-xhdpi.png"));
        // The unlisted event comes without its id, which only the search by its code names.
        assertNull(events.get(1).getKey());

        // Searching by the event's code finds it; the item's name is the text 102.
        final EventSearchItem found = api.getEventApi().searchEvents(4730, "en", "partners26").blockingGet().get(0);
        assertEquals(EventSearchItem.Status.PUBLIC, found.getStatus());
        assertEquals("102", found.getName());
        // A search with no match is an empty list, not an error.
        assertEquals(Collections.emptyList(), api.getEventApi().searchEvents(4730, "en", "no such event").blockingGet());
    }

    @Test
    public void contentInfoLeadsToTheEventFilesAndHeadGivesTheirDigest() throws Exception {
        // Asked for de, the backend answers with en content, and every read below uses the content
        // path it returns.
        final EventContentInfo info = api.getNotifications().getContentInfo(101, "de").blockingGet();
        assertEquals("en", info.getContentLocale());
        final String path = info.getContentPath();

        // Each of these reads parses another file under that path; counts, titles and ids come
        // from the backend's data for event 101.
        assertEquals(6, api.getNotifications().getEventSettings(path).blockingGet().getComponents().size());
        assertTrue(api.getNotifications().getEventVersion(path).blockingGet().getVersion() != null);
        assertEquals("Welcome", api.getNotifications().getEventStrings(path).blockingGet().getOnboardingInfo().getTitle());
        final Schedule schedule = api.getNotifications().getSchedule(path).blockingGet();
        assertEquals(3, schedule.getSessions().size());
        assertEquals("Room 204", schedule.getLocations().get(1).getTitle());
        assertEquals(Collections.singletonList(21L), schedule.getAdvertisements().get(0).getLocationIds());
        assertEquals(2, api.getTags().getTags(path).blockingGet().size());
        assertEquals(2, api.getMaps().loadGlobalMap(path).blockingGet().getPins().size());
        final IndoorMap floor = api.getMaps().loadIndoorMaps(path).blockingGet().get(1);
        assertEquals(Collections.singletonList(22L), floor.getLocationIds());
        assertEquals(62L, (long) api.getMaps().loadIndoorMapInfos(path).blockingGet().get(1).getPins().get(0).getId());

        // An attachment: HEAD gives its MD5, the download reports progress up to 1 and keeps the bytes
        final String url = schedule.getSessions().get(0).getAttachments().get(0).getUrl();
        // On a file URL getTranslations gives the response headers, whose Content-MD5 is checked
        // against the download below.
        final Map<String, String> headers = api.getHttpClient().getTranslations(url).blockingGet();
        final File local = File.createTempFile("agenda", ".txt");
        // getProgress writes the file to the local path and emits progress fractions; toList keeps
        // them all so the last can be compared with 1.
        final List<Float> progress = api.getHttpClient().getProgress(url, local.getPath()).toList().blockingGet();
        assertEquals(1f, progress.get(progress.size() - 1), 0f);
        final byte[] bytes = Files.readAllBytes(local.toPath());
        assertTrue(new String(bytes, StandardCharsets.UTF_8).startsWith("Day 1"));
        // Content-MD5 carries the Base64 of the raw digest bytes, so the test encodes the same way
        // before comparing.
        assertEquals(Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(bytes)), headers.get("Content-MD5"));
    }

    @Test
    public void aPinSignsInOnceAndAWrongOneIsAnAuthException() {
        // Attendee 5004 is refused a PIN, while asking for 5002 makes the backend send one.
        assertEquals(PinStatus.Status.DECLINED, api.getProfile().getPinStatus(101, "5004").blockingGet().getStatus());
        api.getProfile().getPinStatus(101, "5002").blockingGet();
        final String pin = backend.lastPin(101, 5002);
        final AuthResponse auth = api.getProfile().login(101, pin).blockingGet();
        assertEquals(5002L, (long) auth.getId());
        // The PIN used once is refused: the error is an AuthException wrapping an ApiException
        // with code 401.
        final Throwable error = errorOf(api.getProfile().login(101, pin));
        assertTrue(error instanceof AuthException);
        assertEquals(401, ((ApiException) error.getCause()).getCode());
    }

    @Test
    public void aNewAttendeeRegistersAndIsFoundBySearch() {
        // Registration with an e-mail address and no phone; the search below then reports EMAIL as
        // the contact type.
        final RegistrationResponse response = api.getProfile().register(
                new RegistrationRequest(101, "Frank", "Moreau", null, "frank.moreau@mail.example", null)).blockingGet();
        assertEquals(RegistrationResponse.Status.REGISTERED, response.getStatus());

        // Partial words of last and first name, in that order, find the new attendee.
        final ProfileSearchItem found = api.getProfile().searchProfiles(101, "moreau fr").blockingGet().get(0);
        assertEquals("Frank", found.getFirstName());
        assertEquals(ProfileSearchItem.ContactType.EMAIL, found.getContactType());
        // registration sends a PIN to the new attendee
        assertTrue(backend.lastPin(101, Long.parseLong(found.getAttendeeId())) != null);
        // an event that premoderates keeps the attendee waiting
        assertEquals(RegistrationResponse.Status.PREMODERATION, api.getProfile().register(
                new RegistrationRequest(102, "Gina", "Lopez", "+15550100999", null, null)).blockingGet().getStatus());
    }

    @Test
    public void theProfileIsReadUpdatedAndWithdrawn() {
        final String token = signIn(101, 5002);
        // The token alone selects which profile is read.
        assertEquals("Boris", api.getProfile().getProfileById(token).blockingGet().getFirstName());

        final JsonObject changes = new JsonObject();
        // Only the company field is sent; the re-read below still has the last name, so fields not
        // sent are kept.
        changes.addProperty(Profile.FIELD_COMPANY, "Wide World Importers");
        assertEquals("Wide World Importers", api.getProfile().updateProfile(changes).blockingGet().getCompany());
        assertEquals("Ivanov", api.getProfile().getProfileById(token).blockingGet().getLastName());

        // After clearSession the same token gets 401, as a bare ApiException rather than wrapped
        // in an AuthException.
        api.getProfile().clearSession().blockingAwait();
        assertEquals(401, ((ApiException) errorOf(api.getProfile().getProfileById(token))).getCode());
    }

    @Test
    public void anAvatarIsUploadedServedAndDeleted() throws Exception {
        final String token = signIn(101, 5003);
        final File image = new File("stubs/servers/eventbackend/data/content/101/en/files/coffee.png");
        // requestPasswordRecovery takes the local image path and returns a URL, which the profile
        // then reports as its image URL.
        final String url = api.getProfile().requestPasswordRecovery(image.getPath()).blockingGet();
        assertEquals(url, api.getProfile().getProfileById(token).blockingGet().getImageUrl());
        final File copy = File.createTempFile("avatar", ".png");
        // blockingSubscribe waits for the download to finish before the bytes are compared.
        api.getHttpClient().getProgress(url, copy.getPath()).blockingSubscribe();
        assertTrue(java.util.Arrays.equals(Files.readAllBytes(image.toPath()), Files.readAllBytes(copy.toPath())));

        // After logout the same token still reads the profile, now with no image URL.
        api.getProfile().logout().blockingAwait();
        assertNull(api.getProfile().getProfileById(token).blockingGet().getImageUrl());
    }

    @Test
    public void notificationSettingsAreKept() {
        signIn(101, 5001);
        // Constructor order is sms, email and push, as the getter checks below show.
        api.getProfile().updateNotificationsSettings(new NotificationsSettings(false, true, false)).blockingAwait();
        final NotificationsSettings stored = api.getProfile().getNotificationsSettings().blockingGet();
        assertEquals(false, stored.getSmsEnabled());
        assertEquals(true, stored.getEmailEnabled());
        assertEquals(false, stored.getPushEnabled());
    }

    @Test
    public void favoritesAreCreatedDeletedAndReadSince() {
        signIn(101, 5001);
        // A bound one second in the past, so the favorite created next counts as changed since it.
        final Date start = new Date(System.currentTimeMillis() - 1000);
        final FavoritesResponse created = api.getMessages().syncFavorites(new FavoritesRequest(
                Collections.singletonList(new FavoriteRequestCreate(101, 1001, FavoriteType.SESSION, "device-1")),
                Collections.<OperationRequestDelete>emptyList())).blockingGet();
        // The server's id of the new favorite, which the delete below needs.
        final String id = created.getCreates().get(0).getId();
        assertEquals(1001L, (long) api.getMessages().getFavorites(start).blockingGet().getCreates().get(0).getEntityId());

        // A sync with no creates and one delete.
        api.getMessages().syncFavorites(new FavoritesRequest(Collections.<FavoriteRequestCreate>emptyList(),
                Collections.singletonList(new OperationRequestDelete(id)))).blockingGet();
        // Read since the same bound, the favorite no longer comes as a create but as a delete with
        // its id.
        final FavoritesResponse since = api.getMessages().getFavorites(start).blockingGet();
        assertTrue(since.getCreates().isEmpty());
        assertEquals(id, since.getDeletes().get(0).getId());
    }

    @Test
    public void questionsAndLikesGoUpAndComeBackThroughTheTables() {
        signIn(101, 5002);
        final QuestionService questions = api.getQuestions();
        // Posts one question with no deletes; its create result must report SUCCESS.
        final QuestionResponseCreate asked = questions.postQuestions(new QuestionsRequest(
                Collections.singletonList(new QuestionRequestCreate(101, 1001, "device-1", "Will the slides be shared?", false)),
                Collections.<OperationRequestDelete>emptyList())).blockingGet().getCreates().get(0);
        assertEquals(QuestionResponseCreate.Status.SUCCESS, asked.getStatus());

        // The question comes back with the signed-in attendee's full name as author and a change
        // date.
        final Question question = questions.getQuestions(101, 0).blockingGet().get(0);
        assertEquals("Boris Ivanov", question.getAuthorName());
        assertTrue(question.getUpdatedAt() != null);

        // The like names the question by its id as a string.
        final QuestionLikeResponseCreate liked = questions.postQuestionLikes(new QuestionLikesRequest(
                Collections.singletonList(new QuestionLikeRequestCreate(101, 1001, String.valueOf(question.getId()), "device-2")),
                Collections.<OperationRequestDelete>emptyList())).blockingGet().getCreates().get(0);
        assertEquals(QuestionLikeResponseCreate.Status.SUCCESS, liked.getStatus());
        final QuestionLike like = questions.getQuestionLikes(101, 0).blockingGet().get(0);
        assertEquals(question.getId(), like.getQuestionId());
        assertTrue(like.isLiked());

        // a like taken back comes in the next incremental read, deleted
        questions.postQuestionLikes(new QuestionLikesRequest(Collections.<QuestionLikeRequestCreate>emptyList(),
                Collections.singletonList(new OperationRequestDelete(liked.getId())))).blockingGet();
        // Read with 1, the taken-back like comes back not liked; read with 0, the list is empty.
        assertTrue(!questions.getQuestionLikes(101, 1).blockingGet().get(0).isLiked());
        assertTrue(questions.getQuestionLikes(101, 0).blockingGet().isEmpty());
    }

    @Test
    public void surveysOfTheEventAreRead() {
        // A null bound gives every survey of the event, two in the data.
        final List<Survey> surveys = api.getSurveys().getSurveysSince(101, null).blockingGet();
        assertEquals(2, surveys.size());
        assertEquals(Collections.singletonList(1001L), surveys.get(0).getSessionIds());
        // since 2026-08-11 12:00 UTC only the survey removed after it comes, marked deleted
        final List<Survey> changed = api.getSurveys().getSurveysSince(101, new Date(1786449600000L)).blockingGet();
        // The incremental read returns a removed survey as an entry flagged deleted, not by
        // leaving it out.
        assertEquals(1, changed.size());
        assertTrue(changed.get(0).isDeleted());
    }

    @Test
    public void meetingsOfTheAttendeeAreRead() {
        signIn(101, 5002);
        // Signed in as 5002, loadMeetings with 5003 gives a single meeting still waiting for
        // confirmation.
        final List<Meeting> meetings = api.getMeetings().loadMeetings(5003).blockingGet();
        assertEquals(1, meetings.size());
        assertEquals(Meeting.Status.WAIT_CONFIRMATION, meetings.get(0).getStatus());
    }

    @Test
    public void attendeesArePagedThroughTheTable() {
        // batch size 2: five attendees come in three pages
        final List<String> names = new ArrayList<>();
        // Starting at 0, getAttendees follows the pages itself and returns all five in one list.
        for (final Attendee attendee : api.getAttendees().getAttendees(101, "en", 0).blockingGet()) {
            names.add(attendee.getFirstName());
        }
        assertEquals(java.util.Arrays.asList("Anna", "Boris", "Carla", "Dmitri", "Elena"), names);

        // an incremental read gives the rows changed since, deleted ones included
        signIn(101, 5003);
        // After 5003 signs in and clears the session, the read since the bound returns 5003
        // flagged deleted.
        api.getProfile().clearSession().blockingAwait();
        final List<Attendee> changed = api.getAttendees().getAttendees(101, "en", 1786449600000L).blockingGet();
        assertEquals(1, changed.size());
        assertEquals(5003L, (long) changed.get(0).getAttendeeId());
        assertTrue(changed.get(0).isDeleted());
    }

    @Test
    public void aFailedRequestIsAnApiException() {
        // An unknown token fails with 401 as a bare ApiException.
        final Throwable error = errorOf(api.getProfile().getProfileById("no-such-token"));
        assertTrue(error instanceof ApiException);
        assertEquals(401, ((ApiException) error).getCode());
    }
}
