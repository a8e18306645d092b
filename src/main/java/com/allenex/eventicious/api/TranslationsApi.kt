/*
 * Declares translation calls: a Single emitting a string-to-string map for a language, and an
 * Observable of Float progress values.
 */
package com.allenex.eventicious.api

import io.reactivex.Observable
import io.reactivex.Single

interface TranslationsApi {

    fun getTranslations(language: String): Single<Map<String, String>>

    fun getProgress(status: String, platform: String): Observable<Float>

}
