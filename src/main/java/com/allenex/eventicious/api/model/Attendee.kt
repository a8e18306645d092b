/*
 * Gson model for one attendee record. Every field is nullable with a null default, so a missing
 * JSON key leaves the property null instead of failing. SerializedName maps the lowercase server
 * keys onto property names, updatedAt goes through DateTypeAdapter, and the three is-methods turn
 * absent flags into false.
 */
package com.allenex.eventicious.api.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.allenex.eventicious.api.json.DateTypeAdapter
import java.util.Date

/**
 * The JSON id lands in the string uuid, while speakerid becomes attendeeId and conferenceid
 * becomes eventId. The Expose on __deleted takes effect only in a Gson built to respect Expose.
 */
data class Attendee(@SerializedName("id") val uuid                      :String? = null,
                    @SerializedName("firstname") val firstName          :String? = null,
                    @SerializedName("lastname") val lastName            :String? = null,
                    val company                                         :String? = null,
                    val description                                     :String? = null,
                    val position                                        :String? = null,
                    val phone                                           :String? = null,
                    val email                                           :String? = null,
                    val city                                            :String? = null,
                    val skills                                          :String? = null,
                    val interests                                       :String? = null,
                    val locale                                          :String? = null,
                    val role                                            :String? = null,
                    @SerializedName("thumbnailurl") val thumbnail       :String? = null,
                    @SerializedName("imageurl") val image               :String? = null,
                    @SerializedName("originalimageurl") val originalImage :String? = null,
                    @SerializedName("facebookaccount") val facebookAccount :String? = null,
                    @SerializedName("twitteraccount") val twitterAccount  :String? = null,
                    @SerializedName("vkaccount") val vkAccount            :String? = null,
                    @SerializedName("linkedinaccount") val linkedinAccount :String? = null,
                    @SerializedName("updatedat")
                    @JsonAdapter(DateTypeAdapter::class) val updatedAt :Date? = null,
                    @SerializedName("speakerid") val attendeeId         :Long? = null,
                    @SerializedName("conferenceid") val eventId         :Long? = null,
                    val authorized                                      :Boolean? = null,
                    @SerializedName("refused") val refused              :Boolean? = null,
                    @Expose(serialize = false) @SerializedName("__deleted") val deleted :Boolean? = null) {
    // A missing or null authorized value counts as not authorized.
    fun isAuthorized() = authorized ?: false

    // Null refused reads as false.
    fun isRefused() = refused ?: false

    // Null deleted reads as false, so records without __deleted count as live.
    fun isDeleted() = deleted ?: false
}
