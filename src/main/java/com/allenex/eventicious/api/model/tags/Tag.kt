/*
 * Gson data model for a tag, with every field nullable and the color converted to and from JSON by
 * ColorAdapter.
 */
package com.allenex.eventicious.api.model.tags

import com.google.gson.annotations.JsonAdapter
import com.allenex.eventicious.Color
import com.allenex.eventicious.api.json.ColorAdapter

data class Tag(
        val id: Long? = null,
        val name: String? = null,
        @JsonAdapter(value = ColorAdapter::class)
        val color: Color? = null,
        val visibilityFlag: Int? = null
)
