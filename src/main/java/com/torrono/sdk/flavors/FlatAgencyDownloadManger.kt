/*
 * Defines a download contract for apps advertised in ads. A caller fills a RequestModel, passes it
 * to requestDownload, and gets back a RequestResultModel with a success flag and a downloadId. All
 * three models implement Serializable.
 */
package com.torrono.sdk.flavors

import androidx.annotation.Keep

import java.io.Serializable

@Keep
interface FlatAgencyDownloadManger {

    @Keep
    class RequestModel(
        val adUnitId: String,
        val downloadUrl: String,
        val appBundle: String,
        val reqId: String,
        val title: String,
        val iconUrl: String,
        val appVer: String,
        val creativeId: String,
        val impId: String,
        val params: Map<String, String>?
    ) : Serializable

    /**
     * msg defaults to empty, so a result can be built from isSuccess and downloadId alone.
     */
    @Keep
    class RequestResultModel(val isSuccess: Boolean, val downloadId: String, val msg: String = "") :
        Serializable

    /**
     * Holds download state keyed by downloadId. code starts at -1 and msg at empty until they are
     * set, while reqId and params are fixed at construction.
     */
    @Keep
    class DownloadModel(
        var adUnitId: String,
        var downloadUrl: String,
        var appBundle: String,
        var downloadId: String,
        var code: Int = -1,
        var msg: String = "",
        val reqId: String,
        val params: Map<String, String>?
    ) : Serializable

    fun requestDownload(request: RequestModel): RequestResultModel

    /**
     * The empty companion object lets extension members be declared on the interface type itself.
     */
    companion object
}
