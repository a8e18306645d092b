/*
 * Declares loading the tags of an event given by a String id.
 */
package com.allenex.eventicious.api

import com.allenex.eventicious.api.model.tags.Tag
import io.reactivex.Single

interface TagService {
    fun getTags(eventId: String): Single<List<Tag>>
}
