/*
 * Turns a stream id into a Base64 hash of its MD5 digest.
 */
package com.norrovo.p2pml.native_.utils

import android.util.Base64
import java.security.MessageDigest

object InfoHashGenerator {
    fun generate(streamId: String): String {
        val input = "v2-$streamId-main-0"
        val md5Bytes = MessageDigest.getInstance("MD5").digest(input.toByteArray())
        // ISO-8859-1 maps bytes one-to-one, so this drops the first of 16 digest bytes, leaving 15
        // (20 Base64 chars).
        val str = String(md5Bytes, Charsets.ISO_8859_1).substring(1)
        val hashBytes = str.toByteArray(Charsets.ISO_8859_1)
        return Base64.encodeToString(hashBytes, Base64.NO_WRAP)
    }
}
