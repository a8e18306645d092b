package com.allenex.eventicious.converters

import com.allenex.eventicious.api.model.Question
import com.allenex.eventicious.api.model.QuestionLike
import com.allenex.eventicious.db.entities.MutableQuestionEntity
import com.allenex.eventicious.db.entities.MutableQuestionLikeEntity
import com.allenex.eventicious.db.entities.QuestionEntity
import com.allenex.eventicious.db.entities.QuestionLikeEntity

/**
 * Only a MutableQuestionEntity is filled in place; any other entity is returned unchanged. Missing
 * ids become 0. The entity is marked dirty and synced. It is own only when its device id equals
 * deviceId.
 */
fun QuestionEntity.applyQuestion(question: Question, deviceId: String): QuestionEntity =
    (this as? MutableQuestionEntity)?.apply {
        text = question.text
        id = question.id ?: 0
        authorId = question.authorId ?: 0
        questionDeviceId = question.deviceId
        authorName = question.authorName
        createdAt = question.createdAt
        updatedAt = question.updatedAt
        isDirty = true
        isOwn = deviceId == question.deviceId
        isSynced = true
        sessionId = question.sessionId
    } ?: this

/**
 * Same in-place rule as applyQuestion. A missing id or userId becomes 0.
 */
fun QuestionLikeEntity.applyQuestionLike(like: QuestionLike): QuestionLikeEntity =
    (this as? MutableQuestionLikeEntity)?.apply {
        questionId = like.questionId
        id = like.id ?: 0
        userId = like.userId ?: 0
        questionLikeDeviceId = like.deviceId
        createdAt = like.createdAt
        isLiked_ = like.isLiked
    } ?: this
