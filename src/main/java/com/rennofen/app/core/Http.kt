/*
 * Sends blocking HTTP requests through two shared OkHttp clients: one follows redirects, with 15 s
 * connect and 20 s read timeouts and connection retry, and the other stops at the first response.
 * Every request is built by buildRequest, and its headers default to a freshly chosen iOS
 * User-Agent. The redirect-following methods throw ParseException on a non-2xx status, while the
 * no-redirect methods return whatever the first response holds, including a 3xx.
 */
package com.rennofen.app.core

import java.util.concurrent.TimeUnit

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

object Http {

    /**
     * noRedirectClient is derived from this client with newBuilder, so it shares this client's
     * connection pool and timeouts.
     */
    private val client: OkHttpClient = OkHttpClient.Builder()
        .followRedirects(true)
        .followSslRedirects(true)
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(20, TimeUnit.SECONDS)
        .retryOnConnectionFailure(true)
        .build()

    /** 不跟随重定向的客户端（用于读取 Location） */
    private val noRedirectClient: OkHttpClient = client.newBuilder()
        .followRedirects(false)
        .followSslRedirects(false)
        .build()

    /**
     * A default argument is evaluated on each call, so every request that relies on it gets a
     * newly picked User-Agent.
     */
    fun defaultHeaders(): Map<String, String> = mapOf("User-Agent" to UserAgents.randomIos())

    private fun buildRequest(url: String, headers: Map<String, String>, body: RequestBody? = null): Request {
        val b = Request.Builder().url(url)
        headers.forEach { (k, v) -> b.header(k, v) }
        if (body != null) b.post(body) else b.get()
        return b.build()
    }

    /** GET 并返回响应文本（自动跟随重定向，抛出 IOException） */
    fun getText(url: String, headers: Map<String, String> = defaultHeaders()): String {
        // use closes the response even when the status check throws.
        client.newCall(buildRequest(url, headers)).execute().use { resp ->
            if (!resp.isSuccessful) throw ParseException("HTTP 请求失败, 状态码: ${resp.code}")
            return resp.body?.string() ?: ""
        }
    }

    /** GET 跟随重定向后返回最终 URL（如短链解析） */
    fun resolveFinalUrl(url: String, headers: Map<String, String> = defaultHeaders()): String {
        client.newCall(buildRequest(url, headers)).execute().use { resp ->
            if (!resp.isSuccessful) throw ParseException("HTTP 请求失败, 状态码: ${resp.code}")
            // After redirects, resp.request is the last hop, so a short link that answers 302 to a
            // long URL returns the long URL.
            return resp.request.url.toString()
        }
    }

    /** GET 不跟随重定向，返回 Location 头 */
    fun getLocation(url: String, headers: Map<String, String> = defaultHeaders()): String? {
        // There is no status check here: a 3xx response yields its Location, and a response
        // without that header yields null.
        noRedirectClient.newCall(buildRequest(url, headers)).execute().use { resp ->
            return resp.header("Location") ?: resp.header("location")
        }
    }

    /** GET 不跟随重定向，同时返回响应文本与 Location 头 */
    fun getTextNoRedirect(url: String, headers: Map<String, String> = defaultHeaders()): Pair<String, String?> {
        noRedirectClient.newCall(buildRequest(url, headers)).execute().use { resp ->
            val loc = resp.header("Location") ?: resp.header("location")
            val text = resp.body?.string() ?: ""
            return text to loc
        }
    }

    /**
     * GET 不跟随重定向，返回 Location 头 与 Set-Cookie 头（合并）。
     */
    fun getRedirect(url: String, headers: Map<String, String> = defaultHeaders()): RedirectResult {
        noRedirectClient.newCall(buildRequest(url, headers)).execute().use { resp ->
            val loc = resp.header("Location") ?: resp.header("location")
            // Cookie attributes after the first ';' are dropped, so "a=1; Path=/" and "b=2;
            // HttpOnly" become "a=1; b=2", and no cookies at all gives an empty string.
            val cookie = resp.headers("Set-Cookie").joinToString("; ") { it.substringBefore(';') }
            return RedirectResult(loc, cookie)
        }
    }

    /** POST 并返回响应文本 */
    fun postText(url: String, body: String, contentType: String = "application/json", headers: Map<String, String> = defaultHeaders()): String {
        val reqBody = body.toRequestBody(contentType.toMediaType())
        client.newCall(buildRequest(url, headers, reqBody)).execute().use { resp ->
            if (!resp.isSuccessful) throw ParseException("HTTP 请求失败, 状态码: ${resp.code}")
            return resp.body?.string() ?: ""
        }
    }
}
