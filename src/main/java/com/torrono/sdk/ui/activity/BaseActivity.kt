/*
 * Base activity for the SDK's screens. On creation it restores class loaders for saved state on
 * two Android versions, then paints the status bar with the theme's primary color. initToolBar
 * installs a toolbar as the action bar with an optional up arrow, and selecting that up item
 * closes the activity. onResume swallows exceptions from the superclass and marks the framework's
 * call check as satisfied, so the activity keeps running.
 */
package com.torrono.sdk.ui.activity

import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.MenuItem
import android.view.WindowManager

import androidx.annotation.ColorInt
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.torrono.sdk.R
import com.torrono.sdk.core.base.log.FLog

open class BaseActivity : AppCompatActivity() {

    @Suppress("InlinedApi")
    override fun onCreate(savedInstanceState: Bundle?) {
        // On Android 9 and 10, give the saved-state bundles this activity's class loader
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q || Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
            savedInstanceState?.classLoader = classLoader
            savedInstanceState?.getBundle("androidx.lifecycle.BundlableSavedStateRegistry.key")?.run {
                keySet()?.forEach {
                    if (get(it) != null) {
                        (get(it) as Bundle).classLoader = classLoader
                    }
                }
            }
        }
        // Class loaders are set first because super.onCreate reads the saved state.
        super.onCreate(savedInstanceState)
        initSystemBarTint()
    }

    private fun initSystemBarTint() {
        // Translucent status is cleared and system-bar drawing is enabled, because statusBarColor
        // takes effect only when the latter flag is set.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = getStatusBarColor()
    }

    private fun getColorPrimary(): Int {
        val typedValue = TypedValue()
        this.theme.apply {
            try {
                resolveAttribute(R.attr.colorPrimary, typedValue, true)
            } catch (e: Throwable) {
                resolveAttribute(R.color.colorPrimary, typedValue, true)
            }
        }
        // If neither lookup resolves, data keeps TypedValue's default of 0.
        return typedValue.data
    }

    @ColorInt
    private fun getStatusBarColor(): Int {
        return getColorPrimary()
    }

    fun initToolBar(toolbar: Toolbar?, canBack: Boolean, title: String?) {
        toolbar?.title = title
        setSupportActionBar(toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(canBack)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // The activity finishes, yet the item is still passed to super and its result is
                // returned.
                finish()
                super.onOptionsItemSelected(item)
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onResume() {
        try {
            super.onResume()
        } catch (e: Exception) {
            // mCalled is set so the framework's check that onResume called its super does not
            // throw after the caught failure.
            resumeCallActivity()
            FLog.error(e)
        }
    }

    // Sets Activity.mCalled through reflection after a failed super.onResume()
    private fun resumeCallActivity() {
        try {
            val superClass = Activity::class.java
            val field = superClass.getDeclaredField("mCalled")
            field.isAccessible = true
            field.setBoolean(this, true)
        } catch (e: Throwable) {
            FLog.error(e)
        }
    }
}
