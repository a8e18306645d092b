/*
 * Reads the server's total row count from a like query, which QuestionApiImpl requests inline to
 * decide how many pages to fetch.
 */
package com.allenex.eventicious.api

import com.allenex.eventicious.api.model.QuestionLike
import com.microsoft.windowsazure.mobileservices.MobileServiceList
import io.reactivex.functions.Function

internal object LikesCountMapper: Function<MobileServiceList<QuestionLike>, Int> {
    override fun apply(list: MobileServiceList<QuestionLike>): Int {
        return list.totalCount
    }
}
