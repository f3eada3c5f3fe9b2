/*
 * Checks the parts P2PMediaLoader relies on, against a signed-in provider and a tracker at port
 * 8090. It covers HlsManifestParser on media, master and byte-range playlists,
 * SegmentCacheManager's key matching and eviction, the loader's local HTTP server and its restart,
 * and TrackerClient's relay of an offer and its answer. setUp builds channel 101's live URL from
 * the provider's auth token. The get and text helpers fetch URLs over one shared OkHttpClient.
 */
package com.pridavo.oneplay.p2p

import com.google.android.exoplayer2.SimpleExoPlayer
import com.norrovo.p2pml.CoreEventMap
import com.norrovo.p2pml.P2PMediaLoader
import com.norrovo.p2pml.native_.cache.SegmentCacheManager
import com.norrovo.p2pml.native_.models.ByteRange
import com.norrovo.p2pml.native_.parser.HlsManifestParser
import com.norrovo.p2pml.native_.tracker.OfferData
import com.norrovo.p2pml.native_.tracker.PeerInfo
import com.norrovo.p2pml.native_.tracker.SdpData
import com.norrovo.p2pml.native_.tracker.TrackerClient
import com.pridavo.oneplay.data.datastore.CustomProviderDataStore
import com.pridavo.oneplay.testing.StandIns
import com.pridavo.oneplay.testing.advanceMainUntil
import com.pridavo.oneplay.testing.signInToStandIn
import java.net.InetAddress
import java.net.ServerSocket
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The parts of the peer-sharing engine a live channel rests on, against the provider and tracker stand-ins. */
@RunWith(RobolectricTestRunner::class)
class P2PEngineTest {
    private val app = RuntimeEnvironment.getApplication()
    private val http = OkHttpClient()
    private lateinit var channel: String

    @Before
    fun setUp() {
        StandIns.start()
        val id = signInToStandIn(app)
        // Every playlist URL below is built from this base, with .m3u8, /master.m3u8 or
        // /ranges.m3u8 after it.
        channel = "https://server.example:8443/play/live/${CustomProviderDataStore(app).getCustomProviderById(id)!!.authToken}/101"
    }

    @Test
    fun theManifestParserReadsTheStandInsMediaMasterAndByteRangePlaylists() {
        val parser = HlsManifestParser()
        val media = parser.parseManifest(text("$channel.m3u8"), "$channel.m3u8")
        val first = media.first().sequenceNumber
        assertEquals(listOf(first, first + 1, first + 2), media.map { it.sequenceNumber })
        // Media segments follow on from the first sequence number and resolve to the channel path
        // plus <sequence>.ts.
        assertEquals(media.map { "$channel/${it.sequenceNumber}.ts" }, media.map { it.url })
        assertTrue(media.all { it.duration == 4f && it.byteRange == null })

        val master = parser.parseManifest(text("$channel/master.m3u8"), "$channel/master.m3u8")
        // The master lists two variants: the plain playlist and the byte-range one.
        assertEquals(listOf("$channel.m3u8", "$channel/ranges.m3u8"), master.map { it.url })

        val ranges = parser.parseManifest(text("$channel/ranges.m3u8"), "$channel/ranges.m3u8")
        assertEquals(6, ranges.size)
        // Each range of 1504 bytes follows the one before it, 0–1503 and then 1504–3007. Both
        // ranges share one URL but have consecutive sequence numbers.
        assertEquals(listOf(ByteRange(0, 1503), ByteRange(1504, 3007)), ranges.take(2).map { it.byteRange })
        assertEquals(ranges[0].url, ranges[1].url)
        assertEquals(ranges[0].sequenceNumber + 1, ranges[1].sequenceNumber)
        assertEquals(2f, ranges[0].duration)
    }

    @Test
    fun theSegmentCacheMatchesSegmentsByTheirLastTwoPathPartsAndEvictsTheLeastRecentlyUsed() = runBlocking {
        // Three segments of 400 KiB make 1200 KiB, more than the 1024 KiB limit, so the third put
        // must evict one.
        val cache = SegmentCacheManager(maxCacheSizeMB = 1)
        val one = ByteArray(400 * 1024) { 1 }
        cache.putSegment("https://a.example/play/live/t1/101/1.ts", one)
        cache.putSegment("https://a.example/play/live/t1/101/2.ts", ByteArray(400 * 1024))
        // Another host, token or query names the same segment, and reading it makes it the most recent.
        assertArrayEquals(one, cache.getSegment("https://b.example/play/live/t2/101/1.ts?lvtoken=x"))

        // 1.ts was read after 2.ts went in, so at this put 2.ts is the least recently used and is
        // the one evicted.
        cache.putSegment("https://a.example/play/live/t1/101/3.ts", ByteArray(400 * 1024))

        assertNull(cache.getSegment("https://a.example/play/live/t1/101/2.ts"))
        assertNotNull(cache.getSegment("https://a.example/play/live/t1/101/1.ts"))
        assertNotNull(cache.getSegment("https://a.example/play/live/t1/101/3.ts"))
        // A playlist URL is not kept: get returns null right after the put.
        cache.putSegment("https://a.example/play/live/t1/101.m3u8", one)
        assertNull(cache.getSegment("https://a.example/play/live/t1/101.m3u8"))
    }

