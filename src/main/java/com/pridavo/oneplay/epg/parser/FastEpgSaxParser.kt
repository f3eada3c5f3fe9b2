/*
 * Turns an XMLTV stream into channel records and EpgProgram rows for one provider in a single SAX
 * pass. parseEpgXml creates a new Handler for each call, runs the parser over the stream, and
 * returns whatever the handler collected. The handler keeps the state of the element being read: a
 * text buffer that is switched on only for leaf elements of interest, the current channel's id and
 * name, and the fields of the open programme. Each closing programme tag turns that state into one
 * EpgProgram. The date formats belong to the handler, so parallel calls do not share them.
 */
package com.pridavo.oneplay.epg.parser

import com.pridavo.oneplay.database.entities.EpgProgram
import java.io.InputStream
import java.io.StringReader
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import javax.xml.parsers.SAXParserFactory
import org.xml.sax.Attributes
import org.xml.sax.InputSource
import org.xml.sax.helpers.DefaultHandler

/**
 * Streaming XMLTV parser: reads <channel> and <programme> elements in one SAX pass, so the guide
 * is never held as a document tree. Programmes keep the XMLTV channel id as their channelId.
 */
class FastEpgSaxParser {

    /**
     * If a channel has no display-name, its id is used as its name as well.
     */
    data class EpgChannel(
        val id: String,
        val displayName: String
    )

    /**
     * Channels and programmes appear in the order their elements occur in the stream.
     */
    data class ParsedEpg(
        val channels: List<EpgChannel>,
        val programs: List<EpgProgram>
    )

    /**
     * Parsing runs on the caller's thread until the stream ends. Parser and SAX exceptions
     * propagate to the caller, and nothing is returned for a stream that fails partway through.
     */
    fun parseEpgXml(inputStream: InputStream, providerId: String): ParsedEpg {
        val handler = Handler(providerId)
        val factory = SAXParserFactory.newInstance()
        // Not every parser knows this feature; without it the guide still parses.
        runCatching { factory.setFeature("http://xml.org/sax/features/external-general-entities", false) }
        /**
         * The handler's resolveEntity returns an empty source, so a DOCTYPE that names an external
         * DTD is read as empty instead of being fetched.
         */
        factory.newSAXParser().parse(inputStream, handler)
        return ParsedEpg(handler.channels, handler.programs)
    }

    /**
     * The handler lives for one parse only, so its lists and its per-element state start empty on
     * every call.
     */
    private class Handler(private val providerId: String) : DefaultHandler() {
        val channels = mutableListOf<EpgChannel>()
        val programs = mutableListOf<EpgProgram>()

