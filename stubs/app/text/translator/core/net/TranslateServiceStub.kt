// Stand-in for the translation service, which the app names nowhere and which is not available here.
// start() serves, once per process, HTTP on 127.0.0.1 (JDK com.sun.net.httpserver, a free port) and
// returns the address to put in the "translate_host" setting (TranslateClient; TranslateSettingActivity).
// GET /translate?sl=&tl=&q= answers {"sl":sl,"tl":tl,"text":"[sl→tl] q"}, computed from the request;
// an empty q answers 400 {"error":"empty text"}.
package app.text.translator.core.net

import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder

object TranslateServiceStub {
    private var server: HttpServer? = null

    @Synchronized
    fun start(): String {
        val running = server ?: HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/translate") { exchange ->
                val query = (exchange.requestURI.rawQuery ?: "").split("&").filter { it.contains("=") }
                    .associate { URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
                val sl = query["sl"] ?: "auto"
                val tl = query["tl"] ?: "en"
                val q = query["q"] ?: ""
                val answer = JsonObject()
                val code = if (q.isBlank()) {
                    answer.addProperty("error", "empty text"); 400
                } else {
                    answer.addProperty("sl", sl); answer.addProperty("tl", tl)
                    answer.addProperty("text", "[$sl→$tl] $q"); 200
                }
                val bytes = answer.toString().toByteArray()
                exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
                exchange.sendResponseHeaders(code, bytes.size.toLong())
                exchange.responseBody.use { it.write(bytes) }
            }
            start()
            server = this
        }
        return "http://127.0.0.1:${running.address.port}"
    }
}
