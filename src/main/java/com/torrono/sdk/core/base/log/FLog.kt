/*
 * Wraps android.util.Log with a base tag and per-topic tags made by adding a suffix to it. Topic
 * helpers go through line at DEBUG, while the error helpers always log at ERROR under the base
 * tag. Network output is gated by isShowNetworkLog, which init copies from
 * SdkEnvironment.debugEnabled, so init must run after that flag is set.
 */
package com.torrono.sdk.core.base.log

import android.util.Log
import androidx.annotation.Keep
import com.torrono.sdk.config.SdkEnvironment

/**
 * The SDK's logger: one tag per channel, errors always on the error level.
 */
@Keep
object FLog {
    private const val TAG = "FlatSDK"

    enum class Level { DEBUG, INFO, WARN, ERROR }

    @JvmStatic
    var isShowNetworkLog = false

    @JvmStatic
    fun init() {
        isShowNetworkLog = SdkEnvironment.debugEnabled
    }

    @JvmStatic
    @JvmOverloads
    fun line(msg: String?, tag: String = TAG, level: Level = Level.DEBUG) {
        // A null message logs as empty text, so every call still writes a line.
        val text = msg ?: ""
        when (level) {
            Level.DEBUG -> Log.d(tag, text)
            Level.INFO -> Log.i(tag, text)
            Level.WARN -> Log.w(tag, text)
            Level.ERROR -> Log.e(tag, text)
        }
    }

    @JvmStatic
    fun error(msg: String?) {
        Log.e(TAG, msg ?: "")
    }

    @JvmStatic
    @JvmOverloads
    fun error(throwable: Throwable?, params: Map<String, *>? = null) {
        // When params are given, their text replaces the throwable's message; the stack trace is
        // attached either way.
        Log.e(TAG, params?.toString() ?: throwable?.message ?: "", throwable)
    }

    @JvmStatic
    fun errorLog(throwable: Throwable?) {
        // Same as error(throwable) with no params; a null throwable logs an empty message.
        Log.e(TAG, throwable?.message ?: "", throwable)
    }

    @JvmStatic
    fun ct(key: String, value: String) = line("$key:$value", "$TAG-ct")

    @JvmStatic fun splash(msg: String?) = line(msg, "$TAG-splash")
    @JvmStatic fun omSDK(msg: String?) = line(msg, "$TAG-omSDK")
    @JvmStatic fun adClicker(msg: String?) = line(msg, "$TAG-adClicker")
    @JvmStatic fun webView(msg: String?) = line(msg, "$TAG-webView")
    @JvmStatic fun openLog(msg: String?) = line(msg, "$TAG-open")
    @JvmStatic fun download(msg: String?) = line(msg, "$TAG-download")
    @JvmStatic fun destroyLog(msg: String?) = line(msg, "$TAG-destroy")
    @JvmStatic fun trackingLink(msg: String?) = line(msg, "$TAG-trackingLink")
    @JvmStatic fun pk(msg: String?) = line(msg, "$TAG-pk")
    @JvmStatic fun buckets(msg: String?) = line(msg, "$TAG-buckets")
    @JvmStatic fun layout(msg: String?) = line(msg, "$TAG-layout")
    @JvmStatic fun network(msg: String?) {
        // Silent unless isShowNetworkLog is on, whether set by init or directly.
        if (isShowNetworkLog) line(msg, "$TAG-network")
    }
    @JvmStatic fun koin(msg: String?) = line(msg, "$TAG-koin")
    @JvmStatic fun eventTrack(msg: String?) = line(msg, "$TAG-eventTrack")
    @JvmStatic fun afs(msg: String?) = line(msg, "$TAG-afs")
    @JvmStatic fun offlineAd(msg: String?) = line(msg, "$TAG-offlineAd")
    @JvmStatic fun file(msg: String?) = line(msg, "$TAG-file")
    @JvmStatic fun fileDelete(msg: String?) = line(msg, "$TAG-fileDelete")
    @JvmStatic fun view(msg: String?) = line(msg, "$TAG-view")
    /**
     * The tag is FlatSDK-jsBridge, not the method's name.
     */
    @JvmStatic fun jsBridgeBySDK(msg: String?) = line(msg, "$TAG-jsBridge")
    @JvmStatic fun js(msg: String?) = line(msg, "$TAG-js")
    @JvmStatic fun ad(msg: String?) = line(msg, "$TAG-ad")
    @JvmStatic fun video(msg: String?) = line(msg, "$TAG-video")
    @JvmStatic fun exposure(msg: String?) = line(msg, "$TAG-exposure")
}
