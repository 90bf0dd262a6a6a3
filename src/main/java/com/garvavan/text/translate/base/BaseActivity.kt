/*
 * Base for the app's screens. onCreate inflates the layout from getLayoutId, registers with the
 * default EventBus, and then calls initView, initListener and initData in that order; onDestroy
 * unregisters. A counter shared by all subclasses goes up in onStart and down in onStop, which
 * tells whether any such screen is started. Each resume removes the floating tips view.
 * ShowDialogEvent types 97 and 98 open a sign-in-again confirm dialog or a FreeMaxDialog on the
 * main thread.
 */
package com.garvavan.text.translate.base

import android.app.Activity
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import app.util.removeFloatView
import app.analytics.AnalyticsEvent
import app.log.Logger
import app.text.translate.core.event.ShowDialogEvent
import app.text.translate.core.tips.TipsHolder
import ui.dialog.ConfirmDialog
import ui.dialog.FreeMaxDialog
import app.util.applyTransparentStatusBar
import com.garvavan.text.translate.R
import com.garvavan.text.translate.login.LoginActivity

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

abstract class BaseActivity : AppCompatActivity() {

    companion object {

        // 已启动(onStart 之后、onStop 之前)的 Activity 数量
        private var activeCount = 0

        /**
         * True while at least one started BaseActivity has not yet stopped. Android starts the new
         * screen before stopping the old one, so switching from A to B moves the count 1→2→1
         * without passing zero.
         */
        fun isForeground(): Boolean {
            return activeCount > 0
        }
    }

    fun setupToolbar(
        toolbar: Toolbar,
        useTransparentStatus: Boolean = true,
        use: Boolean = true
    ) {
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowHomeEnabled(use)
        supportActionBar?.setDisplayHomeAsUpEnabled(use)
        supportActionBar?.setHomeButtonEnabled(use)
        if (useTransparentStatus) {
            applyTransparentStatusBar(this, toolbar)
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    abstract fun getLayoutId(): Int

    abstract fun initView()

    abstract fun initData()

    abstract fun initListener()

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun event(eventBusMsg: String) {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        EventBus.getDefault().register(this)
        // Views are set up first, then listeners, then data, so initData can rely on both views
        // and listeners being ready.
        initView()
        initListener()
        initData()
    }

    override fun onDestroy() {
        super.onDestroy()
        Logger.log("BaseActivity", "onDestroy " + this)
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        // If super.onResume throws IllegalArgumentException, Activity's private mCalled flag is
        // set through reflection. This keeps the framework's check that super.onResume ran from
        // raising SuperNotCalledException. Any failure of that reflection is ignored.
        try {
            super.onResume()
        } catch (e: IllegalArgumentException) {
            try {
                val field = Activity::class.java.getDeclaredField("mCalled")
                field.isAccessible = true
                field.set(this, true)
            } catch (ignored: IllegalArgumentException) {
            } catch (ignored: IllegalAccessException) {
            } catch (ignored: NoSuchFieldException) {
            }

        }

        // Runs on every resume, including after the caught exception; the shared holder is nulled
        // once its view is removed.
        Logger.log("window", "removeTips")
        removeFloatView(TipsHolder.tipsView)
        TipsHolder.tipsView = null
    }

    override fun onStart() {
        super.onStart()
        ++activeCount
    }

    override fun onStop() {
        --activeCount
        super.onStop()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun showLoggedDialog(event: ShowDialogEvent) {
        // Types other than 97 and 98 are ignored. BaseResponse.isOk posts 97 on a token error.
        // Every BaseActivity between onCreate and onDestroy is registered, so each such screen
        // still alive builds its own dialog.
        when (event.type) {
            97 -> {
                ConfirmDialog(this).apply {
                    this.setDescText(R.string.logged_out_noti)
                    this.setCancelText(R.string.ok)
                    this.setSureText(R.string.sign_in_again)
                    this.sureListener = View.OnClickListener {
                        LoginActivity.start(this@BaseActivity, 0)
                    }
                    this.show()
                }
            }
            98 -> {
                AnalyticsEvent("vip_dialog_1_show_neg").report()
                FreeMaxDialog(this, R.string.free_max_dialog).show()
                Logger.log("baseEvent", localClassName)
            }
        }
    }
}
