/*
 * Gives a test class one ad-server stub for all its tests, started before the first test and
 * stopped after the last. It also provides a polling helper for asynchronous work.
 */
package com.torrono.sdk.stub

import android.os.Looper
import org.junit.AfterClass
import org.junit.BeforeClass
import org.robolectric.Shadows.shadowOf

/**
 * Tests against the ad-server stand-in, started on the port of the app's ad_domain setting before MyApp
 * starts the SDK.
 */
abstract class AdServerTest {
    companion object {
        lateinit var server: AdServerStub

        @BeforeClass
        @JvmStatic
        fun startServer() {
            // The port is fixed rather than chosen by the system, because the app reads its ad
            // address from settings.
            server = AdServerStub(8708)
        }

        @AfterClass
        @JvmStatic
        fun stopServer() = server.stop()
    }

    /** Polls [condition] for up to 10 s, running the main looper's due tasks between polls. */
    protected fun waitFor(condition: () -> Boolean): Boolean {
        repeat(100) {
            if (condition()) return true
            // Idling between polls runs main-thread callbacks the condition may depend on. The
            // condition is checked first, so a result that is already true returns without idling.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(100)
        }
        return false
    }
}
