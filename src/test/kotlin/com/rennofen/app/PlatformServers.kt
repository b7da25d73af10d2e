/*
 * A single local HTTPS mock server acts as the JVM's HTTP and HTTPS proxy for every listed host,
 * answering each tunnelled request from a route table keyed by host plus path. The init block runs
 * once, on first access to the object. It issues one certificate naming all hosts, writes it into
 * a temporary PKCS12 trust store that the JVM is pointed at, starts the server and sets the proxy
 * properties. Tests register answers with json, redirect or on before the app makes its calls, and
 * any key left unregistered gets a 404.
 */
package com.rennofen.app

import mockwebserver3.Dispatcher
import mockwebserver3.MockResponse
import mockwebserver3.MockWebServer
import mockwebserver3.RecordedRequest
import okhttp3.Protocol
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import java.io.File
import java.security.KeyStore

/**
 * Stand-in for the video platforms' servers: one local HTTPS server that the app reaches as its
 * proxy, trusted through a test trust store, answering each request by its real host and path.
 */
object PlatformServers {
    /**
     * Each host becomes a subject alternative name of the one certificate, so a host missing from
     * this list fails the TLS hostname check.
     */
    private val hosts = listOf(
        "www.acfun.cn", "api.bilibili.com", "b23.tv", "v2.doupai.cc", "v.douyin.com", "www.iesdouyin.com",
        "haokan.baidu.com", "liveapi.huya.com", "v.kuaishou.com", "www.kuaishou.com", "www.pearvideo.com",
        "m.oasis.weibo.cn", "www.meipai.com", "share.ippzone.com", "h5.pipix.com", "api.pipix.com",
        "xspshare.baidu.com", "quanmin.hao222.com", "kg.qq.com", "v.6.cn", "m.6.cn", "weibo.com", "m.weibo.cn",
        "h5.video.weibo.com", "isee.weishi.qq.com", "h5.weishi.qq.com", "v.ixigua.com", "m.ixigua.com",
        "www.xinpianchang.com", "mod-api.xinpianchang.com", "share.xiaochuankeji.cn", "www.xiaohongshu.com",
        "xhslink.com", "x.com", "t.co", "cdn.syndication.twimg.com", "short.example", "video.example",
    )
    /**
     * The key is the host with the encoded path appended and no separator, so "v.6.cn" plus
     * "/coop/mobile/index.php" gives "v.6.cn/coop/mobile/index.php". Registering the same key
     * again replaces the earlier answer.
     */
    private val routes = HashMap<String, (RecordedRequest) -> MockResponse>()

    init {
        val cert = HeldCertificate.Builder().apply { hosts.forEach { addSubjectAlternativeName(it) } }.build()
        // Loading with nulls creates an empty store, so the trust store named below trusts only
        // this certificate.
        val store = KeyStore.getInstance("PKCS12").apply { load(null, null); setCertificateEntry("stand-in", cert.certificate) }
        val file = File.createTempFile("platforms", ".p12").apply { deleteOnExit() }
        file.outputStream().use { store.store(it, "changeit".toCharArray()) }
        System.setProperty("javax.net.ssl.trustStore", file.path)
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit")
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
        val server = MockWebServer()
        server.useHttps(HandshakeCertificates.Builder().heldCertificate(cert).build().sslSocketFactory())
        server.protocols = listOf(Protocol.HTTP_1_1)
        server.dispatcher = object : Dispatcher() {
            // This is a per-thread flag that is true after a CONNECT. Then peek expects a plain
            // request inside the tunnel; otherwise it expects an in-tunnel CONNECT on a fresh
            // connection.
            val tunnelled = ThreadLocal.withInitial { false }
            override fun peek() = if (tunnelled.get()) MockResponse() else MockResponse.Builder().inTunnel().build()
            override fun dispatch(request: RecordedRequest): MockResponse {
                tunnelled.set(request.method == "CONNECT")
                if (request.method == "CONNECT") return MockResponse.Builder().inTunnel().build()
                // Inside the tunnel the request URL carries the real target host, so one server
                // can tell every platform apart.
                val key = request.url.host + request.url.encodedPath
                // The lambda runs outside the lock, so a slow answer never blocks registrations
                // from other threads.
                val answer = synchronized(routes) { routes[key] }?.invoke(request) ?: MockResponse(code = 404)
                // One request per tunnel, so the next connection on this thread starts with its CONNECT.
                return answer.newBuilder().setHeader("Connection", "close").build()
            }
        }
        server.start()
        // These are set only after start, because the port is known only once the server is bound.
        for (scheme in listOf("https", "http")) {
            System.setProperty("$scheme.proxyHost", "127.0.0.1")
            System.setProperty("$scheme.proxyPort", server.port.toString())
        }
    }

    /** Answers host+path (e.g. "v.6.cn/coop/mobile/index.php") with body. */
    fun json(hostAndPath: String, body: String) = on(hostAndPath) { MockResponse(body = body) }

    /**
     * The client follows the Location header, so the target URL needs its own route.
     */
    fun redirect(hostAndPath: String, location: String) =
        on(hostAndPath) { MockResponse.Builder().code(302).addHeader("Location", location).build() }

    /**
     * The answer receives the recorded request, so it can vary by query or body.
     */
    fun on(hostAndPath: String, answer: (RecordedRequest) -> MockResponse) {
        synchronized(routes) { routes[hostAndPath] = answer }
    }
}
