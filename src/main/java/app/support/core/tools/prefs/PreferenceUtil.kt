/*
 * Typed get and put wrappers over one SharedPreferences, plus request headers built from the
 * stored user.
 */
package app.support.core.tools.prefs

import android.content.Context
import android.content.SharedPreferences
import app.user.getUserData

/** The app's one preference store (file "app_prefs"); MyApp calls init at start. */
object PreferenceUtil {
    /**
     * Any call before init throws UninitializedPropertyAccessException.
     */
    private lateinit var prefs: SharedPreferences

    @JvmStatic
    fun init(context: Context) {
        prefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
    }

    @JvmStatic fun getBoolean(key: String, default: Boolean) = prefs.getBoolean(key, default)
    @JvmStatic fun getInt(key: String, default: Int) = prefs.getInt(key, default)
    @JvmStatic fun getLong(key: String, default: Long) = prefs.getLong(key, default)
    /**
     * getString's platform type may be null, so the elvis returns the default instead.
     */
    @JvmStatic fun getString(key: String, default: String): String = prefs.getString(key, default) ?: default
    /**
     * apply updates memory at once and writes the file in the background, so reads see the value
     * immediately.
     */
    @JvmStatic fun putBoolean(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()
    @JvmStatic fun putInt(key: String, value: Int) = prefs.edit().putInt(key, value).apply()
    @JvmStatic fun putLong(key: String, value: Long) = prefs.edit().putLong(key, value).apply()
    @JvmStatic fun putString(key: String, value: String) = prefs.edit().putString(key, value).apply()
    @JvmStatic fun remove(key: String) = prefs.edit().remove(key).apply()

    /** Request headers: the signed-in user's uid and token, none when signed out. */
    @JvmStatic
    fun headers(): MutableMap<String, String> {
        // When signed out, the result is an empty map that can still be changed.
        val info = getUserData()?.userInfo ?: return mutableMapOf()
        // A missing uid or token becomes an empty string.
        return mutableMapOf("uid" to info.uid.orEmpty(), "token" to info.token.orEmpty())
    }
}
