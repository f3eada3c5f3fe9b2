/*
 * Runs a loopback WebSocket tracker that relays WebRTC offers and answers between peers grouped by
 * info_hash. An accept loop hands each socket to the pool, and serve either completes the upgrade
 * handshake or falls back to a plain HTTP reply. After the handshake, serve decodes frames and
 * passes each finished text message to handle. The swarms, announces and offers maps are shared by
 * every connection thread, and leaveAll drops a peer from all swarms and pending offers once its
 * socket ends.
 */
package stubs;

/*
 * Stand-in for the P2P tracker that the provider's tracker discovery names (ws://127.0.0.1:<trackerPort>): a WebSocket
 * relay (RFC 6455 text frames, written with the JDK) speaking WebTorrent-style JSON, as the app's TrackerClient does.
 *
 *   {"action":"announce","info_hash","peer_id","event"?,"offers"?:[{"offer_id","offer":{"type","sdp"}}],"numwant"}
 *     -> the peer joins the swarm of info_hash; it gets {"action":"announce","interval","info_hash","complete","incomplete"};
 *        each offer of type "offer" goes to another peer of the swarm (at most numwant) as
 *        {"action":"announce","offer":{..},"offer_id","peer_id":<sender>,"info_hash"};
 *        an entry of type "answer" goes back, in the same form, to the peer that made offer_id.
 *   {"action":"announce",...,"answer":{"type","sdp"},"offer_id","to_peer_id"} -> relayed to to_peer_id as
 *        {"action":"announce","answer":{..},"offer_id","peer_id":<sender>,"info_hash"}.
 *   "event":"stopped" (or a closed socket) -> the peer leaves its swarm.
 *   Anything else -> {"failure reason": ...}.
 * A plain GET /stats.json (no upgrade) answers {"torrents":{"<info_hash>":{"peers":N,"announces":N}}}.
 * WebRTC itself never passes through here: only the offers and answers that set a connection up.
 */

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

final class Tracker implements AutoCloseable {
    static final int INTERVAL_SECONDS = 120;
    private static final String WS_GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";

    /** One WebSocket connection; a peer may announce in several swarms over it. */
    private static final class Peer {
        final Socket socket;
        final OutputStream out;
        String peerId;

        Peer(Socket socket) throws IOException {
            this.socket = socket;
            this.out = new BufferedOutputStream(socket.getOutputStream());
        }

        synchronized void send(int opcode, byte[] payload) throws IOException {
            out.write(0x80 | opcode);
            if (payload.length < 126) out.write(payload.length);
            else if (payload.length < 65536) { out.write(126); out.write(payload.length >> 8); out.write(payload.length); }
            else { out.write(127); for (int i = 7; i >= 0; i--) out.write((int) ((long) payload.length >> (8 * i))); }
            out.write(payload);
            out.flush();
        }

        void send(Map<String, Object> message) {
            try {
                send(1, StubServers.GSON.toJson(message).getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) {
                // the peer went away; its own reader thread removes it
            }
        }
    }

    private final ServerSocket server;
    private final ExecutorService pool;
    /** info_hash -> peer_id -> connection. */
    private final Map<String, Map<String, Peer>> swarms = new ConcurrentHashMap<>();
    private final Map<String, AtomicInteger> announces = new ConcurrentHashMap<>();
    /** offer_id -> the peer that made the offer, so its answer finds the way back. */
    private final Map<String, Peer> offers = new ConcurrentHashMap<>();

    Tracker(int port, ExecutorService pool) throws IOException {
        this.server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        this.pool = pool;
        pool.execute(this::accept);
    }

    int port() { return server.getLocalPort(); }

    @Override
    public void close() {
        try { server.close(); } catch (IOException ignored) { }
        swarms.values().forEach(s -> s.values().forEach(p -> { try { p.socket.close(); } catch (IOException ignored) { } }));
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                pool.execute(() -> serve(s));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        Peer peer = null;
        try (socket) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            String requestLine = line(in);
            Map<String, String> headers = new LinkedHashMap<>();
            for (String l = line(in); l != null && !l.isEmpty(); l = line(in)) {
                int colon = l.indexOf(':');
                if (colon > 0) headers.put(l.substring(0, colon).trim().toLowerCase(), l.substring(colon + 1).trim());
            }
            String key = headers.get("sec-websocket-key");
            if (requestLine == null) return;
            if (key == null || !"websocket".equalsIgnoreCase(headers.get("upgrade"))) { plainHttp(socket, requestLine); return; }
            String accept = Base64.getEncoder().encodeToString(
                    MessageDigest.getInstance("SHA-1").digest((key + WS_GUID).getBytes(StandardCharsets.ISO_8859_1)));
            peer = new Peer(socket);
            peer.out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                    + "Sec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            peer.out.flush();
            ByteArrayOutputStream message = new ByteArrayOutputStream();
            while (true) {
                int b0 = in.readUnsignedByte(), b1 = in.readUnsignedByte(), opcode = b0 & 0x0F;
                long length = b1 & 0x7F;
                if (length == 126) length = in.readUnsignedShort();
                else if (length == 127) length = in.readLong();
                byte[] mask = new byte[4];
                // Unmasked client frames are accepted here, whereas RFC 6455 requires a server to
                // fail the connection when a frame from a client is not masked.
                if ((b1 & 0x80) != 0) in.readFully(mask);
                byte[] payload = new byte[(int) length];
                in.readFully(payload);
                for (int i = 0; i < payload.length; i++) payload[i] ^= mask[i % 4];
                if (opcode == 8) { peer.send(8, payload); return; }
                if (opcode == 9) { peer.send(10, payload); continue; }
                if (opcode == 10) continue;
                message.write(payload);
                if ((b0 & 0x80) == 0) continue;
                handle(peer, new String(message.toByteArray(), StandardCharsets.UTF_8));
                message.reset();
            }
        } catch (Exception e) {
            // connection closed or broken
        } finally {
            if (peer != null) leaveAll(peer);
        }
    }

