package com.torrador.app.network

import com.torrador.app.BuildConfig
import com.torrador.app.data.local.SessionManager
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory

/**
 * App's single network entry point. Builds OkHttp + Retrofit + a JSON converter that ignores
 * unknown keys and coerces input values, and injects:
 *   - Accept: application/json
 *   - Authorization: Bearer <token> when SessionManager has a token
 *   - HttpLoggingInterceptor at BODY level in debug only
 */
object ApiClient {

    /**
     * Unknown server fields are ignored rather than failing decoding, and coerceInputValues makes
     * a null or unknown enum value fall back to the property default where one exists.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        coerceInputValues = true
    }

    fun create(sessionManager: SessionManager): ApiService {
        // Runs for every request on OkHttp's calling thread; runBlocking holds that thread until
        // the token read finishes.
        val authInterceptor = Interceptor { chain ->
            // The interceptor is not suspending, so the session token is read by blocking.
            val token = runBlocking { sessionManager.getToken() }

            val request = chain.request().newBuilder()
                .addHeader("Accept", "application/json")
                .apply {
                    // A null or blank token means no Authorization header, so the request goes out
                    // unauthenticated.
                    if (!token.isNullOrBlank()) addHeader("Authorization", "Bearer $token")
                }
                .build()
            chain.proceed(request)
        }

        val logging = HttpLoggingInterceptor().apply {
            level = if (BuildConfig.DEBUG) HttpLoggingInterceptor.Level.BODY
                    else HttpLoggingInterceptor.Level.NONE
            // Logging runs after the auth interceptor and so sees the Bearer header; redaction
            // keeps the token out of debug logs.
            redactHeader("Authorization")
        }

        val client = OkHttpClient.Builder()
            .addInterceptor(authInterceptor)
            .addInterceptor(logging)
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .build()

        // Base URL ends in "/" so relative paths such as "settings" resolve under api/v1/.
        return Retrofit.Builder()
            .baseUrl(BuildConfig.BASE_URL)
            .client(client)
            .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
            .build()
            .create(ApiService::class.java)
    }
}

/**
 * Returns the "message" field inside an error response body.
 * Falls back to [fallback] if the body is missing, unreadable or malformed.
 */
fun parseErrorMessage(errorBody: ResponseBody?, fallback: String): String {
    // string() consumes the body, so it can be read only once. A non-object body, a non-primitive
    // message or bad JSON all fall back.
    return errorBody?.let {
        try {
            Json { ignoreUnknownKeys = true }
                .parseToJsonElement(it.string())
                .jsonObject["message"]?.jsonPrimitive?.content
        } catch (e: Exception) { null }
    } ?: fallback
}
