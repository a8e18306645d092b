/*
 * Converts between a JSON array of component objects and a list of EventComponent subclasses,
 * using a string type property to choose the class. Reading walks each array element, looks up its
 * type in componentsMap and lets Gson fill that concrete class. Writing looks up the runtime class
 * in the inverse typesMap and adds the type property back. On both paths, elements that cannot be
 * mapped are dropped one by one instead of failing the whole list.
 */
package com.allenex.eventicious.api.model.event

import com.google.gson.JsonArray
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.allenex.eventicious.logging.Logger
import java.lang.reflect.Type

internal class ComponentsAdapter : JsonDeserializer<List<EventComponent>>, JsonSerializer<List<EventComponent>>
{
    override fun deserialize(json: JsonElement?, typeOfT: Type, context: JsonDeserializationContext): List<EventComponent>?
    {
        return deserializeComponents(json, typeOfT, context)
    }

    private fun deserializeComponents(json: JsonElement?, typeOfT: Type, context: JsonDeserializationContext): List<EventComponent>?
    {
        // Input that is null or not an array yields null, not an empty list.
        val array = json?.takeIf { it.isJsonArray }?.asJsonArray ?: return null
        return array.mapNotNull { e -> deserialize(e, context) }
    }

    private fun deserialize(json: JsonElement?, context: JsonDeserializationContext): EventComponent?
    {
        val obj = json?.takeIf { it.isJsonObject }?.asJsonObject ?: return null

        // The type must be a non-empty string. An element such as {"type":"Calendar"}, or one with
        // no type, yields null, and mapNotNull skips it.
        val type = obj[TYPE]?.takeIf { it.isJsonPrimitive }?.asJsonPrimitive?.asString?.takeIf { s -> s.isNotEmpty() } ?: return null
        val typeObject = componentsMap[type] ?: return null

        try
        {
            // A parse failure is logged and drops only this element, so the rest of the array
            // still loads.
            return context.deserialize<EventComponent>(json, typeObject)
        }
        catch (e: JsonParseException)
        {
            Logger.log(LOGTAG, "Unable to parse Event Component", e)
        }

        return null
    }

    override fun serialize(component: List<EventComponent>?, typeOfSrc: Type, context: JsonSerializationContext): JsonElement?
    {
        return serializeComponents(component, typeOfSrc, context)
    }

    private fun serializeComponents(components: List<EventComponent>?, typeOfSrc: Type, context: JsonSerializationContext): JsonElement?
    {
        // A null list serializes to null. Components that serialize to null are left out of the
        // array.
        return components?.mapNotNull { c -> serialize(c, context) }?.let { objects -> JsonArray().apply { objects.forEach { o -> add(o) } } } ?: return null
    }

    private fun serialize(component: EventComponent, context: JsonSerializationContext): JsonObject?
    {
        // The lookup uses the exact runtime class, so a subclass of a mapped component has no type
        // name and is left out of the output.
        val type = typesMap[component.javaClass] ?: return null
        val jsonObject = context
                .serialize(component)
                .asJsonObject

        // Writes the name back under type. For example, a ChatComponent becomes an object with
        // "type": "Chat", so the result reads back through componentsMap.
        jsonObject.addProperty(TYPE, type)

        return jsonObject
    }

    companion object
    {
        private const val LOGTAG = "EventSettings"

        private const val TYPE = "type"

        private val componentsMap = mapOf(
                "Schedule" to ScheduleComponent::class.java,
                "Speakers" to SpeakersComponent::class.java,
                "Attendees" to AttendeesComponent::class.java,
                "WebView" to WebViewComponent::class.java,
                "Profile" to ProfileComponent::class.java,
                "ReactNative" to ReactNativeComponent::class.java,
                "Chat" to ChatComponent::class.java,
                "OldNetworking" to NetworkingComponent::class.java,
                "Administration" to AdministrationComponent::class.java,
                "Map" to MapComponent::class.java
        )

        // Inverts componentsMap. Each class appears there once, so every class maps back to
        // exactly one name.
        private val typesMap = componentsMap.entries.associate { entry -> entry.value to entry.key }
    }
}
