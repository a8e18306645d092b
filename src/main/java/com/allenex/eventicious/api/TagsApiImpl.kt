/*
 * Asks the client's fetchMapped for Tags.json under a content path, then turns the tags array of
 * the returned object into Tag objects.
 */
package com.allenex.eventicious.api

import com.allenex.eventicious.api.model.tags.Tag
import io.reactivex.Single

class TagsApiImpl(private val api: ApiClient2) : TagService {

    override fun getTags(contentPath: String): Single<List<Tag>> =
        api.fetchMapped(contentPath, "Tags.json") {
            it.asJsonObject["tags"].asJsonArray.parseList(Tag::class)
        }

}
