/*
 * Declares reading an event's questions and question likes, passing a since value, and posting new
 * questions and likes. Each post is wrapped in a request object and answered by a typed response.
 */
package com.allenex.eventicious.api

import com.allenex.eventicious.api.model.Question
import com.allenex.eventicious.api.model.QuestionLike
import com.allenex.eventicious.api.model.operations.QuestionLikesRequest
import com.allenex.eventicious.api.model.operations.QuestionLikesResponse
import com.allenex.eventicious.api.model.operations.QuestionsRequest
import com.allenex.eventicious.api.model.operations.QuestionsResponse
import io.reactivex.Single

interface QuestionService {
    /**
     * Here since is a Long, while SurveyService takes a nullable Date.
     */
    fun getQuestions(eventId: Long, since: Long): Single<List<Question>>
    fun getQuestionLikes(eventId: Long, since: Long): Single<List<QuestionLike>>
    fun postQuestions(request: QuestionsRequest): Single<QuestionsResponse>
    fun postQuestionLikes(request: QuestionLikesRequest): Single<QuestionLikesResponse>
}
