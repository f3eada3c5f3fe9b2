/*
 * Retrofit converter that parses a response body into a Jsoup Document, using the XML parser for
 * XML media types and the HTML parser otherwise.
 */
package com.pridavo.retrofit_jsoup.converter

import java.nio.charset.Charset
import okhttp3.ResponseBody
import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import org.jsoup.parser.Parser
import retrofit2.Converter

class JsoupConverter(
    private val baseUri: String
) : Converter<ResponseBody, Document> {
    override fun convert(value: ResponseBody): Document {
        val contentType = value.contentType()
        val charset = contentType?.charset() ?: Charset.forName("UTF-8")
        // Drop parameters such as "; charset=..." before comparing the media type
        val mediaType = value.contentType().toString().substringBefore(';').trim()
        // A missing content type becomes the string "null" and so selects HTML. For example,
        // "text/xml; charset=ISO-8859-1" is trimmed to "text/xml" and selects XML.
        val parser = if (mediaType == "application/xml" || mediaType == "text/xml") {
            Parser.xmlParser()
        } else {
            Parser.htmlParser()
        }
        return Jsoup.parse(value.byteStream(), charset.name(), baseUri, parser)
    }
}
