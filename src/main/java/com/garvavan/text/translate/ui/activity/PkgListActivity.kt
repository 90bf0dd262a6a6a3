package com.garvavan.text.translate.ui.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.widget.ArrayAdapter
import android.widget.ListView
import com.garvavan.text.translate.R
import com.garvavan.text.translate.base.BaseActivity

/** Auto-start management: the installed apps; a tap opens the system page of that app, where its auto-start is set. */
class PkgListActivity : BaseActivity() {

    companion object {
        fun start(activity: Activity, requestCode: Int) {
            activity.startActivityForResult(Intent(activity, PkgListActivity::class.java), requestCode)
        }
    }

    private val apps by lazy {
        packageManager.queryIntentActivities(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0)
            .map { it.activityInfo.packageName to it.loadLabel(packageManager).toString() }.distinctBy { it.first }
    }

    override fun getLayoutId() = R.layout.activity_pkg_list

    override fun initView() {
        setupToolbar(findViewById(R.id.toolbar))
        findViewById<ListView>(R.id.pkgList).adapter =
            ArrayAdapter(this, android.R.layout.simple_list_item_1, apps.map { it.second })
    }

    override fun initListener() {
        findViewById<ListView>(R.id.pkgList).setOnItemClickListener { _, _, position, _ ->
            startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", apps[position].first, null)))
        }
    }

    override fun initData() {}
}
