/*
 * Posts a JSON string to the resource endpoint, returning sendPost's result.
 */
package com.valvotra

import com.valvotra.http.RequestHandler

suspend fun userApiWorker(jsonStr: String): String? {
    return RequestHandler.sendPost("https://api.service.example/v1/resource", jsonStr)
}
