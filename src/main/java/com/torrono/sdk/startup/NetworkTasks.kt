/*
 * Start-up work run from suspend calls. startNetworkTasks installs a network listener that records
 * each availability change and, whenever the network returns, launches runTaskOnNetworkIsAvailable
 * in a new coroutine. It also runs that task once right away. prefetchAds and warmUpWebView move
 * slow first-use costs, opening the database and loading the WebView engine, onto the right thread
 * ahead of the first ad.
 */
package com.torrono.sdk.startup

import android.app.Application
import android.content.Context
import com.torrono.sdk.coroutine.launch
import com.torrono.sdk.core.base.koin.CoreModule
import com.torrono.sdk.core.data.koin.DataModule
import com.torrono.sdk.core.data.runTaskOnNetworkIsAvailable
import com.torrono.sdk.core.domain.ui.common.webview.FAdWebView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class NetworkStatusCallback(val onAvailable: () -> Unit, val onLost: () -> Unit)

/**
 * The start-up network work (config pull, event push, tracking-link flush), run again each time
 * the network comes back.
 */
internal suspend fun startNetworkTasks() {
    /**
     * Replaces any earlier listener. The relaunch runs in its own coroutine, so the listener
     * returns without waiting for the tasks.
     */
    CoreModule.networkStatusRunner.listener = { available ->
        CoreModule.runTimeVariate.isNetWorkAvailable = available
        if (available) launch { runTaskOnNetworkIsAvailable(null) }
    }
    /**
     * Runs once now in the caller's coroutine, not only on a later network change.
     */
    runTaskOnNetworkIsAvailable(null)
}

/**
 * Opens the ad database off the main thread, so the first ad request finds it ready.
 */
internal suspend fun prefetchAds(application: Application) = withContext(Dispatchers.IO) {
    // Getting writableDatabase forces the open helper to open or create the database, here on the
    // IO dispatcher.
    DataModule.appDatabase.openHelper.writableDatabase
}

/**
 * Makes one ad WebView on the main thread, so the WebView engine is loaded before the first ad.
 */
internal suspend fun warmUpWebView(context: Context) = withContext(Dispatchers.Main) {
    // A WebView must be built on the main thread; the instance is thrown away once built.
    FAdWebView(context)
}
