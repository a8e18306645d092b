/*
 * Reads questions and question likes for an event from Azure mobile service tables and posts new
 * ones as JSON over HTTP. Each read first runs a one-row query with an inline count, then derives
 * how many pages to fetch. It loads those pages one after another with skip and top and folds them
 * into a single list. The count and page queries are built by the same helper, so both share the
 * same filter. Posts build their URL from jsonApi settings and run only when the returned Single
 * is subscribed.
 */
package com.allenex.eventicious.api

import com.allenex.eventicious.api.model.Question
import com.allenex.eventicious.api.model.QuestionLike
import com.allenex.eventicious.api.model.operations.QuestionLikesRequest
import com.allenex.eventicious.api.model.operations.QuestionLikesResponse
import com.allenex.eventicious.api.model.operations.QuestionsRequest
import com.allenex.eventicious.api.model.operations.QuestionsResponse
import com.allenex.eventicious.network.Request
import com.allenex.eventicious.utils.uri.QueryBuilder
import com.microsoft.windowsazure.mobileservices.table.MobileServiceSystemProperty
import com.microsoft.windowsazure.mobileservices.table.MobileServiceTable
import com.microsoft.windowsazure.mobileservices.table.query.ExecutableQuery
import io.reactivex.Observable
import io.reactivex.Single
import java.util.Date
import java.util.EnumSet

class QuestionApiImpl(private val jsonApi: ApiClient2, private val azureApi: AzureTableProvider) : QuestionService {

    /**
     * Read once at construction, so later changes to batchSize in settings do not affect this
     * instance.
     */
    private val pageSize = azureApi.settings.batchSize

    /**
     * A table is fetched from the provider on every access, and each query helper sets system
     * properties on it before filtering.
     */
    private val questionTable: MobileServiceTable<Question>
        get() = azureApi.getTable<Question>(azureApi.settings.questionsTable, Question::class.java)

    private val questionLikeTable: MobileServiceTable<QuestionLike>
        get() = azureApi.getTable<QuestionLike>(azureApi.settings.questionLikesTable, QuestionLike::class.java)

    /**
     * With 250 matching rows and a page size of 100, range yields pages 0, 1 and 2, fetched at
     * offsets 0, 100 and 200. A count of 0 gives no pages and an empty list. concatMapSingle keeps
     * pages in order, one request at a time.
     */
    override fun getQuestions(eventId: Long, since: Long): Single<List<Question>> {
        // Loads every page of the query and merges them into one list.
        return questionsCount(eventId, since).flatMap { count ->
            Observable.range(0, if (count > 0) count / pageSize + 1 else 0)
                    .concatMapSingle { page ->
                        questionsPage(eventId, since, page * pageSize, pageSize)
                    }
                    .reduce(ArrayList<Question>(), QuestionsBatchMerger)
        }
    }

    /**
     * Sends the request object as the POST body and parses the reply into QuestionsResponse when
     * the Single is subscribed.
     */
    override fun postQuestions(request: QuestionsRequest): Single<QuestionsResponse> {
        return Single.fromCallable {
            val httpRequest = Request()
            httpRequest.method = Request.Method.POST
            httpRequest.path = QueryBuilder()
                    .scheme(jsonApi.settings.scheme)
                    .host(jsonApi.settings.baseHost)
                    .path("api/mobile/v2/questions")
                    .toString()

            jsonApi.sendWithBodyForType<QuestionsResponse>(httpRequest, QuestionsResponse::class, request)
        }
    }

    /**
     * Follows the same count-then-page scheme as getQuestions, applied to the likes table.
     */
    override fun getQuestionLikes(eventId: Long, since: Long): Single<List<QuestionLike>> {
        // Loads every page of the query and merges them into one list.
        return likesCount(eventId, since).flatMap { count ->
            Observable.range(0, if (count > 0) count / pageSize + 1 else 0)
                    .concatMapSingle { page ->
                        likesPage(eventId, since, page * pageSize, pageSize)
                    }
                    .reduce(ArrayList<QuestionLike>(), LikesBatchMerger)
        }
    }

    /**
     * Sends the request object as the POST body and parses the reply into QuestionLikesResponse.
     */
    override fun postQuestionLikes(request: QuestionLikesRequest): Single<QuestionLikesResponse> {
        return Single.fromCallable {
            val httpRequest = Request()
            httpRequest.method = Request.Method.POST
            httpRequest.path = QueryBuilder()
                    .scheme(jsonApi.settings.scheme)
                    .host(jsonApi.settings.baseHost)
                    .path("api/mobile/questionLikes")
                    .toString()

            jsonApi.sendWithBodyForType<QuestionLikesResponse>(httpRequest, QuestionLikesResponse::class, request)
        }
    }

    /**
     * Asks for one row only; the useful result is the inline total, which QuestionsCountMapper
     * extracts.
     */
    private fun questionsCount(eventId: Long, since: Long): Single<Int> {
        return getQuestionsQuery(eventId, since)
                .top(1)
                .includeInlineCount()
                .execute()
                .map(QuestionsCountMapper)
    }

    /**
     * Offset and size come from getQuestions; rows that change between pages can shift the skipped
     * window.
     */
    private fun questionsPage(eventId: Long, since: Long, offset: Int, pageSize: Int): Single<out List<Question>> {
        return getQuestionsQuery(eventId, since)
                .skip(offset)
                .top(pageSize)
                .execute()
    }

    /**
     * Filters by event and by rows updated after since, taken as epoch milliseconds; a since of 0
     * matches every row.
     */
    private fun getQuestionsQuery(eventId: Long, since: Long): ExecutableQuery<Question> {
        return questionTable.apply {
            setSystemProperties(EnumSet.allOf(MobileServiceSystemProperty::class.java))
        }.where()
                .field("eventId").eq(eventId).and()
                .field("__updatedAt").gt(Date(since))
                .also {
                    // Only incremental loads also return rows marked deleted, so a full load from
                    // 0 leaves them out.
                    if (since != 0L) {
                        it.includeDeleted()
                    }
                }
    }

    /**
     * The one-row count query for likes, whose inline total LikesCountMapper extracts.
     */
    private fun likesCount(eventId: Long, since: Long): Single<Int> {
        return getLikesQuery(eventId, since)
                .top(1)
                .includeInlineCount()
                .execute()
                .map(LikesCountMapper)
    }

    /**
     * Offset and size come from getQuestionLikes.
     */
    private fun likesPage(eventId: Long, since: Long, offset: Int, pageSize: Int): Single<out List<QuestionLike>> {
        return getLikesQuery(eventId, since)
                .skip(offset)
                .top(pageSize)
                .execute()
    }

    /**
     * Uses the same event and updatedAt filter as getQuestionsQuery, so counts and pages match.
     */
    private fun getLikesQuery(eventId: Long, since: Long): ExecutableQuery<QuestionLike> {
        return questionLikeTable.apply {
            setSystemProperties(EnumSet.allOf(MobileServiceSystemProperty::class.java))
        }.where()
                .field("eventId").eq(eventId).and()
                .field("__updatedAt").gt(Date(since))
                .also {
                    // Deleted likes are returned only when since is nonzero.
                    if (since != 0L) {
                        it.includeDeleted()
                    }
                }
    }
}
