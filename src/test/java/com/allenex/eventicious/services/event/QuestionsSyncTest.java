/*
 * Runs the question and like sync classes against a local EventBackend serving stub data, with a
 * Robolectric database, state store and ANDROID_ID. Each test first stores a row made by this
 * device and runs an upload, then checks that the server lists it and that no pending rows remain.
 * It then posts a row as "device-2" straight through the API, runs a download and checks that the
 * local store holds the server's rows. The backend's address goes into the "eventicious.server"
 * property before the API services are built, and the property is cleared after each test.
 */
package com.allenex.eventicious.services.event;

import android.content.Context;
import android.provider.Settings;

import com.allenex.eventicious.api.ApiServices;
import com.allenex.eventicious.api.ApiServicesFactoryKt;
import com.allenex.eventicious.api.AzureApiSettings;
import com.allenex.eventicious.api.MobileApiSettings;
import com.allenex.eventicious.api.model.Question;
import com.allenex.eventicious.api.model.QuestionLike;
import com.allenex.eventicious.api.model.operations.QuestionLikeRequestCreate;
import com.allenex.eventicious.api.model.operations.QuestionLikesRequest;
import com.allenex.eventicious.api.model.operations.QuestionRequestCreate;
import com.allenex.eventicious.api.model.operations.QuestionsRequest;
import com.allenex.eventicious.db.EventDao;
import com.allenex.eventicious.db.EventDatabase;
import com.allenex.eventicious.db.entities.AnswerEntity;
import com.allenex.eventicious.db.entities.QuestionEntity;
import com.allenex.eventicious.services.StateStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import eventbackend.EventBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * Questions and likes of a session: what this device made goes up, what others made comes down.
 */
@RunWith(RobolectricTestRunner.class)
public class QuestionsSyncTest {
    private static final long EVENT = 101;
    private static final long SESSION = 1001;
    /**
     * Stored as the Robolectric ANDROID_ID and passed to the sync classes, so rows tagged
     * "device-2" count as another device's.
     */
    private static final String DEVICE = "device-1";

    private EventBackend backend;
    private ApiServices api;
    private EventDatabase database;
    private StateStore state;
    private EventDao.QuestionDao questions;

    @Before
    public void start() throws Exception {
        backend = new EventBackend(new File("stubs/servers/eventbackend/data"));
        backend.start(0);
        System.setProperty("eventicious.server", "http://localhost:" + backend.getPort());
        api = ApiServicesFactoryKt.createApiServices(new MobileApiSettings("1", "https", "api.events.example", null),
                new AzureApiSettings("https", "mobile.events.example", "local-app-key",
                        "attendees", "questions", "questionLikes", 2),
                null, false);
        final Context context = RuntimeEnvironment.getApplication();
        // Set before the database and state store are created from this context.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE);
        database = new EventDatabase(context);
        state = new StateStore(context);
        questions = database.getQuestionDao();
    }

    @After
    public void stop() {
        database.close();
        System.clearProperty("eventicious.server");
        backend.stop();
    }

    private List<Question> serverQuestions() {
        // Blocks until the server answers; the list covers the whole event, so callers index it by
        // position.
        return api.getQuestions().getQuestions(EVENT, 0).blockingGet();
    }

    private void askOnAnotherDevice(final String text) {
        // Posts straight through the API as "device-2" with no local row, so this question can
        // reach the device only by a download.
        api.getQuestions().postQuestions(new QuestionsRequest(Collections.singletonList(
                new QuestionRequestCreate(EVENT, SESSION, "device-2", text, false)),
                Collections.emptyList())).blockingGet();
    }

    @Test
    public void pendingQuestionsGoUpAndOtherQuestionsComeDown() {
        final QuestionEntity asked = new QuestionEntity();
        asked.setEventId(EVENT);
        asked.setSessionId(SESSION);
        asked.setDeviceId(DEVICE);
        asked.setText("Will the slides be shared?");
        asked.setTimestamp(new Date());
        asked.setAccepted(true);
        // Saved locally as a pending question; watchQuestions reads these back and must be empty
        // once the upload has run.
        questions.watchQuestion(asked).blockingGet();

        new QuestionsUploader(database, questions, api.getQuestions(), DEVICE).syncQuestions(EVENT).blockingAwait();

        // The uploaded question is expected to be the first one the server lists for the event.
        assertEquals("Will the slides be shared?", serverQuestions().get(0).getText());
        assertEquals(0, questions.watchQuestions(EVENT).blockingGet().size());

        askOnAnotherDevice("And the video?");
        // Unlike the uploader, the downloader also takes the state store.
        new QuestionsDownloader(database, questions, api.getQuestions(), state, DEVICE).downloadQuestions(EVENT).blockingAwait();

        final List<com.allenex.eventicious.db.entities.Question> stored = questions.findQuestionsInEvent(EVENT, SESSION).blockingFirst();
        // Two rows: the question this device uploaded and the one asked on "device-2", both in
        // SESSION.
        assertEquals(2, stored.size());
    }

    @Test
    public void pendingLikesGoUpAndOtherLikesComeDown() {
        askOnAnotherDevice("And the video?");
        // The server id of this question is what the like below points to.
        final Question question = serverQuestions().get(0);

        final AnswerEntity like = new AnswerEntity();
        like.setEventId(EVENT);
        like.setSessionId(SESSION);
        like.setDeviceId(DEVICE);
        like.setQuestionId(question.getId());
        // The like names the question's author device, while the like's own device is DEVICE.
        like.setAuthorDeviceId("device-2");
        questions.watchAnswer(like).blockingGet();

        // Uploads the pending like; the checks after it read the like back from the server,
        // carrying this device's id.
        new QuestionLikesSync2(database, questions, api.getQuestions(), DEVICE).syncLikes(EVENT).blockingAwait();

        final QuestionLike uploaded = api.getQuestions().getQuestionLikes(EVENT, 0).blockingGet().get(0);
        assertEquals(question.getId(), uploaded.getQuestionId());
        assertEquals(DEVICE, uploaded.getDeviceId());
        assertEquals(0, questions.watchAnswersByEvent(EVENT).blockingGet().size());

        // A like by "device-2" made only on the server; the question id is sent as a string.
        api.getQuestions().postQuestionLikes(new QuestionLikesRequest(Collections.singletonList(
                new QuestionLikeRequestCreate(EVENT, SESSION, String.valueOf(question.getId()), "device-2")),
                Collections.emptyList())).blockingGet();
        // Downloads through a different class than the upload above, one that takes the state
        // store instead of the device id.
        new QuestionLikesSync(database, questions, api.getQuestions(), state).syncLikes(EVENT).blockingAwait();

        for (final QuestionLike serverLike : api.getQuestions().getQuestionLikes(EVENT, 0).blockingGet()) {
            // Each server like, the uploaded one included, must have a local answer whose key is
            // its server id as a string.
            assertNotNull(questions.findAnswerByKey(String.valueOf(serverLike.getId())).blockingGet());
        }
        // Downloaded likes do not land among the pending answers.
        assertEquals(0, questions.watchAnswersByEvent(EVENT).blockingGet().size());
    }
}
