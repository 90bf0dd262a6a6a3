/*
 * The events and hits lists fill from the server's threads with every upload and tracking request,
 * so a test reads them after the SDK has called in, and stop frees the port.
 */
package com.torrono.sdk.stub

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Stand-in for the SDK's ad server (not rebuilt): on 127.0.0.1 it serves the config and the ads of
 * ad_server.json with their images (res/), the interactive ad page and its app files, takes event uploads and
 * counts tracking-link hits. While [answering] is false it answers 503, as an unreachable server would.
 * The port is free unless given (the app's ad_domain setting names one).
 */
class AdServerStub(port: Int = 0) {
    private val data: JsonObject = javaClass.getResourceAsStream("ad_server.json")!!.reader().use { JsonParser.parseReader(it).asJsonObject }
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    val events: MutableList<Map<String, String>> = CopyOnWriteArrayList()
    val hits: MutableList<String> = CopyOnWriteArrayList()
    @Volatile
    var answering = true

    val url: String get() = "http://127.0.0.1:${server.address.port}/"

    init {
        server.createContext("/") { handle(it) }
        server.start()
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val query = exchange.requestURI.query.orEmpty()
        if (!answering) return reply(exchange, 503, "")
        when {
            path == "/api/sdk/config" -> reply(exchange, 200, data["config"].toString())
            path == "/api/sdk/ads" -> {
                val unit = query.split("&").firstOrNull { it.startsWith("unitid=") }?.substringAfter("=")
                val ads = data["ads"].asJsonArray.filter { unit == null || it.asJsonObject["unitid"].asString == unit }
                // The data names its images and tracking links relative to this server.
                reply(exchange, 200, Gson().toJson(mapOf("ads" to ads)).replace("\"res/", "\"${url}res/").replace("\"track/", "\"${url}track/"))
            }
            path == "/api/tracker/tracking/sdk_log" && exchange.requestMethod == "POST" -> {
                val body = exchange.requestBody.reader().readText()
                JsonParser.parseString(body).asJsonArray.forEach { item ->
                    events.add(item.asJsonObject.entrySet().associate { it.key to it.value.asString })
                }
                reply(exchange, 200, """{"status":200,"msg":"ok"}""")
            }
            path == "/interactive" -> reply(exchange, 200, INTERACTIVE_PAGE, "text/html")
            // Every file download is the file's name in a line of text repeated 64 times, not a
            // real Android package, which is a ZIP archive.
            path.startsWith("/files/") -> reply(exchange, 200, "apk of ${path.substringAfterLast('/')}\n".repeat(64), "application/octet-stream")
            path.startsWith("/res/") -> {
                val bytes = javaClass.getResourceAsStream(path.substring(1))?.use { it.readBytes() } ?: return reply(exchange, 404, "")
                exchange.sendResponseHeaders(200, bytes.size.toLong())
                exchange.responseBody.use { it.write(bytes) }
            }
            path.startsWith("/track/") -> {
                hits.add(exchange.requestURI.toString())
                reply(exchange, 200, "")
            }
            else -> reply(exchange, 404, "")
        }
    }

    private fun reply(exchange: HttpExchange, code: Int, body: String, type: String = "application/json") {
        val bytes = body.toByteArray()
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) exchange.responseBody.use { it.write(bytes) }
        exchange.close()
    }

    fun stop() = server.stop(0)

    companion object {
        /** The interactive ad page: it asks the SDK's bridge for its params and offers one app download. */
        const val INTERACTIVE_PAGE = """<html><body><script>
function returnGlobalParam(p) { document.title = p.unitid; }
sdk_browser.getGlobalParam();
</script><button onclick="sdk_browser.addTask('com.example.game', location.origin + '/files/game.apk', 'game.apk', 'Game', 1, '', 'application/vnd.android.package-archive')">Get</button></body></html>"""
    }
}