    @Test
    fun theLocalServerAnswersByteRangesOfASegmentItFetchedOnceOverHttp() {
        // Binding port 0 gives a free port, which is closed again so the loader can bind it.
        val port = ServerSocket(0).use { it.localPort }
        // No trackers are announced, so the only download source this test expects is http.
        val config = JSONObject().put("swarmId", "101").put("announceTrackers", JSONArray())
        val loader = P2PMediaLoader({}, {}, config.toString(), port)
        val loaded = CopyOnWriteArrayList<String>()
        // Records the downloadSource of every loaded segment, which is checked at the end.
        loader.addEventListener(CoreEventMap.OnSegmentLoaded) { loaded += it.downloadSource }
        val player = SimpleExoPlayer.Builder(app).build()
        loader.start(app, player)
        try {
            val playlist = text(loader.getManifestUrl("$channel/ranges.m3u8")).lines()
            val segment = playlist.first { it.isNotBlank() && !it.startsWith("#") }
            // The rewritten playlist points each segment at the loader's local server, with the
            // origin URL in the url query parameter.
            assertTrue(segment, segment.startsWith("http://127.0.0.1:$port/segment?url="))
            // Byte-range tags are kept: 1504@1504 means 1504 bytes from offset 1504, the second
            // range.
            assertTrue(playlist.contains("#EXT-X-BYTERANGE:1504@1504"))
            // The whole segment is fetched from the origin to compare the ranges against.
            val whole = get(android.net.Uri.parse(segment).getQueryParameter("url")!!).use { it.body!!.bytes() }

            // copyOfRange's end is exclusive, hence last + 1. Each range is 1504 of the segment's
            // 3008 bytes.
            for (range in listOf(0..1503, 1504..3007)) {
                get(segment, "bytes=${range.first}-${range.last}").use {
                    assertEquals(206, it.code)
                    assertEquals("bytes ${range.first}-${range.last}/3008", it.header("Content-Range"))
                    assertArrayEquals(whole.copyOfRange(range.first, range.last + 1), it.body!!.bytes())
                }
            }
            // Offset 4000 lies beyond the 3008 bytes, so the answer must be 416.
            assertEquals(416, get(segment, "bytes=4000-").use { it.code })
            // The second range and the bad one came from the cache.
            assertEquals(listOf("http"), loaded)
        } finally {
            // Stopping and releasing happen in finally, so a failed assertion still frees the port
            // and the player.
            loader.stop()
            player.release()
        }
    }

    @Test
    fun aStoppedLoaderServesTheStreamAgainWhenStartedAgain() {
        val port = ServerSocket(0).use { it.localPort }
        val config = JSONObject().put("swarmId", "101").put("announceTrackers", JSONArray())
        val loader = P2PMediaLoader({}, {}, config.toString(), port)
        val player = SimpleExoPlayer.Builder(app).build()
        loader.start(app, player)
        loader.stop()
        // The stopped session lets go of the port in the background.
        advanceMainUntil { runCatching { ServerSocket(port, 50, InetAddress.getLoopbackAddress()).close() }.isSuccess }
        // The loader starts again on the same port, and the test passes only if it answers there
        // again.
        loader.start(app, player)
        try {
            assertTrue(text(loader.getManifestUrl("$channel.m3u8")).startsWith("#EXTM3U"))
        } finally {
            loader.stop()
            player.release()
        }
    }

    @Test
    fun theTrackerRelaysAnOfferToAnotherPeerOfTheSwarmAndItsAnswerBackToTheOfferer() = runBlocking {
        val scope = CoroutineScope(Dispatchers.IO)
        // Both clients join the same swarm, relay-check, and share one IO scope.
        val viewer = TrackerClient("ws://127.0.0.1:8090", "relay-check", scope = scope)
        val sharer = TrackerClient("ws://127.0.0.1:8090", "relay-check", scope = scope)
        val offered = CompletableDeferred<PeerInfo>()
        val answered = CompletableDeferred<PeerInfo>()
        // Each callback completes its deferred with the single peer found. Any later complete call
        // leaves the first value in place.
        viewer.onPeersDiscovered = { offered.complete(it.single()) }
        sharer.onPeersDiscovered = { answered.complete(it.single()) }
        assertTrue(viewer.connect() && sharer.connect())
        // The viewer announces first, with no offers, so the tracker already knows it when the
        // sharer's offer comes.
        viewer.announce(event = "started")

        sharer.announce(listOf(OfferData("offer-1", SdpData("offer", "v=0 sharer"))), "started")
        // A lastIncomplete of 2 shows the tracker counting both clients in the swarm.
        assertEquals(2, sharer.lastIncomplete)
        // The viewer receives the offer as a peer named peer_ plus the offer id, carrying the
        // offer SDP.
        assertEquals(PeerInfo("peer_offer-1", offer = SdpData("offer", "v=0 sharer")), withTimeout(5000) { offered.await() })

        viewer.sendAnswer("offer-1", SdpData("answer", "v=0 viewer"))
        // The answer is sent by offer id and reaches the sharer as that same peer, with only the
        // answer set.
        assertEquals(PeerInfo("peer_offer-1", answer = SdpData("answer", "v=0 viewer")), withTimeout(5000) { answered.await() })
        viewer.disconnect()
        sharer.disconnect()
    }

    private fun get(url: String, range: String? = null): Response =
        http.newCall(Request.Builder().url(url).apply { range?.let { header("Range", it) } }.build()).execute()

    private fun text(url: String): String = get(url).use { it.body!!.string() }
}
