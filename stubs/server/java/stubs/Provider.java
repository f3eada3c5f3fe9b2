/*
 * Answers every request from the parsed data file, the request and the clock, with no state beyond
 * memory: handle splits the path into segments and hands it to the API, catch-up, stream or image
 * branch. Login and code activation put random hex tokens in an in-memory map that the API, stream
 * and catch-up branches check, with lifetime tokenTtlMinutes. Stream requests record per-account
 * play times that feed active_connections, and playlist requests count views for most_watched.
 * Account and code expiry and added dates are offsets from when the provider was built. Live
 * sequence numbers are the current second divided by the segment length, so the window moves with
 * the wall clock.
 */
package stubs;

/*
 * Stand-in for the IPTV provider's HTTP API (play/b2c/v1/...) and its stream server, driven by
 * stubs/server/data/provider.json. Every answer is computed from the data file, the request and the clock.
 *
 * Paths (all GET with ?token=<auth token> unless noted; JSON uses the snake_case names of the app's response classes):
 *   POST play/b2c/v1/auth                      body JSON {"username","password"} (form fields also accepted)
 *   POST play/b2c/v1/activate-with-code        body JSON {"code"}; also form code=..., and GET ?code=...
 *   play/b2c/v1/categories/{vod|series|live|radio}
 *   play/b2c/v1/content/{vod|series|live|radio}   &category_id= &search= (or q=) &per_page= &page= &order_by=
 *                                              order_by: name | num | added, "-" in front for descending;
 *                                              no per_page = everything on one page
 *   play/b2c/v1/content/vod/{stream_id}        play/b2c/v1/content/series/{series_id}
 *   play/b2c/v1/tmdb/{tmdb_id}/credits
 *   play/b2c/v1/statistics/streams/most_watched  &per_page= &page=   (views counted from playlist requests)
 * For the missing Retrofit interface epg.api.B2CPlayerApiService:
 *   getEpgXml(token)                              GET play/b2c/v1/epg/xmltv?token=           -> raw gzip XMLTV bytes
 *                                                 (Content-Type application/gzip, NO Content-Encoding; use @Streaming ResponseBody)
 *   getEpgForChannelWithQueryAuth(id, token, start, end)
 *                                                 GET play/b2c/v1/epg/{id}?token=&start=yyyy-MM-dd&end=yyyy-MM-dd -> EpgResponse
 *                                                 (same path as CustomProviderContentService.getEPGFull; id = stream_id or epg_channel_id)
 *   getShortEpgForChannelWithQueryAuth(id, token, start, end)
 *                                                 GET play/b2c/v1/epg/short/{id}?token=&start=&end= (&limit=, default 4) -> EpgResponse
 *   getLiveContentWithQueryAuth(token, limit, page, category)
 *                                                 GET play/b2c/v1/content/live?token=&per_page=&page=&category_id= -> LiveContentResponse
 *   getTrackerServersWithQueryAuth(token)         GET play/b2c/v1/trackers?token= -> TrackerServersResponse
 *   getUserInfoWithQueryAuth(token)               GET play/b2c/v1/user/info?token= -> UserInfoResponse, JSON:
 *       {"user_info":{"username","status","expire_at"(epoch s string, absent = unlimited),"active_connections"(Int),
 *                     "max_connections"(Int),"created_at"(epoch s string),"allowed_output_formats":[..]},
 *        "server_info":{"time_now":"yyyy-MM-ddTHH:mm:ss+00:00","timezone":"UTC"}}
 *       so UserInfoResponse needs @SerializedName("user_info") userInfo / @SerializedName("server_info") serverInfo and the
 *       inner class @SerializedName("expire_at") expireAt, ("active_connections") activeConnections,
 *       ("max_connections") maxConnections, ("created_at") createdAt, ("allowed_output_formats") allowedOutputFormats.
 * Streams (links in the content answers point here, on the host and scheme the client used):
 *   play/{live|radio}/{token}/{id}.m3u8          live media playlist, sliding window, sequence from the clock
 *   play/{live|radio}/{token}/{id}/{seq}.ts      segment;  play/{live|radio}/{token}/{id}.ts  the current segment
 *   play/{live|radio}/{token}/{id}/master.m3u8   master playlist naming {id}.m3u8 and ranges.m3u8
 *   play/{live|radio}/{token}/{id}/ranges.m3u8   the live window with each segment as two EXT-X-BYTERANGE halves of {seq}.ts
 *   play/{movie|series}/{token}/{id}.m3u8        VOD playlist;  .../{id}/{n}.ts  segment;  .../{id}.ts  first segment
 *   play/link_archive/{tv_archive_id|stream_id}/{token}/{yyyy-MM-dd:HH-mm UTC}/duration_{min}.m3u8  catch-up playlist
 *   play/link_archive/.../{start}/seg_{n}.ts     catch-up segment
 *   img/{kind}/{id}.png                          generated poster / icon
 * Token errors: none -> 401 "Unauthorized"; unknown -> 401 "Token is invalid"; past its lifetime -> 400 "Token has expired";
 * account no longer active -> 403. Error bodies are {"message":..,"errors":{"message":..,"status_code":..}}.
 */

