package stubs;

/*
 * Stand-in for the provider's programme guide (part of the provider stand-in): each channel's programmes in the
 * data file repeat back to back on a cycle anchored at the epoch, so the schedule is stable and the guide always
 * has past, current and future items. Serves the per-channel EPG listings and the gzipped XMLTV document.
 */

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

final class Guide {
    record Show(Provider.Channel channel, long start, long end, Provider.Prog prog) {
        int id() { return (int) (start / 60); }
    }

    private static final DateTimeFormatter XMLTV = DateTimeFormatter.ofPattern("yyyyMMddHHmmss xx");

    static long windowStart(Provider p, long now) { return now - p.set.epgPastHours() * 3600L; }

    static long windowEnd(Provider p, long now) { return now + p.set.epgFutureHours() * 3600L; }

    /** Programmes of the channel that overlap [from, to). */
    static List<Show> shows(Provider.Channel c, long from, long to) {
        List<Provider.Prog> ps = c.programmes();
        List<Show> out = new ArrayList<>();
        if (ps == null || ps.isEmpty()) return out;
        long period = ps.stream().mapToLong(x -> x.minutes() * 60L).sum(), t = Math.floorDiv(from, period) * period;
        for (int i = 0; t < to; i = (i + 1) % ps.size()) {
            long end = t + ps.get(i).minutes() * 60L;
            if (end > from) out.add(new Show(c, t, end, ps.get(i)));
            t = end;
        }
        return out;
    }

    private static String b64(String s) { return s == null ? null : Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8)); }

    /** One EPG listing with base64 title and description, as the app's EpgListing / B2CEPGListing read it. */
    static Map<String, Object> listing(Provider p, Show s, long now) {
        Provider.Channel c = s.channel();
        int archive = p.inArchive(c, s.start(), now) ? 1 : 0;
        return StubServers.m("id", s.id(), "epg_id", c.num(), "title", b64(s.prog().title()), "lang", "en",
                "start", Provider.iso(s.start()), "end", Provider.iso(s.end()), "description", b64(s.prog().description()),
                "channel_id", c.xmltvId(), "start_timestamp", s.start(), "end_timestamp", s.end(), "has_archive", archive,
                "now_playing", s.start() <= now && now < s.end() ? 1 : 0, "tv_archive", archive);
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String time(long sec) { return XMLTV.format(Instant.ofEpochSecond(sec).atOffset(ZoneOffset.UTC)); }

    /** XMLTV of every live channel with programmes in the guide window, gzipped. */
    static byte[] xmltvGz(Provider p, String base, long now) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (Writer w = new OutputStreamWriter(new GZIPOutputStream(bytes), StandardCharsets.UTF_8)) {
            w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<tv generator-info-name=\"stub-provider\">\n");
            List<Provider.Channel> guided = p.data.channels().stream().filter(c -> c.programmes() != null && !c.programmes().isEmpty()).toList();
            for (Provider.Channel c : guided)
                w.write("  <channel id=\"" + esc(c.xmltvId()) + "\">\n    <display-name>" + esc(c.name()) + "</display-name>\n    <icon src=\""
                        + esc(base + "/img/live/" + c.streamId() + ".png") + "\"/>\n  </channel>\n");
            for (Provider.Channel c : guided)
                for (Show s : shows(c, windowStart(p, now), windowEnd(p, now))) {
                    w.write("  <programme start=\"" + time(s.start()) + "\" stop=\"" + time(s.end()) + "\" channel=\"" + esc(c.xmltvId()) + "\">\n");
                    w.write("    <title lang=\"en\">" + esc(s.prog().title()) + "</title>\n");
                    if (s.prog().description() != null) w.write("    <desc lang=\"en\">" + esc(s.prog().description()) + "</desc>\n");
                    if (s.prog().category() != null) w.write("    <category lang=\"en\">" + esc(s.prog().category()) + "</category>\n");
                    w.write("  </programme>\n");
                }
            w.write("</tv>\n");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }
}
