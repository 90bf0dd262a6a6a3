/*
 * Keeps one mutable NetConfig for the process; RetrofitClient reads its interceptors when built,
 * so later changes reach only clients built afterwards.
 */
package lib.shared.feature.network

import okhttp3.Interceptor

/**
 * Holds the network config shared by every client the app builds.
 */
object NetworkManager {

    class NetConfig {
        var interceptors: List<Interceptor>? = null
        var extraConfig: Map<String, String>? = null
    }

    private val netConfig = NetConfig()

    @JvmStatic
    fun getNetConfig(): NetConfig = netConfig
}
