/*
 * Declares uploading a local file to a path, answering with a string.
 */
package com.allenex.eventicious.api

import io.reactivex.Single
import java.io.File

interface FileUploadService {
    fun uploadFile(path: String, file: File): Single<String>
}