import static stubs.StubServers.error;
import static stubs.StubServers.json;
import static stubs.StubServers.m;
import static stubs.StubServers.send;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;

public final class Provider implements StubServers.Handler {
    // ---- the data file ----
    interface Item { String id(); String name(); int num(); int addedDaysAgo(); List<Integer> categories(); String searchText(); }
    record Data(Settings settings, List<Account> accounts, List<Code> activationCodes, Map<String, List<Category>> categories,
                List<Channel> channels, List<Channel> radio, List<Movie> movies, List<Series> series, P2p p2p,
                UpdateServer.Update update) { }
    record Settings(int tokenTtlMinutes, int epgPastHours, int epgFutureHours, int liveSegmentSeconds, int liveWindow,
                    int vodSegmentSeconds, int segmentPackets, String timezone) { }
    record Account(String username, String password, String status, Integer expiresInHours, int maxConnections,
                   int createdDaysAgo, boolean trial, String lineId, String userId, List<String> allowedOutputFormats) { }
    record Code(String code, String username, boolean used, Integer expiresInHours) { }
    record Category(String categoryId, String categoryName, int parentId) { }
    record Prog(String title, String description, int minutes, String category) { }
    record Channel(int num, String streamId, String name, String epgChannelId, List<Integer> categories, boolean adult,
                   boolean tvArchive, String tvArchiveId, Integer tvArchiveDuration, int addedDaysAgo, List<Prog> programmes) implements Item {
        public String id() { return streamId; }
        public String searchText() { return name; }
        String xmltvId() { return epgChannelId != null ? epgChannelId : streamId; }
    }
    record Person(String name, String character, int gender) { }
    record Movie(int num, String streamId, String name, String tmdbId, String releaseDate, double rating, String genre, String plot,
                 List<Person> cast, String director, int durationSecs, List<Integer> categories, boolean adult, String trailer,
                 int addedDaysAgo, String quality, List<String> subtitles, String certification) implements Item {
        public String id() { return streamId; }
        public String searchText() { return name + "\n" + castNames(cast) + "\n" + director; }
    }
    record Episode(String title, int minutes) { }
    record Season(int number, String name, String airDate, String overview, List<Episode> episodes) { }
    record Series(int num, String seriesId, String name, String tmdbId, String releaseDate, double rating, String genre, String plot,
                  List<Person> cast, String director, List<Integer> categories, String trailer, int episodeRunTime,
                  int modifiedDaysAgo, List<Season> seasons) implements Item {
        public String id() { return seriesId; }
        public int addedDaysAgo() { return modifiedDaysAgo; }
        public String searchText() { return name + "\n" + castNames(cast) + "\n" + director; }
    }
    record P2p(List<String> stun, List<Map<String, String>> turn) { }
    record Token(String username, long expiresAt) { }

    static Data load(Path file) throws IOException {
        return StubServers.GSON.fromJson(Files.readString(file), Data.class);
    }

    final Data data;
    final Settings set;
    final long startedAt = now();
    private final Map<String, Token> tokens = new ConcurrentHashMap<>();
    private final Map<String, AtomicInteger> views = new ConcurrentHashMap<>();
    private final Map<String, Map<String, Long>> playing = new ConcurrentHashMap<>();
    private final String bouquetsKey;
    private final SecureRandom random = new SecureRandom();
    private int httpsPort, httpPort, trackerPort;

