/*
 * Wraps one private SharedPreferences file, named by PREF_NAME, with typed get and put helpers and
 * defines the key strings the SDK stores in it. Every helper looks the file up again through the
 * Application taken from CoreModule.application. Writes use apply(), so the in-memory value
 * changes at once and the disk write happens in the background. Callers must read each key with
 * the same type they stored it with.
 */
package com.torrono.sdk.core.base.util.old

import android.app.Application
import android.content.Context
import androidx.annotation.Keep
import com.torrono.sdk.core.base.koin.CoreModule

@Keep
object PreferUtil {

    /**
     * Preference Name
     */
    const val PREF_NAME = "flat_sdk_pref"

    /**
     * Pref Keys
     * config
     * cache_counts
     */

    const val KEY_CONFIG = "config"

    /**
     * 第一次拉下来的更改时间
     */
    const val KEY_CONFIG_TIME = "config_time"

    /**
     * 增量变化的时间
     */
    const val KEY_CONFIG_INCREMENT_TIME = "config_increment_time"

    const val KEY_CONFIG_INCREMENT = "config_increment"
    /**
     * Entries are looked up by these strings, not by the constant names, so changing a string
     * leaves values already stored under the old string unreachable.
     */
    const val KEY_CONFIG_SDK_VER = "config_sdk_ver"

    /**
     * Every key string in this object is distinct; reusing one would make two settings share a
     * single entry.
     */
    const val KEY_FIRST_CHECK = "first_check"
    const val KEY_CACHE_COUNTS = "cache_counts"


    const val KEY_SPLASH_COUNT_DOWN = "splash_count_down"
    const val KEY_SDK_CONFIGURE_APP_ID = "sdk_configure_app_id"
    const val KEY_SDK_CONFIGURE_APP_TOKEN = "sdk_configure_app_token"

    /**
     * 双开
     */
    const val KEY_IS_MULTI_BOX = "is_multi_box"
    /**
     * user_agent
     */
    const val KEY_USER_AGENT = "user_agent"

    /**
     * 是否命中本地离线包素材
     */
    const val KEY_OFFLINE_ZONE_SWITCH = "offline_zone_switch"

    /**
     * 本地离线包缓存素材的过期时间
     */
    const val KEY_OFFLINE_ZONE_CACHE_SEC = "offline_zone_cache_sec"

    /**
     * 命中本地离线包素材的最大次数
     */
    const val KEY_OFFLINE_ZONE_SHOW_MAX_TIME = "offline_zone_show_max_time"

    /**
     * 是否命中备用广告位数据
     */
    const val KEY_FALLBACK_ZONE_SWITCH = "fallback_zone_switch"

    /**
     * These seven keys name separate entries; the helpers give them no shared behavior.
     */
    const val KEY_SIMPLE_RATE_ALL = "simple_rate_all"
    const val KEY_SIMPLE_RATE_MOST = "simple_rate_most"
    const val KEY_SIMPLE_RATE_SEC_MOST = "simple_rate_sec_most"
    const val KEY_SIMPLE_RATE_DEV_HIGH = "simple_rate_dev_high"
    const val KEY_SIMPLE_RATE_DEV_NOR = "simple_rate_dev_nor"
    const val KEY_SIMPLE_RATE_DEV_LOW = "simple_rate_dev_low"
    const val KEY_SIMPLE_RATE_UNKNOWN = "simple_rate_unknown"

    // 检查广告缓存的时间间隔
    const val KEY_CHECK_AD_CACHE_SIZE = "check_ad_cache_size"
    // 单个广告命中的次数过高上报的时间间隔
    const val KEY_CHECK_AD_CACHE_SHOW_MAX_TIME = "check_ad_cache_show_max_time"

    /**
     * The constant name and its stored string are spelled differently; lookups use only the
     * string.
     */
    const val KEY_LATS_UPDATE_TIME = "last_update_time"

    const val KEY_IS_COMMON_REQ = "is_common_req"
    const val KEY_RETRY_TIMES = "retry_times"
    const val KEY_OVERDUE_TIME = "overdue_time"
    const val KEY_TIMEOUT_INTERVAL = "timeout_interval"

    const val KEY_OVERTIME = "overtime"
    const val KEY_CHECK_GP = "check_gp_info"
    /**
     * 配置文件拉取累计天数
     */
    const val KEY_CONF_PULL_DATE_COUNT = "conf_pull_date_count"
    const val KEY_USER_AGENT_NULL = "user_agent_is_null"
    /**
     * 本地开屏广告素材
     */
    const val KEY_LOCAL_SPLASH_MATE = "local_splash_mate"
    const val KEY_RESOURCE_SPLASH_MATE = "resource_splash_mate"
    /**
     * sdk 调试日志开关
     */
    const val KEY_SDK_LOG_DEBUG = "sdk_log_debug"

    /**
     * Read when the object is first initialized; const keys are inlined at call sites and do not
     * trigger this, but any helper call does, so CoreModule.application must be set before the
     * first helper call.
     */
    val app: Application = CoreModule.application

    /**
     * Each put opens an editor, writes a single value and applies it; several puts in a row
     * therefore produce separate asynchronous commits.
     */
    fun putInt(key: String?, value: Int) {
        val sp = app.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        val editor = sp.edit()
        editor.putInt(key, value).apply()
    }

    /**
     * Returns defValue when the key is absent; reading a key stored with another type throws
     * ClassCastException.
     */
    fun getInt(key: String?, defValue: Int): Int {
        val sp = app.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        return sp.getInt(key, defValue)
    }

    fun putLong(key: String?, value: Long) {
        val sp = app.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        val editor = sp.edit()
        editor.putLong(key, value).apply()
    }

    fun getLong(key: String?, defValue: Long): Long {
        val sp = app.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        return sp.getLong(key, defValue)
    }

    /**
     * Per the SharedPreferences contract, a null value removes the key, so a later getString
     * returns the caller's default.
     */
    fun putString(key: String?, value: String?) {
        val sp = app.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        val editor = sp.edit()
        editor.putString(key, value).apply()
    }

    fun getString(key: String?, defValue: String?): String? {
        val sp = app.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        return sp.getString(key, defValue)
    }

    fun putFloat(key: String?, value: Float) {
        val sp = app.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        val editor = sp.edit()
        editor.putFloat(key, value).apply()
    }

    fun getFloat(key: String?, defValue: Float): Float {
        val sp = app.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        return sp.getFloat(key, defValue)
    }

    fun putBoolean(key: String?, value: Boolean) {
        val sp = app.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        val editor = sp.edit()
        editor.putBoolean(key, value).apply()
    }

    fun getBoolean(key: String?, defValue: Boolean): Boolean{
        val sp = app.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        return sp.getBoolean(key, defValue)
    }

    /**
     * Removes every entry in this file, including the stored config and the app id and token, but
     * leaves other preference files untouched.
     */
    fun clear() {
        val sp = app.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        val editor = sp.edit()
        editor.clear().apply()
    }
}
