package app.util

import android.content.Context
import android.content.Intent
import android.widget.Toast
import com.garvavan.text.translate.MyApp
import com.garvavan.text.translate.R

// The helper forms SettingFragment calls that AppUtilKt does not offer.

/** Tells that a newer version is out. */
fun Context.showToast() = Toast.makeText(this, R.string.new_version, Toast.LENGTH_SHORT).show()

/** Points the intent at the installed Facebook app; false when it is not installed. */
fun setMessengerPackage(intent: Intent): Boolean {
    if (MyApp.context.packageManager.getLaunchIntentForPackage(FACEBOOK_PACKAGE) == null) return false
    intent.setPackage(FACEBOOK_PACKAGE)
    return true
}

private const val FACEBOOK_PACKAGE = "com.facebook.katana"
