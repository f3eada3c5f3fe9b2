package com.pridavo.oneplay.testing

import com.google.gson.JsonParser
import okhttp3.OkHttpClient
import okhttp3.Request

/** How often the provider stand-in has served the playlist of the stream titled [name] (its most-watched count). */
fun standInPlaylistViews(token: String, name: String): Int {
    val url = "https://server.example:8443/play/b2c/v1/statistics/streams/most_watched?token=$token&per_page=100"
    val body = OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { it.body!!.string() }
    return JsonParser.parseString(body).asJsonObject.getAsJsonArray("data").map { it.asJsonObject }
        .firstOrNull { it["name"].asString == name }?.get("views")?.asInt ?: 0
}