        /**
         * This is taken once per parse, so every programme from the same file carries the same
         * lastUpdated value.
         */
        private val parsedAt = System.currentTimeMillis()
        // XMLTV times look like "20240101120000 +0000"; a time without an offset is read as UTC.
        private val timeWithOffset = SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US)
        /**
         * This format reads only the first 14 characters of a time and fixes them to UTC. For
         * example, "20240101120000" gives noon UTC on 1 January 2024.
         */
        private val timeUtc = SimpleDateFormat("yyyyMMddHHmmss", Locale.US).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }

        /**
         * The text buffer is shared by all collected elements. It is cleared when each collected
         * element starts and again at every end tag, so text from one element never carries into
         * the next.
         */
        private val text = StringBuilder()
        /**
         * This flag is true only between the start of a collected element and the next end tag.
         * Whitespace and text in other elements are therefore ignored.
         */
        private var collecting = false

        private var channelId: String? = null
        private var displayName: String? = null

        /**
         * This flag keeps channel and display-name handling from reacting to anything inside a
         * programme.
         */
        private var inProgramme = false
        private var programChannel: String? = null
        private var start: Long? = null
        private var stop: Long? = null
        /**
         * These are the first text values of the open programme, keyed by element name, plus
         * "icon" for the first icon's src and "rating" for the first value element. They are
         * cleared when each programme starts.
         */
        private val fields = mutableMapOf<String, String>()
        private val directors = mutableListOf<String>()
        private val actors = mutableListOf<String>()

        // XMLTV files usually name xmltv.dtd; nothing external is fetched, the DTD is read as empty.
        override fun resolveEntity(publicId: String?, systemId: String?): InputSource = InputSource(StringReader(""))

        /**
         * Matching uses qName, the element's full tag name, and not localName, so namespace
         * prefixes would have to match exactly.
         */
        override fun startElement(uri: String?, localName: String?, qName: String, attributes: Attributes) {
            when (qName) {
                "channel" -> if (!inProgramme) {
                    // If the id attribute is missing, channelId stays null, and that channel is
                    // skipped when it closes.
                    channelId = attributes.getValue("id")
                    displayName = null
                }
                "programme" -> {
                    inProgramme = true
                    programChannel = attributes.getValue("channel")
                    // A start or stop that cannot be parsed becomes null, and addProgram then
                    // drops the programme.
                    start = parseTime(attributes.getValue("start"))
                    stop = parseTime(attributes.getValue("stop"))
                    // Fields, directors and actors are cleared here, so values from the previous
                    // programme never leak into this one.
                    fields.clear()
                    directors.clear()
                    actors.clear()
                }
                "icon" -> if (inProgramme) attributes.getValue("src")?.let { fields.putIfAbsent("icon", it) }
                "display-name", "title", "sub-title", "desc", "category", "episode-num", "value",
                "director", "actor", "date", "country" -> {
                    // The buffer is reset at the start tag, so only this element's own text is
                    // collected.
                    text.setLength(0)
                    collecting = true
                }
            }
        }

        /**
         * SAX may deliver one text node in several chunks, so each chunk is appended rather than
         * replacing the buffer.
         */
        override fun characters(ch: CharArray, start: Int, length: Int) {
            if (collecting) text.append(ch, start, length)
        }

        /**
         * This runs for every end tag, collected or not, and the buffer is always cleared before
         * the element is handled.
         */
        override fun endElement(uri: String?, localName: String?, qName: String) {
            // Surrounding whitespace is trimmed, so an element containing only whitespace counts
            // as empty and is not stored.
            val value = text.toString().trim()
            collecting = false
            text.setLength(0)
            when (qName) {
                "display-name" -> if (!inProgramme && displayName == null) displayName = value
                "channel" -> if (!inProgramme) {
                    // A channel is recorded only if its start tag carried an id. Its name falls
                    // back to that id, so a channel without a display-name gets its id as its
                    // name.
                    channelId?.let { channels.add(EpgChannel(it, displayName ?: it)) }
                    channelId = null
                }
                "director" -> if (inProgramme && value.isNotEmpty()) directors.add(value)
                "actor" -> if (inProgramme && value.isNotEmpty()) actors.add(value)
                // The first of each repeated element (title per language, categories) is kept.
                "title", "sub-title", "desc", "category", "episode-num", "date", "country" ->
                    if (inProgramme && value.isNotEmpty()) fields.putIfAbsent(qName, value)
                "value" -> if (inProgramme && value.isNotEmpty()) fields.putIfAbsent("rating", value)
                "programme" -> {
                    // The programme is closed before addProgram runs, so any element after it
                    // counts as outside a programme again.
                    inProgramme = false
                    addProgram()
                }
            }
        }

        /**
         * The programme is built from the state gathered since its start tag. Only channel, start
         * and stop are required, and a missing title becomes an empty string.
         */
        private fun addProgram() {
            val channel = programChannel
            val startTime = start
            val endTime = stop
            // A programme without a channel, start or stop cannot be placed in the guide.
            if (channel.isNullOrEmpty() || startTime == null || endTime == null) return
            // Directors and actors are joined with ", " or left null when there are none. year
            // keeps the first four characters of date, so "20230415" gives "2023".
            programs.add(
                EpgProgram(
                    providerId = providerId,
                    channelId = channel,
                    title = fields["title"] ?: "",
                    description = fields["desc"],
                    startTime = startTime,
                    endTime = endTime,
                    icon = fields["icon"],
                    rating = fields["rating"],
                    category = fields["category"],
                    episodeNum = fields["episode-num"],
                    subTitle = fields["sub-title"],
                    directors = directors.takeIf { it.isNotEmpty() }?.joinToString(", "),
                    actors = actors.takeIf { it.isNotEmpty() }?.joinToString(", "),
                    year = fields["date"]?.take(4),
                    country = fields["country"],
                    lastUpdated = parsedAt
                )
            )
        }

        /**
         * Returns epoch milliseconds, or null for a missing value or one shorter than 14
         * characters.
         */
        private fun parseTime(value: String?): Long? {
            // A 14-digit minimum makes sure the UTC fallback can always take a full substring.
            val v = value?.trim()?.takeIf { it.length >= 14 } ?: return null
            // The form with an offset is tried first. For example, "20240101120000 +0100" gives
            // 11:00 UTC. Using a ParsePosition makes a failed parse return null instead of
            // throwing.
            timeWithOffset.parse(v, ParsePosition(0))?.let { return it.time }
            // When there is no usable offset, the first 14 digits are read as UTC. Any trailing
            // text is ignored, and an unparseable prefix gives null.
            return timeUtc.parse(v.substring(0, 14), ParsePosition(0))?.time
        }
    }
}
