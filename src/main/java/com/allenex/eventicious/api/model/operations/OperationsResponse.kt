/*
 * Generic batch reply: Gson fills the nullable private create and delete lists, and the public
 * getters expose them to callers.
 */
package com.allenex.eventicious.api.model.operations

import com.google.gson.annotations.SerializedName

@Suppress("Unused")
open class OperationsResponse<OperationResponseCreate, OperationResponseDelete>(
        @SerializedName("create")
        private val _creates: List<OperationResponseCreate>? = null,
        @SerializedName("delete")
        private val _deletes: List<OperationResponseDelete>? = null
) {
    /**
     * A reply with no create array reads as an empty list, so callers can iterate without null
     * checks.
     */
    val creates: List<OperationResponseCreate> get() = _creates ?: emptyList()
    val deletes: List<OperationResponseDelete> get() = _deletes ?: emptyList()
}
