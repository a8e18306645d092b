/*
 * Generic batch body, sent as JSON with create and delete arrays.
 */
package com.allenex.eventicious.api.model.operations

import com.google.gson.annotations.SerializedName

@Suppress("Unused")
open class OperationsRequest<OperationRequestCreate, OperationRequestDelete>(
        @SerializedName("create") val creates: List<OperationRequestCreate>,
        @SerializedName("delete") val deletes: List<OperationRequestDelete>
)
