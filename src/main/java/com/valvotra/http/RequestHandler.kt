package com.valvotra.http

import java.net.HttpURLConnection
import java.net.URL

/**
 * Posts JSON to the backend and returns the reply body, or null when the request fails.
 * The system property "valvotra.backend" (for example "http://127.0.0.1:8080") replaces the
 * scheme and host of every URL, so the app can be pointed at another server.
 */
object RequestHandler {

    @JvmStatic
    fun sendPost(requestURL: String, postDataParams: String): String? {
        return post(requestURL, postDataParams)
    }

    /** For the endpoints that need no signed-in user, such as the policy. */
    @JvmStatic
    fun sendGeneralPost(requestURL: String, postDataParams: String): String? {
        return post(requestURL, postDataParams)
    }

    private fun post(requestURL: String, body: String): String? {
        return try {
            val url = URL(requestURL)
            val target = System.getProperty("valvotra.backend")
                ?.let { URL(it.trimEnd('/') + url.file) } ?: url
            val conn = target.openConnection() as HttpURLConnection
            conn.requestMethod = "POST"
            conn.connectTimeout = 15000
            conn.readTimeout = 15000
            conn.doOutput = true
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8")
            conn.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
            if (conn.responseCode !in 200..299) {
                null
            } else {
                conn.inputStream.use { String(it.readBytes(), Charsets.UTF_8) }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
