package com.pridavo.oneplay.testing

import com.google.gson.JsonParser
import java.security.MessageDigest
import java.util.Base64
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * What the tracker stand-in knows of the swarm of [swarmId] (its stats page): "peers" now in it and "announces"
 * received so far; null when nobody announced in it. The swarm's info hash is the one WebTorrent-style clients of
 * the provider use: Base64 of the MD5 of "v2-<swarm id>-main-0" without its first byte.
 */
fun standInTrackerSwarm(swarmId: String): Map<String, Int>? {
    val md5 = MessageDigest.getInstance("MD5").digest("v2-$swarmId-main-0".toByteArray())
    val infoHash = Base64.getEncoder().encodeToString(md5.copyOfRange(1, md5.size))
    val request = Request.Builder().url("http://127.0.0.1:8090/stats.json").build()
    val body = OkHttpClient().newCall(request).execute().use { it.body!!.string() }
    val swarm = JsonParser.parseString(body).asJsonObject.getAsJsonObject("torrents").getAsJsonObject(infoHash) ?: return null
    return swarm.keySet().associateWith { swarm[it].asInt }
}
