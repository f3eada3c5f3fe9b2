package com.pridavo.oneplay.epg.api

import com.pridavo.oneplay.utils.CustomProviderManager
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Shared B2CPlayerApiService that always talks to the active provider. Retrofit is built once on a
 * placeholder base that is never contacted; each request is moved onto the active provider's
 * baseUrl when it is sent, so the service follows provider switches without being rebuilt.
 */
object ApiClient {

    private const val PLACEHOLDER_BASE_URL = "http://active-provider.invalid/"

    private val okHttpClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .addInterceptor { chain ->
                val request = chain.request()
                // Thrown as IOException so the failure reaches the caller of the suspend call.
                val provider = runCatching { CustomProviderManager.getActiveProviderSync() }.getOrNull()
                    ?: throw IOException("No active provider")
                val baseUrl = if (provider.baseUrl.endsWith("/")) provider.baseUrl else "${provider.baseUrl}/"
                val url = baseUrl.toHttpUrlOrNull()
                    ?.resolve(request.url.toString().removePrefix(PLACEHOLDER_BASE_URL))
                    ?: throw IOException("Invalid provider base URL")
                chain.proceed(request.newBuilder().url(url).build())
            }
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build()
    }

    val apiService: B2CPlayerApiService by lazy {
        Retrofit.Builder()
            .baseUrl(PLACEHOLDER_BASE_URL)
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(B2CPlayerApiService::class.java)
    }
}
