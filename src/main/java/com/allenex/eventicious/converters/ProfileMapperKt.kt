/*
 * Maps an API user profile to a stored profile entity for one event, and serializes a stored
 * profile back into a Gson JsonObject. The entity direction throws when the id is missing instead
 * of returning null. The JSON direction writes a fixed subset of fields and adds the token only
 * when it is non-empty.
 */
@file:JvmName("ProfileMapperKt")

package com.allenex.eventicious.converters

import com.google.gson.JsonObject
import com.allenex.eventicious.api.model.user.Profile
import com.allenex.eventicious.db.entities.CategoryRecord
import com.allenex.eventicious.db.entities.ProfileEntity

fun Profile.toProfileEntity(eventId: Long): ProfileEntity {
    val entity = CategoryRecord()
    // A missing id raises IllegalArgumentException. The same id is then copied into attendeeId.
    entity.id = id ?: throw IllegalArgumentException("Profile ID cannot be empty")
    entity.attendeeId = entity.id
    // A missing externalId is stored as 0.
    entity.externalId = externalId ?: 0
    entity.eventId = eventId
    entity.firstName = firstName
    entity.lastName = lastName
    entity.imageUrl = imageUrl
    entity.phone = phone
    entity.showPhone = showPhone
    entity.email = email
    entity.showEmail = showEmail
    entity.city = city
    entity.company = company
    entity.position = position
    entity.interests = interests
    entity.skills = skills
    entity.description = description
    entity.vk = vk
    entity.facebook = facebook
    entity.linkedIn = linkedIn
    entity.personalInfo = personalInfo
    entity.personalInfoRichText = personalInfoRichText
    entity.twitter = twitter
    entity.acl = aclList
    return entity
}

/**
 * eventId, attendeeId, personalInfoRichText and acl are not written. With Gson, a null field is
 * added as a JSON null rather than left out.
 */
fun ProfileEntity.toProfileJson(token: String?) =
    JsonObject().apply {
        addProperty("id", id)
        addProperty("externalId", externalId)
        addProperty("firstName", firstName)
        addProperty("lastName", lastName)
        addProperty("imageUrl", imageUrl)
        addProperty("phone", phone)
        addProperty("showPhone", showPhone)
        addProperty("email", email)
        addProperty("showEmail", showEmail)
        addProperty("city", city)
        addProperty("company", company)
        addProperty("position", position)
        addProperty("interests", interests)
        addProperty("skills", skills)
        addProperty("description", description)
        addProperty("vk", vk)
        addProperty("facebook", facebook)
        addProperty("linkedIn", linkedIn)
        addProperty("personalInfo", personalInfo)
        addProperty("twitter", twitter)

        // A null or empty token leaves the "token" key out of the object entirely.
        if (token?.isNotEmpty() == true) {
            addProperty("token", token)
        }
    }
