/*
 * Declares the Retrofit calls for login and code activation. All of them return the same auth
 * response shape.
 */
package com.pridavo.oneplay.data.repository

import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

interface CustomProviderAuthService {
    @POST("play/b2c/v1/auth")
    suspend fun login(@Body authRequest: CustomProviderAuthRequest): CustomProviderAuthResponse
    
    /**
     * The same activation endpoint is reachable three ways: a JSON body here, a form field below,
     * and a query string via GET. Each way sends the code differently.
     */
    @Headers("Content-Type: application/json")
    @POST("play/b2c/v1/activate-with-code")
    suspend fun activateCode(@Body activationRequest: CustomProviderActivationRequest): CustomProviderAuthResponse
    
    @FormUrlEncoded
    @POST("play/b2c/v1/activate-with-code")
    suspend fun activateCodeForm(@Field("code") code: String): CustomProviderAuthResponse
    
    @GET("play/b2c/v1/activate-with-code")
    suspend fun activateCodeGet(@Query("code") code: String): CustomProviderAuthResponse
}
