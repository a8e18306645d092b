/*
 * Turns Gson JSON trees received over the websocket into the app's data objects, with two helpers
 * that go the other way. Object parsers return null when the input is missing or has the wrong
 * JSON shape. Enum parsers never return null; they fall back to a default constant instead.
 * Parsers build on each other: room and rooms updates call parseRoom, and messages call parseUser
 * and parseMessageType. Every date goes through the private parseJsonDate, which reads the same
 * {"$date": millis} shape that toJsonDate writes.
 */
package garnevan.api.websocket

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.util.Date
import garnevan.api.websocket.request.SetRoomStatusRequest
import garnevan.data.LoginResult
import garnevan.data.Message
import garnevan.data.MessageHistory
import garnevan.data.Room
import garnevan.data.RoomDeleted
import garnevan.data.RoomInvitation
import garnevan.data.RoomMember
import garnevan.data.RoomUpdate
import garnevan.data.RoomsUpdate
import garnevan.data.ServerError

/**
 * Only the outer shape is checked here. All four fields must be present as primitives, because
 * asString on a missing key (a null element) throws instead of yielding null.
 */
internal fun ServerError.ServerErrorParser.parseServerError(input: JsonElement?): ServerError? =
        input?.takeIf { it.isJsonObject }?.asJsonObject?.let { json ->
            ServerError(
                    reason = json["reason"].asString,
                    errorType = json["errorType"].asString,
                    error = json["error"].asString,
                    message = json["message"].asString
            )
        }

/**
 * The server's "id" becomes userId and "token" becomes authToken. Both keys are required in the
 * same way as the error fields.
 */
internal fun LoginResult.LoginResultParser.parseLoginResult(input: JsonElement?): LoginResult? =
        input
                ?.takeIf { it.isJsonObject }
                ?.asJsonObject
                ?.run {
                    LoginResult(
                            userId = get("id").asString,
                            authToken = get("token").asString
                    )
                }

/**
 * rid, name, open, alert and unread are required. The type, status and three dates tolerate
 * absence: type becomes UNKNOWN, status becomes ACCEPTED, and each missing date becomes null.
 */
internal fun Room.RoomParser.parseRoom(input: JsonElement?): Room? =
        input
                ?.takeIf { it.isJsonObject }
                ?.asJsonObject
                ?.run {
                    Room(
                            id = get("rid").asString,
                            type = Room.Type.parseRoomType(get("t")),
                            name = get("name").asString,
                            open = get("open").asBoolean,
                            alert = get("alert").asBoolean,
                            unread = get("unread").asInt,
                            timestamp = parseJsonDate(get("ts")),
                            updatedAt = parseJsonDate(get("_updatedAt")),
                            lastSeen = parseJsonDate(get("ls")),
                            status = Room.Status.parseRoomStatus(get("status"))
                    )
                }

/**
 * deletedAt is null when _deletedAt is missing or not in the {"$date": millis} form.
 */
internal fun RoomDeleted.RoomDeletedParser.parseRoomDeleted(input: JsonElement?): RoomDeleted? =
        input
                ?.takeIf { it.isJsonObject }
                ?.asJsonObject
                ?.run {
                    RoomDeleted(
                            id = get("rid").asString,
                            deletedAt = parseJsonDate(get("_deletedAt"))
                    )
                }

/**
 * Missing input, JSON null, objects and unlisted codes all map to UNKNOWN. A numeric primitive is
 * compared by its string form, so 5 reads as "5" and maps to UNKNOWN.
 */
internal fun Room.Type.RoomTypeParser.parseRoomType(input: JsonElement?): Room.Type =
        when (input?.takeIf { it.isJsonPrimitive }?.asString) {
            "c" -> Room.Type.PUBLIC
            "p" -> Room.Type.PRIVATE
            "d" -> Room.Type.DIRECT
            "l" -> Room.Type.LIVE
            else -> Room.Type.UNKNOWN
        }

/**
 * Unlike the other enum parsers, any unrecognised or absent status defaults to ACCEPTED rather
 * than an unknown value. A room without a status field is therefore treated as accepted.
 */
internal fun Room.Status.RoomStatusParser.parseRoomStatus(input: JsonElement?): Room.Status =
        when (input?.takeIf { it.isJsonPrimitive }?.asString) {
            "pending" -> Room.Status.PENDING
            "waiting" -> Room.Status.WAITING
            "accepted" -> Room.Status.ACCEPTED
            "blocked" -> Room.Status.BLOCKED
            "declined" -> Room.Status.DECLINED
            else -> Room.Status.ACCEPTED
        }


/**
 * Uses the shared status parser, so an invitation without a status also comes out as ACCEPTED.
 */
internal fun RoomInvitation.RoomStatusChangeParser.parseRoomStatusChange(input: JsonElement?): RoomInvitation? =
        input
                ?.takeIf { it.isJsonObject }
                ?.asJsonObject
                ?.run {
                    RoomInvitation(
                            roomId = get("rid").asString,
                            status = Room.Status.parseRoomStatus(get("status"))
                    )
                }

/**
 * Expects an array such as ["inserted", {room}]. Elements past index 1 are ignored, and arrays
 * with fewer than two elements give null.
 */
