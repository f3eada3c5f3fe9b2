/*
 * Turns an episodes JSON value into a map from season key to episode list, accepting either an
 * object keyed by season or an array of arrays. Each episode is deserialized through the Gson
 * context, and any other shape yields an empty map.
 */
package com.pridavo.oneplay.data.repository

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class EpisodesDeserializer : JsonDeserializer<Map<String, List<B2CEpisode>>> {
    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): Map<String, List<B2CEpisode>> {
        // Returns an empty map rather than null, matching the non-null return type.
        if (json == null || json.isJsonNull) return emptyMap()

        return when {
            // CASO 1: Es un Objeto {"1": [...], "2": [...]}
            json.isJsonObject -> {
                val map = mutableMapOf<String, List<B2CEpisode>>()
                for ((key, value) in json.asJsonObject.entrySet()) {
                    // Entries whose value is not an array are dropped, so {"1": [...], "2": null}
                    // yields only key "1".
                    if (value.isJsonArray) {
                        val episodes = value.asJsonArray.map { el ->
                            context!!.deserialize<B2CEpisode>(el, B2CEpisode::class.java)
                        }
                        map[key] = episodes
                    }
                }
                map
            }

            // CASO 2: Es un Array [[...], [...]] (temporadas como lista indexada)
            json.isJsonArray -> {
                val map = mutableMapOf<String, List<B2CEpisode>>()
                for ((i, element) in json.asJsonArray.withIndex()) {
                    if (element.isJsonArray) {
                        val episodes = element.asJsonArray.map { el ->
                            context!!.deserialize<B2CEpisode>(el, B2CEpisode::class.java)
                        }
                        // Deducimos la temporada del primer episodio; si no hay, usamos la posición
                        val seasonKey = episodes.firstOrNull()?.season?.toString() ?: (i + 1).toString()
                        // The key is the first episode's season, or else the 1-based position, so
                        // an empty array at index 2 gets "3". A repeated season key overwrites the
                        // earlier list.
                        map[seasonKey] = episodes
                    }
                }
                map
            }

            else -> emptyMap()
        }
    }
}
