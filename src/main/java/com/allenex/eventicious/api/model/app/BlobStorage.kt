/*
 * Holds a blob storage URL, which Gson fills from the JSON key blobStorageUrl.
 */
package com.allenex.eventicious.api.model.app

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class BlobStorage(
    @SerializedName("blobStorageUrl")
    private var url: String?) : Serializable