internal fun RoomUpdate.RoomUpdateParser.parseRoomUpdate(input: JsonElement?): RoomUpdate? =
        input
                ?.takeIf { it.isJsonArray }
                ?.asJsonArray
                ?.takeIf { it.size() > 1 }
                ?.run {
                    RoomUpdate(
                            type = RoomUpdate.Type.parseRoomUpdateType(get(0)),
                            room = Room.parseRoom(get(1)) ?: return null
                    )
                }

internal fun RoomUpdate.Type.RoomUpdateTypeParser.parseRoomUpdateType(input: JsonElement?): RoomUpdate.Type =
        when (input?.takeIf { it.isJsonPrimitive }?.asString) {
            "updated" -> RoomUpdate.Type.UPDATED
            "inserted" -> RoomUpdate.Type.INSERTED
            "removed" -> RoomUpdate.Type.REMOVED
            else -> RoomUpdate.Type.UNKNOWN
        }

/**
 * The date comes from the caller and is passed through unchanged. A missing or non-array "update"
 * or "remove" becomes an empty list. mapNotNull skips entries that are not objects, but an object
 * missing a required field still throws.
 */
internal fun RoomsUpdate.RoomsUpdateParser.parseRoomsUpdate(date: Date?, input: JsonElement?): RoomsUpdate? =
        input
                ?.takeIf { it.isJsonObject }
                ?.asJsonObject
                ?.run {
                    RoomsUpdate(
                            date = date,
                            update = get("update")
                                    ?.takeIf { it.isJsonArray }
                                    ?.asJsonArray
                                    ?.mapNotNull { Room.parseRoom(it) }
                                    ?: emptyList(),
                            remove = get("remove")
                                    ?.takeIf { it.isJsonArray }
                                    ?.asJsonArray
                                    ?.mapNotNull { RoomDeleted.parseRoomDeleted(it) }
                                    ?: emptyList()
                    )
                }

/**
 * _id, rid and msg are required. The user is null when "u" is absent or not an object.
 */
internal fun Message.MessageParser.parseMessage(input: JsonElement?): Message? =
        input
                ?.takeIf { it.isJsonObject }
                ?.asJsonObject
                ?.run {
                    Message(
                            id = get("_id").asString,
                            type = Message.Type.parseMessageType(get("t")),
                            roomId = get("rid").asString,
                            text = get("msg").asString,
                            user = RoomMember.parseUser(get("u")),
                            timestamp = parseJsonDate(get("ts")),
                            updatedAt = parseJsonDate(get("_updatedAt"))
                    )
                }

/**
 * Two-letter and one-letter codes map to system message kinds. Missing or unlisted codes become
 * UNSPECIFIED, which covers ordinary messages that carry no "t".
 */
internal fun Message.Type.MessageTypeParser.parseMessageType(input: JsonElement?): Message.Type =
        when (input?.takeIf { it.isJsonPrimitive }?.asString) {
            "ru" -> Message.Type.USER_REMOVED
            "au" -> Message.Type.USER_ADDED
            "uj" -> Message.Type.USER_JOINED
            "ul" -> Message.Type.USER_LEFT
            "r" -> Message.Type.ROOM_NAME_CHANGED
            "rm" -> Message.Type.MESSAGE_REMOVED
            "wm" -> Message.Type.WELCOME
            else -> Message.Type.UNSPECIFIED
        }

/**
 * Messages that are not objects are dropped. unreadNotLoaded must be present, since asInt on a
 * missing key throws.
 */
internal fun MessageHistory.MessagesPageParser.parseMessagesPage(input: JsonElement?): MessageHistory? =
        input
                ?.takeIf { it.isJsonObject }
                ?.asJsonObject
                ?.run {
                    MessageHistory(
                            messages =
                                    get("messages")
                                            ?.takeIf { it.isJsonArray }
                                            ?.asJsonArray
                                            ?.mapNotNull { Message.MessageParser.parseMessage(it) }
                                            ?: emptyList(),
                            unread = get("unreadNotLoaded").asInt
                    )
                }

internal fun RoomMember.UserParser.parseUser(input: JsonElement?): RoomMember? =
        input
                ?.takeIf { it.isJsonObject }
                ?.asJsonObject
                ?.run {
                    RoomMember(
                            id = get("_id").asString,
                            username = get("username").asString,
                            name = get("name")?.run { (if (isJsonPrimitive) asString else null) }
                    )
                }

/**
 * The when is exhaustive over the enum, so adding an Action constant fails to compile until it
 * gets a wire name here.
 */
internal fun SetRoomStatusRequest.Action.toWireName() =
        when (this) {
            SetRoomStatusRequest.Action.ACCEPT -> "accept"
            SetRoomStatusRequest.Action.DECLINE -> "decline"
        }

/**
 * A null Date gives null rather than an empty object. For example, Date(1000) becomes {"$date":
 * 1000}, the milliseconds since the epoch.
 */
internal fun Date?.toJsonDate(): JsonElement? =
        this?.run { JsonObject().apply { addProperty("\$date", time) } }
/**
 * Returns null for a non-object, a missing "$date" key or a non-primitive value. A primitive that
 * is not numeric makes asLong throw rather than return null.
 */
private fun parseJsonDate(input: JsonElement?): Date? =
        input
                ?.takeIf { it.isJsonObject }
                ?.asJsonObject
                ?.get("\$date")
                ?.let {
                    if (it.isJsonPrimitive) {
                        Date(it.asLong)
                    } else {
                        null
                    }
                }
