package com.garvavan.text.translate.ui.activity

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View
import app.util.RomUtil
import app.util.openAutoStartSettings
import com.garvavan.text.translate.R
import com.garvavan.text.translate.base.BaseActivity

/** The permissions this ROM restricts besides accessibility and overlay, each opening where it is granted. */
class OtherPermissionsActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_other_permissions

    override fun initView() {
        setupToolbar(findViewById(R.id.toolbar))
        show(R.id.tvPopup, RomUtil.hasPopupRestriction())
        show(R.id.tvAutoStart, RomUtil.hasAutoStartRestriction())
        show(R.id.tvLockScreen, RomUtil.hasLockScreenRestriction())
        show(R.id.tvBackground, RomUtil.hasBackgroundRestriction())
    }

    override fun initListener() {
        findViewById<View>(R.id.tvAutoStart).setOnClickListener { openAutoStartSettings(this) }
        val details = View.OnClickListener {
            startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null)))
        }
        listOf(R.id.tvPopup, R.id.tvLockScreen, R.id.tvBackground).forEach { findViewById<View>(it).setOnClickListener(details) }
    }

    override fun initData() {}

    private fun show(id: Int, restricted: Boolean) {
        findViewById<View>(id).visibility = if (restricted) View.VISIBLE else View.GONE
    }
}