    private void handle(Peer peer, String text) {
        JsonObject msg;
        try {
            msg = JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            peer.send(StubServers.m("failure reason", "invalid JSON"));
            return;
        }
        String infoHash = str(msg, "info_hash"), peerId = str(msg, "peer_id");
        if (!"announce".equals(str(msg, "action")) || infoHash == null || peerId == null) {
            peer.send(StubServers.m("failure reason", "only announce with info_hash and peer_id is supported"));
            return;
        }
        peer.peerId = peerId;
        Map<String, Peer> swarm = swarms.computeIfAbsent(infoHash, k -> new ConcurrentHashMap<>());
        if ("stopped".equals(str(msg, "event"))) { swarm.remove(peerId, peer); return; }
        if (msg.has("answer") && msg.has("to_peer_id")) {
            Peer to = swarm.get(str(msg, "to_peer_id"));
            if (to != null) to.send(relay(infoHash, peerId, "answer", msg.get("answer"), str(msg, "offer_id")));
            return;
        }
        swarm.put(peerId, peer);
        announces.computeIfAbsent(infoHash, k -> new AtomicInteger()).incrementAndGet();
        // complete is always 0 and incomplete counts every peer in the swarm, this one included,
        // because this stub keeps no record of seeders. A WebTorrent-style tracker instead counts
        // seeders in complete and leechers in incomplete.
        peer.send(StubServers.m("action", "announce", "interval", INTERVAL_SECONDS, "info_hash", infoHash,
                "complete", 0, "incomplete", swarm.size()));
        if (!msg.has("offers") || !msg.get("offers").isJsonArray()) return;
        List<Peer> others = new ArrayList<>(swarm.values());
        others.remove(peer);
        java.util.Collections.shuffle(others);
        int numwant = msg.has("numwant") ? msg.get("numwant").getAsInt() : 10, next = 0;
        for (JsonElement e : msg.getAsJsonArray("offers")) {
            JsonObject entry = e.getAsJsonObject();
            String offerId = str(entry, "offer_id");
            JsonElement sdp = entry.get("offer");
            if (offerId == null || sdp == null || !sdp.isJsonObject()) continue;
            if ("answer".equals(str(sdp.getAsJsonObject(), "type"))) {
                Peer owner = offers.remove(offerId);
                if (owner != null) owner.send(relay(infoHash, peerId, "offer", sdp, offerId));
            } else if (next < Math.min(numwant, others.size())) {
                offers.put(offerId, peer);
                others.get(next++).send(relay(infoHash, peerId, "offer", sdp, offerId));
            }
        }
    }

    private static Map<String, Object> relay(String infoHash, String from, String field, JsonElement sdp, String offerId) {
        return StubServers.m("action", "announce", field, sdp, "offer_id", offerId, "peer_id", from, "info_hash", infoHash);
    }

    private void leaveAll(Peer peer) {
        swarms.values().forEach(s -> s.values().removeIf(p -> p == peer));
        offers.values().removeIf(p -> p == peer);
    }

    private void plainHttp(Socket socket, String requestLine) throws IOException {
        boolean stats = requestLine.startsWith("GET /stats.json");
        Map<String, Object> torrents = new LinkedHashMap<>();
        swarms.forEach((hash, s) -> torrents.put(hash, StubServers.m("peers", s.size(),
                "announces", announces.getOrDefault(hash, new AtomicInteger()).get())));
        byte[] body = (stats ? StubServers.GSON.toJson(StubServers.m("torrents", torrents)) : "Not found").getBytes(StandardCharsets.UTF_8);
        OutputStream out = socket.getOutputStream();
        out.write(((stats ? "HTTP/1.1 200 OK\r\nContent-Type: application/json" : "HTTP/1.1 404 Not Found\r\nContent-Type: text/plain")
                + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    /** One header line (ISO-8859-1, CRLF stripped); null at end of stream. */
    private static String line(InputStream in) throws IOException {
        StringBuilder b = new StringBuilder();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) return b.length() == 0 ? null : b.toString();
            if (c != '\r') b.append((char) c);
        }
        return b.toString();
    }
}
