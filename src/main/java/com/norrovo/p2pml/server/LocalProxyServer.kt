package com.norrovo.p2pml.server

import android.util.Log
import com.norrovo.p2pml.native_.parser.HlsManifestParser
import com.norrovo.p2pml.utils.Utils
import java.io.IOException
import java.io.OutputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.URLDecoder
import java.net.URLEncoder
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import okhttp3.Request

/**
 * The player's side of the engine: a small HTTP/1.1 server on 127.0.0.1. Playlists are fetched
 * through [manifests] and served rewritten, so every variant playlist comes back to /manifest and
 * every media segment to /segment, where [loadSegment] answers it (cache, peers, then HTTP).
 * One request per connection; byte-range requests get 206 with the requested slice.
 */
internal class LocalProxyServer(
    private val port: Int,
    private val manifests: ManifestFetcher,
    private val loadSegment: suspend (String) -> ByteArray,
) {
    private val tag = "LocalProxyServer"
    private val socket = ServerSocket(port, 50, InetAddress.getLoopbackAddress())
    private val parser = HlsManifestParser()

    /**
     * Accepts until [close]; each connection is served in its own coroutine of [scope]. Returns
     * normally after close and throws if the socket fails otherwise.
     */
    suspend fun serve(scope: CoroutineScope) {
        while (true) {
            val client = try {
                socket.accept()
            } catch (e: IOException) {
                if (socket.isClosed) return
                throw e
            }
            scope.launch { client.use { handle(it) } }
        }
    }

    fun close() = socket.close()

    private suspend fun handle(client: Socket) {
        client.soTimeout = 15_000
        val input = client.getInputStream().bufferedReader(Charsets.ISO_8859_1)
        val (method, target) = input.readLine()?.split(' ')?.takeIf { it.size >= 2 } ?: return
        val headers = generateSequence { input.readLine()?.takeIf { it.isNotEmpty() } }
            .mapNotNull { line -> line.split(':', limit = 2).takeIf { it.size == 2 } }
            .associate { (name, value) -> name.trim().lowercase() to value.trim() }
        val out = client.getOutputStream()
        if (method != "GET" && method != "HEAD") return respond(out, 405, withBody = false)
        val path = target.substringBefore('?')
        val url = URLDecoder.decode(target.substringAfter("?url=", ""), "UTF-8")
        if (url.isEmpty()) return respond(out, 404, withBody = false)
        try {
            when (path) {
                "/manifest" -> {
                    val result = manifests.fetch(Request.Builder().url(url).build())
                    val body = rewrite(result.manifestContent, result.responseUrl).toByteArray()
                    respond(out, 200, body, "application/vnd.apple.mpegurl", withBody = method == "GET")
                }
                "/segment" -> {
                    val data = loadSegment(url)
                    val range = headers["range"]?.let { RANGE.matchEntire(it) }
                    if (range == null) return respond(out, 200, data, "application/octet-stream", withBody = method == "GET")
                    val start = range.groupValues[1].toLong()
                    val end = range.groupValues[2].toLongOrNull()?.coerceAtMost(data.size - 1L) ?: (data.size - 1L)
                    if (start > end) return respond(out, 416, extra = "Content-Range: bytes */${data.size}\r\n", withBody = false)
                    respond(
                        out, 206, data.copyOfRange(start.toInt(), end.toInt() + 1), "application/octet-stream",
                        "Content-Range: bytes $start-$end/${data.size}\r\n", method == "GET",
                    )
                }
                else -> respond(out, 404, withBody = false)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: ManifestHttpException) {
            respond(out, e.status, withBody = false)
        } catch (e: Exception) {
            Log.w(tag, "$path failed: ${e.message}")
            respond(out, 502, withBody = false)
        }
    }

    /**
     * URI lines of a master playlist go to /manifest, those of a media playlist to /segment. URI
     * attributes of renditions go to /manifest too; other attributes (keys, init sections) are
     * only made absolute, since the local URL is the player's base for relative ones.
     */
    private fun rewrite(content: String, baseUrl: String): String {
        val isMaster = content.contains("#EXT-X-STREAM-INF")
        val uris = parser.parseManifest(content, baseUrl).iterator()
        return content.lines().joinToString("\n") { line ->
            val trimmed = line.trim()
            when {
                trimmed.startsWith("#") -> URI_ATTRIBUTE.replace(line) { match ->
                    val absolute = Utils.getAbsoluteUrl(baseUrl, match.groupValues[1])
                    val playlist = trimmed.startsWith("#EXT-X-MEDIA:") || trimmed.startsWith("#EXT-X-I-FRAME-STREAM-INF:")
                    "URI=\"${if (playlist) localUrl(port, "manifest", absolute) else absolute}\""
                }
                trimmed.isEmpty() -> line
                else -> localUrl(port, if (isMaster) "manifest" else "segment", uris.next().url)
            }
        }
    }

    private fun respond(
        out: OutputStream,
        status: Int,
        body: ByteArray = ByteArray(0),
        type: String = "text/plain",
        extra: String = "",
        withBody: Boolean = true,
    ) {
        val head = "HTTP/1.1 $status ${if (status < 300) "OK" else "Error"}\r\n" +
            "Content-Type: $type\r\nContent-Length: ${body.size}\r\nAccept-Ranges: bytes\r\n" +
            "Cache-Control: no-cache\r\nConnection: close\r\n$extra\r\n"
        out.write(head.toByteArray(Charsets.ISO_8859_1))
        if (withBody) out.write(body)
        out.flush()
    }

    companion object {
        private val RANGE = Regex("""bytes=(\d+)-(\d*)""")
        private val URI_ATTRIBUTE = Regex("""URI="([^"]*)"""")

        fun localUrl(port: Int, route: String, url: String): String =
            "http://127.0.0.1:$port/$route?url=${URLEncoder.encode(url, "UTF-8")}"
    }
}
