/*
 * Reads the server's inline total row count from a question query, which getQuestions uses to work
 * out how many pages to fetch.
 */
package com.allenex.eventicious.api

import com.allenex.eventicious.api.model.Question
import com.microsoft.windowsazure.mobileservices.MobileServiceList
import io.reactivex.functions.Function

internal object QuestionsCountMapper: Function<MobileServiceList<Question>, Int> {
    override fun apply(list: MobileServiceList<Question>): Int {
        return list.totalCount
    }
}
