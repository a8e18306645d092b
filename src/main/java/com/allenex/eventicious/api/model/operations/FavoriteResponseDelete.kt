/*
 * Result of one favorite deletion: the inherited id plus entity id and type.
 */
package com.allenex.eventicious.api.model.operations

class FavoriteResponseDelete(id: String? = null,
                             val entityId: Long? = null,
                             val type: FavoriteType? = null) : OperationRequestDelete(id)
