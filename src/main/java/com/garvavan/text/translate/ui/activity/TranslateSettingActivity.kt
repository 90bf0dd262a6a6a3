/*
 * Edits one setting, the translation service host, in the SharedPreferences file named by
 * TranslateClient.PREFS. The field is filled from the stored value and written back, trimmed, each
 * time the screen pauses.
 */
package com.garvavan.text.translate.ui.activity

import android.content.Context
import android.widget.EditText
import app.text.translator.core.net.TranslateClient
import com.garvavan.text.translate.R
import com.garvavan.text.translate.base.BaseActivity

/** Translation settings: the address of the translation service, kept when the screen is left. */
class TranslateSettingActivity : BaseActivity() {
    private val prefs by lazy { getSharedPreferences(TranslateClient.PREFS, Context.MODE_PRIVATE) }

    override fun getLayoutId() = R.layout.activity_translate_setting

    override fun initView() {
        setupToolbar(findViewById(R.id.toolbar))
    }

    override fun initListener() {}

    override fun initData() {
        // When no host has been stored yet, the field starts empty.
        findViewById<EditText>(R.id.edit).setText(prefs.getString(TranslateClient.HOST_KEY, ""))
    }

    override fun onPause() {
        super.onPause()
        // Saving in onPause covers leaving by back, home or another screen without a save button.
        // apply() writes asynchronously.
        prefs.edit().putString(TranslateClient.HOST_KEY, findViewById<EditText>(R.id.edit).text.toString().trim()).apply()
    }
}
