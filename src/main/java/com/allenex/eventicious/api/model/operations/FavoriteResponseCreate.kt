/*
 * Server reply for one created favorite, adding update time, entity id and type to the inherited
 * id; every field defaults to null, so a reply may leave any of them unset.
 */
package com.allenex.eventicious.api.model.operations

import com.google.gson.annotations.JsonAdapter
import com.allenex.eventicious.api.json.DateTypeAdapter
import java.util.Date

class FavoriteResponseCreate(id: String? = null,
                             @JsonAdapter(DateTypeAdapter::class)
                             val updatedAt: Date? = null,
                             val entityId: Long? = null,
                             val type: FavoriteType? = null) : OperationResponseCreate(id)