    Provider(Data data) throws Exception {
        this.data = data;
        this.set = data.settings();
        String ids = data.categories().values().stream().flatMap(List::stream).map(Category::categoryId).collect(Collectors.joining(","));
        bouquetsKey = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(ids.getBytes(StandardCharsets.UTF_8))).substring(0, 12);
    }

    void ports(int https, int http, int tracker) { httpsPort = https; httpPort = http; trackerPort = tracker; }

    /** Makes every issued token expired, so the next content call answers 400 "Token has expired". */
    public void expireTokens() { tokens.replaceAll((k, t) -> new Token(t.username(), 0)); }

    static long now() { return System.currentTimeMillis() / 1000; }

    // ---- routing ----
    @Override
    public void handle(HttpExchange ex) throws Exception {
        String[] p = ex.getRequestURI().getPath().replaceAll("^/+", "").split("/");
        Map<String, String> q = StubServers.params(ex.getRequestURI().getRawQuery());
        if (p.length > 3 && p[0].equals("play") && p[1].equals("b2c") && p[2].equals("v1")) api(ex, q, Arrays.copyOfRange(p, 3, p.length));
        else if (p.length == 6 && p[0].equals("play") && p[1].equals("link_archive")) archive(ex, p);
        else if ((p.length == 4 || p.length == 5) && p[0].equals("play")) stream(ex, p);
        else if (p.length == 3 && p[0].equals("img")) image(ex, p[1], p[2].replaceAll("\\.png$", ""));
        else error(ex, 404, "Not found");
    }

    private void api(HttpExchange ex, Map<String, String> q, String[] a) throws Exception {
        String method = ex.getRequestMethod();
        if (a.length == 1 && a[0].equals("auth")) { login(ex, method, q); return; }
        if (a.length == 1 && a[0].equals("activate-with-code")) { activate(ex, method, q); return; }
        if (!method.equals("GET") && !method.equals("HEAD")) { error(ex, 405, "Method not allowed"); return; }
        Account acc = authorize(ex, q.get("token"));
        if (acc == null) return;
        String base = StubServers.base(ex), token = q.get("token"), path = String.join("/", a);
        if (a.length == 2 && a[0].equals("categories") && data.categories().containsKey(a[1]))
            json(ex, 200, m("content", data.categories().get(a[1]), "cache", m("bouquets_key", bouquetsKey)));
        else if (path.equals("content/vod")) list(ex, q, data.movies(), mv -> vodItem(mv, base, token));
        else if (path.equals("content/series")) list(ex, q, data.series(), s -> seriesItem(s, base));
        else if (path.equals("content/live")) list(ex, q, data.channels(), c -> liveItem(c, "live", base, token));
        else if (path.equals("content/radio")) list(ex, q, data.radio(), c -> liveItem(c, "radio", base, token));
        else if (a.length == 3 && path.startsWith("content/vod/")) vodDetails(ex, a[2], base, token);
        else if (a.length == 3 && path.startsWith("content/series/")) seriesDetails(ex, a[2], base, token);
        else if (a.length == 3 && a[0].equals("tmdb") && a[2].equals("credits")) credits(ex, a[1]);
        else if (path.equals("epg/xmltv"))
            send(ex, 200, "application/gzip", Guide.xmltvGz(this, base, now()));
        else if (a.length == 3 && a[0].equals("epg") && a[1].equals("short")) epg(ex, q, a[2], true);
        else if (a.length == 2 && a[0].equals("epg")) epg(ex, q, a[1], false);
        else if (path.equals("user/info")) userInfo(ex, acc);
        else if (path.equals("trackers")) trackers(ex);
        else if (path.equals("statistics/streams/most_watched")) mostWatched(ex, q);
        else error(ex, 404, "Not found");
    }

    // ---- auth ----
    /** JSON or form body (POST) merged over the query string. */
    private static Map<String, String> input(HttpExchange ex, Map<String, String> q) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        Map<String, String> in = new java.util.LinkedHashMap<>();
        if (body.startsWith("{")) {
            JsonObject o = JsonParser.parseString(body).getAsJsonObject();
            o.entrySet().forEach(e -> { if (e.getValue().isJsonPrimitive()) in.put(e.getKey(), e.getValue().getAsString().trim()); });
        } else in.putAll(StubServers.params(body));
        q.forEach(in::putIfAbsent);
        return in;
    }

    private void login(HttpExchange ex, String method, Map<String, String> q) throws IOException {
        if (!method.equals("POST")) { error(ex, 405, "Method not allowed"); return; }
        Map<String, String> in = input(ex, q);
        Account acc = account(in.get("username"));
        if (acc == null || !acc.password().equals(in.get("password"))) {
            json(ex, 401, m("error", "401 unauthorized: invalid username or password"));
            return;
        }
        String status = status(acc);
        Map<String, Object> body = m("user_info", userInfoAuth(acc, status), "server_info", serverInfo(ex));
        if (status.equals("Active")) body.put("auth_token", issue(acc));
        json(ex, 200, body);
    }

    private void activate(HttpExchange ex, String method, Map<String, String> q) throws IOException {
        if (!method.equals("POST") && !method.equals("GET")) { error(ex, 405, "Method not allowed"); return; }
        String code = method.equals("GET") ? q.get("code") : input(ex, q).get("code");
        Code c = code == null ? null : data.activationCodes().stream().filter(x -> x.code().equalsIgnoreCase(code)).findFirst().orElse(null);
        if (code == null) { error(ex, 400, "Activation code is required"); return; }
        if (c == null) { error(ex, 400, "Invalid activation code"); return; }
        if (c.expiresInHours() != null && startedAt + c.expiresInHours() * 3600L < now()) { error(ex, 401, "Activation code has expired"); return; }
        Account acc = account(c.username());
        if (acc == null || !status(acc).equals("Active")) { error(ex, 403, "Account for this code is not active"); return; }
        // Only codes the data file marks used (on another device) are refused: one this stand-in activated is accepted
        // again, for the same account, until it expires.
        if (c.used()) { error(ex, 403, "Activation code has already been used"); return; }
        json(ex, 200, m("line_id", acc.lineId(), "username", acc.username(), "password", acc.password(), "auth_token", issue(acc),
                "user_info", userInfoAuth(acc, "Active"), "server_info", serverInfo(ex)));
    }

    private Account account(String username) {
        return data.accounts().stream().filter(a -> a.username().equals(username)).findFirst().orElse(null);
    }

    private Long expiry(Account a) { return a.expiresInHours() == null ? null : startedAt + a.expiresInHours() * 3600L; }

    private String status(Account a) {
        Long exp = expiry(a);
        return !a.status().equalsIgnoreCase("Active") ? a.status() : exp != null && exp < now() ? "Expired" : "Active";
    }

    private String issue(Account a) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        String t = HexFormat.of().formatHex(b);
        tokens.put(t, new Token(a.username(), now() + set.tokenTtlMinutes() * 60L));
        return t;
    }

    /** The account behind a token, or null after sending the error the client maps. */
    Account authorize(HttpExchange ex, String token) throws IOException {
        Token t = token == null ? null : tokens.get(token);
        if (token == null) error(ex, 401, "Unauthorized");
        else if (t == null) error(ex, 401, "Token is invalid");
        else if (t.expiresAt() < now()) error(ex, 400, "Token has expired");
        else if (!status(account(t.username())).equals("Active")) error(ex, 403, "Account is not active");
        else return account(t.username());
        return null;
    }

    private Map<String, Object> userInfoAuth(Account a, String status) {
        Long exp = expiry(a);
        return m("username", a.username(), "password", a.password(), "status", status, "exp_date", exp == null ? null : String.valueOf(exp),
                "is_trial", a.trial() ? "1" : "0", "active_cons", String.valueOf(activeConnections(a)),
                "max_connections", String.valueOf(a.maxConnections()), "created_at", String.valueOf(created(a)), "user_id", a.userId());
    }

    private long created(Account a) { return startedAt - a.createdDaysAgo() * 86400L; }

    private Map<String, Object> serverInfo(HttpExchange ex) {
        long n = now();
        return m("url", StubServers.base(ex).replaceAll("^https?://|:\\d+$", ""), "https_port", String.valueOf(httpsPort),
                "http_port", String.valueOf(httpPort), "timezone", set.timezone(), "timestamp_now", n, "time_now", iso(n));
    }

    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx");

    static String iso(long sec) {
        return ISO.format(Instant.ofEpochSecond(sec).atOffset(ZoneOffset.UTC));
    }

    private void userInfo(HttpExchange ex, Account a) throws IOException {
        Long exp = expiry(a);
        json(ex, 200, m("user_info", m("username", a.username(), "status", status(a), "expire_at", exp == null ? null : String.valueOf(exp),
                        "active_connections", activeConnections(a), "max_connections", a.maxConnections(),
                        "created_at", String.valueOf(created(a)), "allowed_output_formats", a.allowedOutputFormats()),
                "server_info", m("time_now", iso(now()), "timezone", set.timezone())));
    }

    /** Distinct streams this account fetched a playlist or segment of in the last minute. */
    private int activeConnections(Account a) {
        Map<String, Long> p = playing.getOrDefault(a.username(), Map.of());
        return (int) p.values().stream().filter(t -> t > now() - 60).count();
    }

    // ---- content ----
    private static String castNames(List<Person> cast) {
        return cast == null ? "" : cast.stream().map(Person::name).collect(Collectors.joining(", "));
    }

    private long addedAt(int daysAgo) { return (startedAt / 86400 - daysAgo) * 86400; }

    private <T extends Item> void list(HttpExchange ex, Map<String, String> q, List<T> all, Function<T, Map<String, Object>> toJson) throws IOException {
        String cat = q.get("category_id"), search = q.getOrDefault("search", q.get("q")), order = q.getOrDefault("order_by", "num");
        List<T> items = all.stream()
                .filter(i -> cat == null || i.categories().stream().anyMatch(c -> String.valueOf(c).equals(cat)))
                .filter(i -> search == null || i.searchText().toLowerCase().contains(search.toLowerCase()))
                .collect(Collectors.toCollection(ArrayList::new));
        Comparator<Item> by = switch (order.replace("-", "")) {
            case "name" -> Comparator.comparing((Item i) -> i.name().toLowerCase());
            case "added" -> Comparator.comparingInt(Item::addedDaysAgo);
            default -> Comparator.comparingInt(Item::num);
        };
        items.sort(order.startsWith("-") ? by.reversed() : by);
        int total = items.size(), page = Math.max(1, intOr(q.get("page"), 1)), perPage = intOr(q.get("per_page"), 0);
        int size = perPage > 0 ? perPage : Math.max(total, 1), pages = Math.max(1, (total + size - 1) / size);
        List<Map<String, Object>> content = items.stream().skip((long) (page - 1) * size).limit(size).map(toJson).toList();
        json(ex, 200, m("pagination", m("page", page, "per_page", perPage > 0 ? perPage : null, "total_pages", pages, "total_items", total),
                "content", content, "cache", m("bouquets_key", bouquetsKey)));
    }

    static int intOr(String s, int dflt) {
        try { return s == null ? dflt : Integer.parseInt(s); } catch (NumberFormatException e) { return dflt; }
    }

    private static Map<String, String> links(String base, String kind, String token, String id) {
        String u = base + "/play/" + kind + "/" + token + "/" + id;
        Map<String, String> l = new java.util.LinkedHashMap<>();
        l.put("m3u8", u + ".m3u8");
        l.put("ts", u + ".ts");
        return l;
    }

    private static String img(String base, String kind, String id) { return base + "/img/" + kind + "/" + id + ".png"; }

    Map<String, Object> liveItem(Channel c, String kind, String base, String token) {
        return m("num", c.num(), "name", c.name(), "stream_type", kind, "stream_id", c.streamId(), "stream_icon", img(base, kind, c.streamId()),
                "epg_channel_id", c.epgChannelId(), "created_at", String.valueOf(addedAt(c.addedDaysAgo())), "is_adult", c.adult() ? 1 : 0,
                "categories", c.categories(), "links", links(base, kind, token, c.streamId()), "tv_archive", c.tvArchive() ? 1 : 0,
                "tv_archive_id", c.tvArchiveId(), "tv_archive_duration", c.tvArchive() ? c.tvArchiveDuration() : null);
    }

    private Map<String, Object> vodItem(Movie mv, String base, String token) {
        long bitrate = switch (String.valueOf(mv.quality())) { case "4K" -> 15_000_000L; case "HD" -> 4_000_000L; default -> 1_500_000L; };
        List<Map<String, Object>> subs = mv.subtitles() == null ? List.of()
                : mv.subtitles().stream().map(l -> m("codec_name", "subrip", "language", l)).toList();
        return m("num", mv.num(), "name", mv.name(), "stream_type", "movie", "stream_id", mv.streamId(), "tmdb_id", mv.tmdbId(),
                "release_date", mv.releaseDate(), "stream_icon", img(base, "movie", mv.streamId()), "rating", String.valueOf(mv.rating()),
                "rating_5based", Math.round(mv.rating() * 5) / 10.0, "added", String.valueOf(addedAt(mv.addedDaysAgo())),
                "is_adult", mv.adult() ? 1 : 0, "categories", mv.categories(), "genre", mv.genre(), "links", links(base, "movie", token, mv.streamId()),
                "certification", mv.certification(), "certification_country", mv.certification() == null ? null : "GB",
                "metadata", m("video_codec", "h264", "audio_codec", "aac", "quality", mv.quality(), "bitrate", bitrate, "subtitles", subs));
    }

    private static String hms(int secs) { return String.format("%02d:%02d:%02d", secs / 3600, secs / 60 % 60, secs % 60); }

    private void vodDetails(HttpExchange ex, String id, String base, String token) throws IOException {
        Movie mv = data.movies().stream().filter(x -> x.streamId().equals(id)).findFirst().orElse(null);
        if (mv == null) { error(ex, 404, "Movie not found"); return; }
        json(ex, 200, m("info", m("movie_image", img(base, "movie", id), "tmdb_id", mv.tmdbId(), "backdrop", img(base, "backdrop", id),
                        "youtube_trailer", mv.trailer(), "genre", mv.genre(), "plot", mv.plot(), "cast", castNames(mv.cast()),
                        "rating", String.valueOf(mv.rating()), "director", mv.director(), "release_date", mv.releaseDate(),
                        "backdrop_path", List.of(img(base, "backdrop", id)), "duration_secs", mv.durationSecs(),
                        "duration", hms(mv.durationSecs()), "categories", mv.categories(), "is_adult", mv.adult() ? 1 : 0),
                "vod", m("stream_id", id, "name", mv.name(), "added", String.valueOf(addedAt(mv.addedDaysAgo())),
                        "links", links(base, "movie", token, id))));
    }

    private Map<String, Object> seriesInfo(Series s, String base) {
        return m("name", s.name(), "cover", img(base, "series", s.seriesId()), "youtube_trailer", s.trailer(), "genre", s.genre(),
                "release_date", s.releaseDate(), "plot", s.plot(), "cast", castNames(s.cast()), "rating", String.valueOf(s.rating()),
                "rating_5based", Math.round(s.rating() * 5) / 10.0, "director", s.director(),
                "backdrop_path", List.of(img(base, "backdrop", s.seriesId())), "last_modified", String.valueOf(addedAt(s.modifiedDaysAgo())),
                "episode_run_time", String.valueOf(s.episodeRunTime()), "categories", s.categories());
    }

    private Map<String, Object> seriesItem(Series s, String base) {
        Map<String, Object> o = m("num", s.num(), "series_id", s.seriesId());
        o.putAll(seriesInfo(s, base));
        return o;
    }

    static String episodeId(Series s, int season, int ep) { return s.seriesId() + String.format("%02d%02d", season, ep); }

    private void seriesDetails(HttpExchange ex, String id, String base, String token) throws IOException {
        Series s = data.series().stream().filter(x -> x.seriesId().equals(id)).findFirst().orElse(null);
        if (s == null) { error(ex, 404, "Series not found"); return; }
        List<Map<String, Object>> seasons = new ArrayList<>();
        Map<String, Object> episodes = new java.util.LinkedHashMap<>();
        for (Season se : s.seasons()) {
            seasons.add(m("air_date", se.airDate(), "episode_count", se.episodes().size(), "name", se.name(), "season_number", se.number(),
                    "overview", se.overview(), "cover", img(base, "season", id + "-" + se.number()), "cover_big", img(base, "season", id + "-" + se.number())));
            List<Map<String, Object>> eps = new ArrayList<>();
            for (int i = 0; i < se.episodes().size(); i++) {
                String eid = episodeId(s, se.number(), i + 1);
                eps.add(m("id", eid, "episode_num", i + 1, "title", se.episodes().get(i).title(), "added", String.valueOf(addedAt(s.modifiedDaysAgo())),
                        "info", m("duration", hms(se.episodes().get(i).minutes() * 60), "movie_image", img(base, "episode", eid)),
                        "links", links(base, "series", token, eid), "season", se.number()));
            }
            episodes.put(String.valueOf(se.number()), eps);
        }
        Map<String, Object> info = seriesInfo(s, base);
        info.put("tmdb_id", s.tmdbId());
        json(ex, 200, m("seasons", seasons, "info", info, "episodes", episodes));
    }

    private void credits(HttpExchange ex, String tmdbId) throws IOException {
        List<Person> cast = null;
        String director = null;
        for (Movie mv : data.movies()) if (tmdbId.equals(mv.tmdbId())) { cast = mv.cast(); director = mv.director(); }
        for (Series s : data.series()) if (tmdbId.equals(s.tmdbId())) { cast = s.cast(); director = s.director(); }
        if (cast == null) { error(ex, 404, "No credits for " + tmdbId); return; }
        List<Map<String, Object>> castJson = new ArrayList<>();
        for (int i = 0; i < cast.size(); i++) {
            Person p = cast.get(i);
            castJson.add(m("id", personId(p.name()), "name", p.name(), "character", p.character(), "order", i, "gender", p.gender(),
                    "known_for_department", "Acting"));
        }
        json(ex, 200, m("tmdb_response", m("id", intOr(tmdbId, 0), "cast", castJson,
                "crew", List.of(m("id", personId(director), "name", director, "job", "Director", "department", "Directing",
                        "known_for_department", "Directing")))));
    }

    private static int personId(String name) { return Math.abs(name.hashCode() % 1_000_000); }

    private void trackers(HttpExchange ex) throws IOException {
        List<Map<String, Object>> stun = new ArrayList<>();
        for (String s : data.p2p().stun()) stun.add(m("id", "stun-" + stun.size(), "link", s));
        json(ex, 200, m("status", "success", "data", m("trackers", List.of(m("id", "local-0", "link", "ws://127.0.0.1:" + trackerPort)),
                "turn", data.p2p().turn(), "stun", stun)));
    }

    private void mostWatched(HttpExchange ex, Map<String, String> q) throws IOException {
        int page = Math.max(1, intOr(q.get("page"), 1)), perPage = Math.max(1, intOr(q.get("per_page"), 12));
        List<Map<String, Object>> rows = views.entrySet().stream()
                .sorted(Map.Entry.<String, AtomicInteger>comparingByValue(Comparator.comparingInt(AtomicInteger::get)).reversed())
                .map(e -> m("name", e.getKey(), "views", e.getValue().get())).toList();
        json(ex, 200, m("page", page, "rows", rows.size(), "data", rows.stream().skip((long) (page - 1) * perPage).limit(perPage).toList()));
    }

    // ---- EPG (programmes come from Guide) ----
    private void epg(HttpExchange ex, Map<String, String> q, String id, boolean shortEpg) throws IOException {
        Channel c = data.channels().stream().filter(x -> x.streamId().equals(id) || id.equals(x.epgChannelId())).findFirst().orElse(null);
        if (c == null) { error(ex, 404, "Channel not found"); return; }
        long n = now(), from = Guide.windowStart(this, n), to = Guide.windowEnd(this, n);
        try {
            if (q.get("start") != null) from = Math.max(from, LocalDateTime.parse(q.get("start") + "T00:00").toEpochSecond(ZoneOffset.UTC));
            if (q.get("end") != null) to = Math.min(to, LocalDateTime.parse(q.get("end") + "T00:00").toEpochSecond(ZoneOffset.UTC) + 86400);
        } catch (java.time.format.DateTimeParseException e) { error(ex, 400, "Dates must be yyyy-MM-dd"); return; }
        List<Guide.Show> shows = Guide.shows(c, shortEpg ? n : from, to);
        if (shortEpg) shows = shows.subList(0, Math.min(shows.size(), Math.max(1, intOr(q.get("limit"), 4))));
        json(ex, 200, m("epg_listings", shows.stream().map(s -> Guide.listing(this, s, n)).toList()));
    }

    /** Whether a programme starting at start can be watched again on this channel at time now. */
    boolean inArchive(Channel c, long start, long now) {
        return c.tvArchive() && start <= now && start >= now - (c.tvArchiveDuration() == null ? 1 : c.tvArchiveDuration()) * 86400L;
    }

    // ---- streams ----
    private void stream(HttpExchange ex, String[] p) throws IOException {
        String kind = p[1], token = p[2], file = p[3];
        Token t = tokens.get(token);
        if (t == null || t.expiresAt() < now() || !status(account(t.username())).equals("Active")) { send(ex, 403, "text/plain", "Forbidden".getBytes()); return; }
        String id = file.replaceAll("\\.(m3u8|ts)$", "");
        boolean live = kind.equals("live") || kind.equals("radio");
        Integer vodSecs = kind.equals("movie") ? data.movies().stream().filter(x -> x.streamId().equals(id)).map(Movie::durationSecs).findFirst().orElse(null)
                : kind.equals("series") ? episodeSeconds(id) : null;
        boolean known = live ? (kind.equals("live") ? data.channels() : data.radio()).stream().anyMatch(c -> c.streamId().equals(id)) : vodSecs != null;
        if (!known) { send(ex, 404, "text/plain", "No such stream".getBytes()); return; }
        playing.computeIfAbsent(t.username(), k -> new ConcurrentHashMap<>()).put(kind + "/" + id, now());
        int seg = live ? set.liveSegmentSeconds() : set.vodSegmentSeconds();
        long current = now() / seg - 1;
        if (p.length == 4 && file.endsWith(".m3u8")) {
            views.computeIfAbsent(title(kind, id), k -> new AtomicInteger()).incrementAndGet();
            StringBuilder b = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + seg + "\n");
            if (live) {
                long first = current - set.liveWindow() + 1;
                b.append("#EXT-X-MEDIA-SEQUENCE:").append(first).append('\n');
                for (long s = first; s <= current; s++) b.append("#EXTINF:").append(seg).append(".0,\n").append(id).append('/').append(s).append(".ts\n");
            } else {
                b.append("#EXT-X-MEDIA-SEQUENCE:0\n#EXT-X-PLAYLIST-TYPE:VOD\n");
                appendSegments(b, vodSecs, seg, id + "/");
                b.append("#EXT-X-ENDLIST\n");
            }
            send(ex, 200, "application/vnd.apple.mpegurl", b.toString().getBytes(StandardCharsets.UTF_8));
        } else if (p.length == 4 && file.endsWith(".ts")) {
            send(ex, 200, "video/mp2t", segment(kind + "/" + id + "/" + (live ? current : 0)));
        } else if (live && p.length == 5 && p[4].equals("master.m3u8")) {
            // Master playlist over two renditions: the media playlist above and the byte-range one below
            send(ex, 200, "application/vnd.apple.mpegurl", ("#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=800000\n../" + id + ".m3u8\n"
                    + "#EXT-X-STREAM-INF:BANDWIDTH=400000\nranges.m3u8\n").getBytes(StandardCharsets.UTF_8));
        } else if (live && p.length == 5 && p[4].equals("ranges.m3u8")) {
            // The same window, each segment file played as two byte ranges (EXT-X-BYTERANGE length@offset)
            long first = current - set.liveWindow() + 1;
            int half = 188 * set.segmentPackets() / 2;
            StringBuilder b = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:4\n#EXT-X-TARGETDURATION:" + seg + "\n#EXT-X-MEDIA-SEQUENCE:" + 2 * first + "\n");
            for (long s = first; s <= current; s++)
                for (int h = 0; h < 2; h++) b.append("#EXTINF:").append(seg / 2.0).append(",\n#EXT-X-BYTERANGE:").append(half).append('@').append(h * half).append('\n').append(s).append(".ts\n");
            send(ex, 200, "application/vnd.apple.mpegurl", b.toString().getBytes(StandardCharsets.UTF_8));
        } else if (p.length == 5 && p[4].matches("\\d+\\.ts")) {
            long n = Long.parseLong(p[4].replace(".ts", ""));
            boolean exists = live ? n <= current && n > current - 60 : n * seg < vodSecs;
            if (exists) send(ex, 200, "video/mp2t", segment(kind + "/" + id + "/" + n));
            else send(ex, 404, "text/plain", "No such segment".getBytes());
        } else send(ex, 404, "text/plain", "Not found".getBytes());
    }

    private String title(String kind, String id) {
        List<? extends Item> items = switch (kind) { case "live" -> data.channels(); case "radio" -> data.radio(); case "movie" -> data.movies(); default -> List.of(); };
        for (Item i : items) if (i.id().equals(id)) return i.name();
        for (Series s : data.series()) for (Season se : s.seasons())
            for (int i = 0; i < se.episodes().size(); i++)
                if (episodeId(s, se.number(), i + 1).equals(id)) return s.name() + " S" + se.number() + "E" + (i + 1);
        return id;
    }

    private Integer episodeSeconds(String id) {
        for (Series s : data.series()) for (Season se : s.seasons())
            for (int i = 0; i < se.episodes().size(); i++) if (episodeId(s, se.number(), i + 1).equals(id)) return se.episodes().get(i).minutes() * 60;
        return null;
    }

    private static void appendSegments(StringBuilder b, long secs, int seg, String prefix) {
        for (long s = 0, n = 0; s < secs; s += seg, n++)
            b.append("#EXTINF:").append(Math.min(seg, secs - s)).append(".0,\n").append(prefix).append(n).append(".ts\n");
    }

    /** MPEG-TS null packets (PID 0x1FFF) whose payload names the segment, so every segment has its own bytes. */
    byte[] segment(String name) {
        byte[] label = (name + " ").getBytes(StandardCharsets.US_ASCII);
        byte[] out = new byte[188 * set.segmentPackets()];
        for (int k = 0; k < set.segmentPackets(); k++) {
            int o = k * 188;
            out[o] = 0x47; out[o + 1] = 0x1F; out[o + 2] = (byte) 0xFF; out[o + 3] = (byte) (0x10 | (k & 0x0F));
            for (int i = 4; i < 188; i++) out[o + i] = label[(i - 4) % label.length];
        }
        return out;
    }

    /** Catch-up: play/link_archive/{archiveId}/{token}/{yyyy-MM-dd:HH-mm}/(duration_N.m3u8 | seg_N.ts). */
    private void archive(HttpExchange ex, String[] p) throws IOException {
        String aid = p[2], token = p[3], file = p[5];
        Token t = tokens.get(token);
        if (t == null || t.expiresAt() < now()) { send(ex, 403, "text/plain", "Forbidden".getBytes()); return; }
        Channel c = data.channels().stream().filter(x -> x.tvArchive() && (aid.equals(x.tvArchiveId()) || aid.equals(x.streamId()))).findFirst().orElse(null);
        long start, n = now();
        try {
            start = LocalDateTime.parse(p[4], DateTimeFormatter.ofPattern("yyyy-MM-dd:HH-mm")).toEpochSecond(ZoneOffset.UTC);
        } catch (java.time.format.DateTimeParseException e) { send(ex, 400, "text/plain", "Bad start time".getBytes()); return; }
        if (c == null || !inArchive(c, start, n)) { send(ex, 404, "text/plain", "Not in archive".getBytes()); return; }
        int seg = set.vodSegmentSeconds();
        if (file.matches("duration_\\d+\\.m3u8")) {
            long secs = Math.min(Math.max(1, Long.parseLong(file.replaceAll("\\D+(\\d+)\\.m3u8", "$1"))), 24 * 60) * 60L;
            boolean finished = start + secs <= n;
            StringBuilder b = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + seg + "\n#EXT-X-MEDIA-SEQUENCE:0\n#EXT-X-PLAYLIST-TYPE:"
                    + (finished ? "VOD" : "EVENT") + "\n#EXT-X-PROGRAM-DATE-TIME:" + iso(start) + "\n");
            appendSegments(b, finished ? secs : (n - start) / seg * seg, seg, "seg_");
            if (finished) b.append("#EXT-X-ENDLIST\n");
            views.computeIfAbsent(c.name(), k -> new AtomicInteger()).incrementAndGet();
            send(ex, 200, "application/vnd.apple.mpegurl", b.toString().getBytes(StandardCharsets.UTF_8));
        } else if (file.matches("seg_\\d+\\.ts") && start + (Long.parseLong(file.replaceAll("\\D", "")) + 1) * seg <= n) {
            send(ex, 200, "video/mp2t", segment("archive/" + c.streamId() + "/" + p[4] + "/" + file));
        } else send(ex, 404, "text/plain", "Not found".getBytes());
    }

    /** A plain generated picture: colour from the name, size from the kind (poster, backdrop or square icon). */
    private void image(HttpExchange ex, String kind, String id) throws IOException {
        boolean wide = kind.equals("backdrop") || kind.equals("episode"), square = kind.equals("live") || kind.equals("radio");
        int w = wide ? 320 : square ? 128 : 200, h = wide ? 180 : square ? 128 : 300, hash = (kind + id).hashCode();
        BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = im.createGraphics();
        g.setColor(Color.getHSBColor((hash & 0xFF) / 255f, 0.55f, 0.75f));
        g.fillRect(0, 0, w, h);
        g.setColor(Color.getHSBColor(((hash >> 8) & 0xFF) / 255f, 0.6f, 0.45f));
        g.fillOval(w / 4, h / 4, w / 2, h / 2);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(im, "png", out);
        send(ex, 200, "image/png", out.toByteArray());
    }
}
