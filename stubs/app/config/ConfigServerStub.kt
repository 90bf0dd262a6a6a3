// Stand-in for the app's config server (not reachable here): serves on 127.0.0.1 the config
// sections put into it, in the form SectionRequest reads ({"status":1,"data":base64 JSON}).
package app.config

import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Base64

class ConfigServerStub {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val sections = JsonObject()
    private val updateTimes = HashMap<String, Long>()

    /** The base address to put in the "config_host" setting. */
    val url: String get() = "http://127.0.0.1:${server.address.port}/"

    @Synchronized
    fun put(section: String, function: String, values: JsonObject) {
        val functions = sections.getAsJsonObject(section) ?: JsonObject().also { sections.add(section, it) }
        functions.add(function, values)
        updateTimes[section] = System.currentTimeMillis()
    }

    fun start(): ConfigServerStub = apply {
        server.createContext("/") { exchange ->
            val form = exchange.requestBody.readBytes().toString(Charsets.UTF_8).split('&').filter { it.contains('=') }
                .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
            val body = JsonObject().apply {
                addProperty("status", 1)
                addProperty("data", Base64.getEncoder().encodeToString(since(form["section_utimes"]?.toLongOrNull() ?: 0L).toByteArray()))
            }.toString().toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
    }

    fun stop() = server.stop(0)

    /** The sections changed after [time], with the time of this answer for the next request. */
    @Synchronized
    private fun since(time: Long): String {
        val changed = JsonObject()
        sections.entrySet().filter { (updateTimes[it.key] ?: 0L) > time }.forEach { changed.add(it.key, it.value) }
        return JsonObject().apply {
            addProperty("utime", (updateTimes.values.maxOrNull() ?: time).coerceAtLeast(time).toString())
            add("sections", changed)
        }.toString()
    }
}
