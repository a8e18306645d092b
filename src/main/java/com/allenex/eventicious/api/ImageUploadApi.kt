/*
 * Uploads one file as a multipart POST to a caller-given absolute URL and returns the raw response
 * body as a string, running the request on subscription.
 */
package com.allenex.eventicious.api

import com.allenex.eventicious.network.MultipartBuilder
import com.allenex.eventicious.network.Request
import io.reactivex.Single
import java.io.File
import java.util.concurrent.Callable

class ImageUploadApi(private val api: ApiClient2) : FileUploadService {
    override fun uploadFile(url: String, file: File): Single<String> {
        return Single.fromCallable(Callable {
            val uploadRequest = Request()
            uploadRequest.setMethod(Request.Method.POST)
            uploadRequest.setUrl(url)

            // The part is always named "image" with file name "image.png", whatever the file is
            // called.
            val body = MultipartBuilder().addFormDataPart("image", "image.png", file.toImagePart()).build()
            uploadRequest.setBody(body)

            val response = api.sendRequest(uploadRequest)
            response.stringBody()
        })
    }
}
