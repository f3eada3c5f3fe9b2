/*
 * Retrofit converter that reads a whole response body as a UTF-8 string.
 */
package com.pridavo.oneplay.utils

import okhttp3.ResponseBody
import retrofit2.Converter

class StringConverter : Converter<ResponseBody, String> {

    override fun convert(value: ResponseBody): String {
        return value.bytes().toString(Charsets.UTF_8)
    }
}
