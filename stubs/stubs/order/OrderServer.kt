// Stand-in for the app's accounts and order servers (vip/products, vip/order, pay/order,
// callback/sdk_callback): a small HTTP server on 127.0.0.1 that keeps its accounts, orders and
// VIP grants in memory. The app reaches it through the debug_net_choose / debug_net_host settings.
package stubs.order

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

object OrderServer {

    private class Product(val id: Int, val productId: String, val name: String, val amount: String, val days: Int)

    /** days -1 is a lifetime VIP. */
    private val products = listOf(
        Product(1, "vip_month", "VIP month", "4.99", 30),
        Product(2, "vip_year", "VIP year", "29.99", 365),
        Product(3, "vip_lifetime", "VIP lifetime", "59.99", -1)
    )
    /**
     * Accounts, orders and VIP grants live only in this object's memory, so they vanish with the
     * process and every test in it shares them.
     */
    private val tokens = ConcurrentHashMap<String, String>()
    private val orders = ConcurrentHashMap<String, Map<String, String>>()
    private val gson = Gson()

    /** The server's base url, e.g. http://127.0.0.1:40123; it starts on first use. */
    val url: String by lazy {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange -> exchange.use { handle(it) } }
        server.start()
        "http://127.0.0.1:${server.address.port}"
    }

    /** Opens an account, as the sign-in service does; returns its token. */
    fun register(uid: String): String = UUID.randomUUID().toString().also { tokens[uid] = it }

    private fun handle(exchange: HttpExchange) {
        val form = exchange.requestBody.readBytes().toString(Charsets.UTF_8).split('&').filter { it.contains('=') }
            .associate { it.substringBefore('=').decode() to it.substringAfter('=').decode() }
        val answer = when (exchange.requestURI.path.removePrefix("/api/accounts")) {
            "/vip/products" -> ok(products.mapIndexed { rank, p ->
                mapOf("id" to p.id, "product_id" to p.productId, "product_name" to p.name, "rank" to rank)
            })
            "/vip/order" -> createUserOrder(form)
            "/pay/order" -> payOrder(form)
            "/callback/sdk_callback" -> verify(form)
            else -> null
        }
        val bytes = (answer ?: "not found").toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(if (answer == null) 404 else 200, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun createUserOrder(form: Map<String, String>): String {
        val uid = form["uid"].orEmpty()
        if (uid.isEmpty() || tokens[uid] != form["token"]) return answer(4009, "token error", null)
        val product = products.firstOrNull { it.productId == form["product_id"] } ?: return answer(0, "no such product", null)
        val last = orders.values.lastOrNull { it["uid"] == uid && it["paid"] == "1" }
        val order = linkedMapOf(
            "m_order_id" to "M${orders.size + 1}${System.currentTimeMillis()}", "mid" to "stand-in", "uid" to uid,
            "order_name" to product.productId, "pay_type" to form["pay_type"].orEmpty(),
            "client_type" to form["client_type"].orEmpty(), "pay_amount" to product.amount, "unit" to "USD",
            "pay_channel" to form["pay_type"].orEmpty(), "channel_id" to "1", "callback_url" to "",
            "pay_channel_detail" to form["pay_type"].orEmpty(), "phone_number" to "",
            "vip_id" to last?.get("order_name").orEmpty(), "subscription_id" to last?.get("purchase_token").orEmpty()
        )
        order["checksum"] = checksum(order)
        orders[order.getValue("m_order_id")] = order
        return ok(order)
    }

    private fun payOrder(form: Map<String, String>): String {
        val order = orders[form["m_order_id"]]
        if (order == null || form["checksum"] != order["checksum"]) return answer(0, "unknown order", null)
        return ok(mapOf("uid" to order["uid"], "mid" to order["mid"], "order_id" to order["m_order_id"],
            "checksum" to order["checksum"], "amount" to order["pay_amount"]))
    }

    /** A purchase counts when it names the order's product and is purchased; the order's user becomes VIP. */
    private fun verify(form: Map<String, String>): String {
        val order = orders[form["order_id"]]
        if (order == null || order["mid"] != form["mid"]) return answer(0, "unknown order", null)
        val purchase = runCatching { JsonParser.parseString(form["data"]).asJsonObject }.getOrNull()
            ?: return answer(0, "not a purchase", null)
        val sku = purchase.get("productId")?.asString ?: purchase.getAsJsonArray("productIds")?.firstOrNull()?.asString
        // Only the purchase's own fields are read: no signature is checked and Google Play is
        // never asked, so JSON naming the order's product with purchaseState 0, or with no
        // purchaseState at all, makes the user VIP.
        if (sku != order["order_name"] || purchase.get("purchaseState")?.asInt ?: 0 != 0) {
            return answer(0, "purchase does not match the order", null)
        }
        orders[order.getValue("m_order_id")] = order + mapOf("paid" to "1", "purchase_token" to purchase.get("purchaseToken")?.asString.orEmpty())
        val days = products.first { it.productId == sku }.days
        val user = JsonObject()
        user.addProperty("uid", order["uid"])
        user.addProperty("vip_expire", if (days < 0) -1 else System.currentTimeMillis() / 1000 + days * 86400L)
        return ok(user)
    }

    private fun checksum(order: Map<String, String>) = MessageDigest.getInstance("SHA-1")
        .digest(order.toSortedMap().toString().toByteArray()).joinToString("") { "%02x".format(it) }

    private fun ok(data: Any) = answer(1, "", data)

    private fun answer(status: Int, msg: String, data: Any?) = gson.toJson(mapOf("status" to status, "msg" to msg, "data" to data))

    private fun String.decode() = URLDecoder.decode(this, "UTF-8")
}
