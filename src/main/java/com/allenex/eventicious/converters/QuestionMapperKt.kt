@file:JvmName("QuestionMapperKt")

package com.allenex.eventicious.converters

import com.allenex.eventicious.api.model.Question
import com.allenex.eventicious.api.model.QuestionLike
import com.allenex.eventicious.db.entities.AnswerEntity
import com.allenex.eventicious.db.entities.QuestionEntity
import com.allenex.eventicious.db.entities.QuestionLikeEntity

/**
 * Only a QuestionEntity is filled in place; any other entity is returned unchanged. Missing
 * ids become 0. The entity is marked dirty and synced. It is own only when its device id equals
 * deviceId.
 */
fun QuestionEntity.applyQuestion(question: Question, deviceId: String): QuestionEntity =
    (this as? QuestionEntity)?.apply {
        text = question.text
        id = question.id ?: 0
        serverId = question.id?.toString()
        isAccepted = true
        eventId = question.eventId ?: 0
        attendeeId = question.authorId ?: 0
        this.deviceId = question.deviceId
        authorName = question.authorName
        timestamp = question.createdAt
        updatedAt = question.updatedAt
        isDirty = true
        isOwn = deviceId == question.deviceId
        isSynced = true
        sessionId = question.sessionId ?: 0
    } ?: this

/**
 * Same in-place rule as applyQuestion. A missing id leaves the like without a server key.
 */
fun QuestionLikeEntity.applyQuestionLike(like: QuestionLike): QuestionLikeEntity =
    (this as? AnswerEntity)?.apply {
        questionId = like.questionId
        key = like.id?.toString()
        userId = like.userId
        deviceId = like.deviceId
        createdAt = like.createdAt
        isLiked = like.isLiked
    } ?: this
