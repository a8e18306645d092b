/*
 * Runs two scenarios on questionDao. In the first, a question downloaded from another device
 * counts as unread until the session is marked read. Its like waits for upload, and once withdrawn
 * it waits for deletion on the server. In the second, a question asked on this device stays
 * unpublished and queued for upload until its server id and publish date are stored.
 */
package com.allenex.eventicious.db

import com.allenex.eventicious.api.model.Question
import com.allenex.eventicious.converters.applyQuestion
import com.allenex.eventicious.db.entities.AnswerEntity
import com.allenex.eventicious.db.entities.QuestionEntity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Date

/**
 * Questions of a session as the question screens and the question/like syncs read them.
 */
@RunWith(RobolectricTestRunner::class)
class QuestionStoreTest : AppDatabaseTest() {
    /**
     * Both tests use this session id as the session that every question and like belongs to.
     */
    private val sessionId = 10L

    @Test
    fun downloadedQuestionIsListedUnreadUntilReadAndLikesWaitForTheSync() {
        val questions = database.questionDao()
        // applyQuestion fills the entity from the API question, with "this-device" as the current
        // device and "author-device" as the author.
        val downloaded = QuestionEntity().applyQuestion(
            Question(id = 5, eventId = eventId, sessionId = sessionId, text = "Why?", deviceId = "author-device", createdAt = Date(1000)),
            "this-device") as QuestionEntity
        // The event id and the accepted flag are set on the converted entity before it is saved.
        downloaded.eventId = eventId
        downloaded.isAccepted = true
        // This call stores the downloaded entity, which the query below then lists.
        questions.watchQuestion(downloaded).blockingGet()

        assertEquals(listOf("Why?"), questions.findQuestionsInEvent(eventId, sessionId).blockingFirst().map { it.text })
        // The new question counts as one unread question in the session.
        assertEquals(1, questions.countAnswersFor(eventId, sessionId).blockingFirst())
        // Marking the session read brings the unread count to 0.
        questions.deleteAnswersFor(eventId, sessionId).blockingAwait()
        assertEquals(0, questions.countAnswersFor(eventId, sessionId).blockingFirst())

        // Liked on this device without a profile: counted, found by device, waiting for upload.
        questions.saveLike(AnswerEntity().apply {
            this.eventId = this@QuestionStoreTest.eventId
            this.sessionId = this@QuestionStoreTest.sessionId
            questionId = 5
            deviceId = "this-device"
            authorDeviceId = "author-device"
        }).blockingGet()
        // The like counts toward question 5 of the author's device.
        assertEquals(1, questions.countAnswers(eventId, sessionId, 5, "author-device").blockingGet())
        // The like is found by the liking device with a null profile id.
        val like = questions.findAnswer(eventId, sessionId, 5, "author-device", "this-device", null).blockingGet()
        // watchAnswersByEvent lists likes that still wait for upload.
        assertEquals(listOf(like.id), questions.watchAnswersByEvent(eventId).blockingGet().map { it.id })

        // Uploaded, then withdrawn: it now waits for the sync to delete it on the server.
        questions.updateAnswer(like, "remote-9").blockingAwait()
        // Storing the server id "remote-9" takes the like off the upload list.
        assertEquals(emptyList<Long>(), questions.watchAnswersByEvent(eventId).blockingGet().map { it.id })
        questions.clearAnswers(like.id).blockingAwait()
        // Once withdrawn, the like is listed by listAnswers as waiting to be deleted on the
        // server.
        assertEquals(listOf(like.id), questions.listAnswers(eventId).blockingGet().map { it.id })
        // The withdrawn row still exists but no longer counts toward the question.
        assertEquals(0, questions.countAnswers(eventId, sessionId, 5, "author-device").blockingGet())
    }

    @Test
    fun questionAskedHereIsPublishedOnceTheUploadStoresItsServerId() {
        val questions = database.questionDao()
        // saveMessage returns the stored entity, which carries its localId.
        val asked = questions.saveMessage(QuestionEntity().apply {
            eventId = this@QuestionStoreTest.eventId
            sessionId = this@QuestionStoreTest.sessionId
            deviceId = "this-device"
            isAccepted = true
            text = "How?"
            timestamp = Date(1000)
        }).blockingGet()

        val listed = questions.findQuestionsInEvent(eventId, sessionId).blockingFirst().single()
        assertEquals(false, listed.isPublished)
        // The author device is taken from the device id the question was saved with.
        assertEquals("this-device", listed.authorDeviceId)
        // watchQuestions lists questions asked here that still wait for upload.
        assertEquals(listOf(asked.localId), questions.watchQuestions(eventId).blockingGet().map { it.localId })

        // Stores the server id "42" and the publish date 2000.
        questions.updateQuestionDate(listed, "42", Date(2000)).blockingAwait()
        val published = questions.findQuestionsInEvent(eventId, sessionId).blockingFirst().single()
        assertEquals(true, published.isPublished)
        assertEquals(Date(2000), published.publishedDate)
        // Once published, the question is no longer waiting for upload.
        assertEquals(emptyList<Long>(), questions.watchQuestions(eventId).blockingGet().map { it.localId })
    }
}
