package com.pridavo.oneplay.data.repository

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

/**
 * Flattens a genre sent as a string, an array or other JSON into one string; JSON null and empty
 * arrays give null.
 */
class GenreDeserializer : JsonDeserializer<String> {
    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): String? {
        if (json == null || json.isJsonNull) {
            return null
        }

        // Case 1: It's a simple string (e.g., "Animation")
        if (json.isJsonPrimitive && json.asJsonPrimitive.isString) {
            return json.asString
        }

        // Case 2: It's an array (e.g., ["Anime", "Action"])
        if (json.isJsonArray) {
            val jsonArray = json.asJsonArray
            if (jsonArray.size() > 0) {
                // Join all items in the array with a comma and a space; non-string items lose their quotes
                return jsonArray.joinToString(", ") {
                    if (it.isJsonPrimitive && it.asJsonPrimitive.isString) {
                        it.asString
                    } else {
                        // Non-string items lose their quotes, so [1, "Action"] becomes "1,
                        // Action".
                        it.toString().replace("\"", "")
                    }
                }
            }
            return null // Return null for an empty array
        }

        // Fallback for unexpected types
        return json.toString().replace("\"", "")
    }
}
