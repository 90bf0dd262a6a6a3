/*
 * Refetches config periodically on the main thread: schedule stores the interval and posts the
 * first run, and each run fetches then reposts itself after the same interval.
 */
package app.config

import app.log.Logger

class RefreshScheduler : Runnable {

    var intervalSeconds: Long = 0L

    fun schedule(intervalInSeconds: Long) {
        intervalSeconds = intervalInSeconds
        // Zero or negative stops the cycle.
        if (intervalSeconds <= 0) {
            ConfigUtils.mainHandler.removeCallbacks(this)
            Logger.d(
                "config",
                "intervalInSeconds can't <= 0"
            )
            return
        }
        ConfigUtils.mainHandler.removeCallbacks(this)
        ConfigUtils.mainHandler.postDelayed(this, intervalInSeconds * 1000)
    }

    override fun run() {
        ConfigManager.fetchConfig()
        ConfigUtils.mainHandler.postDelayed(this, intervalSeconds * 1000)
    }

}
