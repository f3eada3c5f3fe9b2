/*
 * Records a live HLS stream by polling its playlist on an IO coroutine and appending the bytes of
 * each newly listed segment to a single output file. start launches the loop in the caller's
 * scope. Each pass resolves the playlist to a list of absolute segment URLs, following a master
 * playlist to its highest-bandwidth variant. It then downloads the segments whose URLs were not
 * already written and reports the running byte total through onProgress. Failures inside a pass
 * are logged, and the loop tries again after the poll interval, so onError sees only failures
 * outside the loop, such as opening the file. stop clears the flag and cancels the job, and
 * stopAndJoin also waits until the file is closed.
 */
package com.pridavo.oneplay.recording

import android.util.Log
import com.pridavo.oneplay.utils.UserAgentManager
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class HlsRecorder(
    private val recordingId: Long,
    private val streamUrl: String,
    private val channelId: String,
    private val outputFile: File,
    private val onProgress: (Long) -> Unit = {},
    private val onError: (Exception) -> Unit = {},
    private val onComplete: () -> Unit = {}
) {
    private var recordingJob: Job? = null
    private var totalBytesWritten: Long = 0
    // Holds absolute segment URLs already appended; it is never cleared, so a segment that stays
    // in the live window across polls is written once.
    private val downloadedSegments = mutableSetOf<String>()
    private val userAgent: String = UserAgentManager.getOrGenerateUserAgent()

    companion object {
        private const val TAG = "HlsRecorder"
        private const val POLL_INTERVAL_MS = 5000L
        private const val CONNECT_TIMEOUT_MS = 10_000
        private const val READ_TIMEOUT_MS = 15_000
        private const val MAX_REDIRECTS = 10
    }

    // Set by start and cleared by stop; the loop checks it together with isActive, and it also
    // keeps start from launching a second job while one is running.
    private var isRecording = false

    fun start(scope: CoroutineScope) {
        if (isRecording) return
        isRecording = true

        recordingJob = scope.launch(Dispatchers.IO) {
            try {
                outputFile.parentFile?.mkdirs()

                // Append mode extends an existing file instead of truncating it.
                FileOutputStream(outputFile, true).use { fos ->
                    while (isActive && isRecording) {
                        try {
                            val segmentUrls = parseM3u8Playlist(streamUrl)

                            for (segmentUrl in segmentUrls) {
                                if (!isActive || !isRecording) break
                                // Consecutive playlist fetches overlap in the segments they list,
                                // so skipping seen URLs prevents duplicated media.
                                if (segmentUrl in downloadedSegments) continue

                                val data = httpGet(segmentUrl)
                                // A null result leaves the URL unmarked, so the segment is tried
                                // again on the next poll if it is still listed.
                                if (data != null) {
                                    fos.write(data)
                                    fos.flush()
                                    totalBytesWritten += data.size
                                    downloadedSegments.add(segmentUrl)
                                    onProgress(totalBytesWritten)
                                }
                            }
                        } catch (e: CancellationException) {
                            // Rethrown so that the generic catch below does not swallow
                            // cancellation and keep the loop alive.
                            throw e
                        } catch (e: Exception) {
                            Log.e(TAG, "Error in recording loop for $recordingId", e)
                        }

                        // delay is also a cancellation point, which is where a stop during the
                        // wait takes effect.
                        delay(POLL_INTERVAL_MS)
                    }
                }

                // isActive is true here only when the loop ended through the isRecording flag
                // while the job itself was not cancelled.
                if (isActive) {
                    onComplete()
                } else {
                    Log.d(TAG, "Recording $recordingId cancelled")
                }
            } catch (e: CancellationException) {
                Log.d(TAG, "Recording $recordingId coroutine cancelled")
            } catch (e: Exception) {
                Log.e(TAG, "Recording $recordingId failed", e)
                onError(e)
            }
        }
    }

    fun stop() {
        isRecording = false
        // Cancellation is cooperative, so a blocking segment read already in progress runs until
        // it returns before the loop notices.
        recordingJob?.cancel()
    }

    suspend fun stopAndJoin() {
        stop()
        // After join returns, the file stream has been closed by use.
        recordingJob?.join()
    }

    fun getBytesWritten(): Long = totalBytesWritten

    // Sets the headers and timeouts shared by segment and playlist requests; each caller chooses
    // its own redirect handling.
    private fun createConnection(urlString: String): HttpURLConnection {
        val url = URL(urlString)
        val conn = url.openConnection() as HttpURLConnection
        conn.requestMethod = "GET"
        conn.connectTimeout = CONNECT_TIMEOUT_MS
        conn.readTimeout = READ_TIMEOUT_MS
        conn.setRequestProperty("User-Agent", userAgent)
        conn.setRequestProperty("Accept", "*/*")
        conn.setRequestProperty("Accept-Language", "en-US,en;q=0.9")
        conn.setRequestProperty("Connection", "keep-alive")
        return conn
    }

    private fun httpGet(urlString: String): ByteArray? {
        val conn = createConnection(urlString)
        // Segment fetches let the connection follow redirects, since only the bytes are needed;
        // any status other than 200 yields null.
        conn.instanceFollowRedirects = true
        try {
            val code = conn.responseCode
            if (code == HttpURLConnection.HTTP_OK) {
                return conn.inputStream.readBytes()
            }
            Log.e(TAG, "HTTP $code for: $urlString")
            return null
        } catch (e: Exception) {
            Log.e(TAG, "Failed to download: $urlString", e)
            return null
        } finally {
            conn.disconnect()
        }
    }

    // Follows redirects by hand so that the final URL is known and relative playlist entries
    // resolve against it. After ten redirect responses the loop ends without requesting the last
    // Location, so a 200 must arrive within the first ten requests.
    private fun httpGetWithFinalUrl(urlString: String): Pair<ByteArray, String>? {
        var currentUrl = urlString
        var redirects = 0

        while (redirects < MAX_REDIRECTS) {
            val conn = createConnection(currentUrl)
            conn.instanceFollowRedirects = false
            try {
                val code = conn.responseCode
                if (code in 300..399) {
                    var location = conn.getHeaderField("Location") ?: run { conn.disconnect(); return null }
                    // A relative Location such as /live/index.m3u8 keeps the current scheme and
                    // host.
                    if (!location.startsWith("http")) {
                        val base = URL(currentUrl)
                        location = URL(base, location).toString()
                    }
                    currentUrl = location
                    redirects++
                    conn.disconnect()
                    continue
                }
                if (code == HttpURLConnection.HTTP_OK) {
                    val data = conn.inputStream.readBytes()
                    conn.disconnect()
                    return data to currentUrl
                }
                Log.e(TAG, "HTTP $code fetching playlist: $currentUrl")
                conn.disconnect()
                return null
            } catch (e: Exception) {
                Log.e(TAG, "Failed to fetch playlist: $currentUrl", e)
                conn.disconnect()
                return null
            }
        }
        Log.e(TAG, "Too many redirects for: $urlString")
        return null
    }

    private fun parseM3u8Playlist(playlistUrl: String): List<String> {
        return resolvePlaylist(playlistUrl, mutableSetOf())
    }

    private fun resolvePlaylist(
        playlistUrl: String,
        visitedPlaylists: MutableSet<String>
    ): List<String> {
        // Throws on revisiting a playlist, which breaks master-to-master cycles, or on a seventh
        // playlist, because the set already holds six; the exception reaches the recording loop,
        // which logs it and retries.
        if (visitedPlaylists.size >= 6 || !visitedPlaylists.add(playlistUrl)) {
            throw IllegalStateException("Invalid nested HLS playlist")
        }

        // A failed fetch yields no segments, so that pass writes nothing.
        val (data, finalUrl) = httpGetWithFinalUrl(playlistUrl) ?: return emptyList()
        val lines = String(data, Charsets.UTF_8)
            .lineSequence()
            .map { it.trim() }
            .filter { it.isNotEmpty() }
            .toList()
        if (lines.firstOrNull() != "#EXTM3U") {
            throw IllegalStateException("Expected an HLS playlist")
        }
        // The base is the URL after redirects, not the requested one.
        val baseUrl = URL(finalUrl)

        // Indices are kept so that the URI line following a chosen tag can be found.
        val variants = lines.withIndex()
            .filter { it.value.startsWith("#EXT-X-STREAM-INF:") }
        // A missing or unparsable BANDWIDTH counts as 0, and maxBy keeps the first of equal
        // maxima.
        if (variants.isNotEmpty()) {
            // Pick the variant with the highest advertised bandwidth
            val variant = variants.maxBy { streamInfo ->
                Regex("(?:^|,)BANDWIDTH=(\\d+)")
                    .find(streamInfo.value.substringAfter(':'))
                    ?.groupValues
                    ?.get(1)
                    ?.toLongOrNull()
                    ?: 0L
            }
            // The variant URI is the first non-tag line after its tag; with the tag at index 3 and
            // the URI at index 4, drop(4) starts at the URI.
            val mediaPlaylist = lines.drop(variant.index + 1)
                .firstOrNull { !it.startsWith("#") }
                ?: throw IllegalStateException("HLS variant has no media playlist")
            // Recursion shares the visited set, so the depth and cycle limits cover the whole
            // chain.
            return resolvePlaylist(URL(baseUrl, mediaPlaylist).toString(), visitedPlaylists)
        }

        // In a media playlist, each non-tag line is a segment URI made absolute, so duplicate
        // checks compare full URLs.
        return lines
            .filterNot { it.startsWith("#") }
            .map { segment -> URL(baseUrl, segment).toString() }
    }

}
