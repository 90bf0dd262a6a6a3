/*
 * Stores the signed-in user as Gson JSON under one preference key. An absent or empty entry reads
 * as null. Each read parses a new object, so changes to it persist only through saveUserData.
 */
package app.user

import app.support.core.tools.prefs.PreferenceUtil
import com.garvavan.text.translate.bean.login.UserData
import com.google.gson.Gson

private const val KEY_USER_DATA = "user_data"

/** The signed-in user, kept in the preference store; null when signed out. */
fun getUserData(): UserData? =
    PreferenceUtil.getString(KEY_USER_DATA, "").takeIf { it.isNotEmpty() }?.let { Gson().fromJson(it, UserData::class.java) }

/**
 * Replaces the whole stored record.
 */
fun saveUserData(userData: UserData) = PreferenceUtil.putString(KEY_USER_DATA, Gson().toJson(userData))

fun clearUserData() = PreferenceUtil.remove(KEY_USER_DATA)
