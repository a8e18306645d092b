/*
 * Gson adapter that reads a Color from the string form of a JSON primitive through parseColor, and
 * writes it back as a string primitive built from toString.
 */
package com.allenex.eventicious.api.json

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.allenex.eventicious.Color
import com.allenex.eventicious.parseColor
import java.lang.reflect.Type

class ColorAdapter : JsonDeserializer<Color>, JsonSerializer<Color> {

    /**
     * Objects, arrays and JsonNull yield null instead of an error; any exception from parseColor
     * is not caught here.
     */
    override fun deserialize(json: JsonElement?, type: Type, context: JsonDeserializationContext): Color? = if (json != null && json.isJsonPrimitive)
        parseColor(json.asJsonPrimitive.asString)
    else
        null

    /**
     * A null color gives a null primitive and leaves Gson to write the null.
     */
    override fun serialize(color: Color?, type: Type, context: JsonSerializationContext): JsonPrimitive? =
            color?.let { JsonPrimitive(it.toString()) }
}
