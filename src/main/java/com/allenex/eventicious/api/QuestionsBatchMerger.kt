/*
 * Reduce step for paged question loads that appends each batch to the accumulator in place and
 * returns that same list, so page order is kept.
 */
package com.allenex.eventicious.api

import com.allenex.eventicious.api.model.Question
import io.reactivex.functions.BiFunction

internal object QuestionsBatchMerger: BiFunction<MutableList<Question>, List<Question>, MutableList<Question>> {
    override fun apply(questions: MutableList<Question>, batch: List<Question>): MutableList<Question> {
        return questions.apply { addAll(batch) }
    }
}
