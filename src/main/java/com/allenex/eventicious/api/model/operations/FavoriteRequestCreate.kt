/*
 * Creation payload for one favorite, with event, entity, type and application ids.
 */
package com.allenex.eventicious.api.model.operations

@Suppress("Unused")
class FavoriteRequestCreate(private val eventId: Long, private val entityId: Long, private val type: FavoriteType, private val applicationId: String)
