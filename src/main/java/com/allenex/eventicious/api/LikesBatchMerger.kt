/*
 * Reduce step for paged like loads that appends each batch to the accumulator in place and returns
 * that same list, keeping page order.
 */
package com.allenex.eventicious.api

import com.allenex.eventicious.api.model.QuestionLike
import io.reactivex.functions.BiFunction

internal object LikesBatchMerger: BiFunction<MutableList<QuestionLike>, List<QuestionLike>, MutableList<QuestionLike>> {
    override fun apply(likes: MutableList<QuestionLike>, batch: List<QuestionLike>): MutableList<QuestionLike> {
        return likes.apply { addAll(batch) }
    }
}
