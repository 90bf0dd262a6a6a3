package app.util

import android.os.Build

/** Which vendor system the device runs; those systems restrict auto-start, background work and popups. */
object RomUtil {
    private fun maker() = Build.MANUFACTURER.lowercase()

    @JvmStatic fun isMiui() = maker() == "xiaomi"
    @JvmStatic fun isVivo() = maker() == "vivo"
    @JvmStatic fun isHuawei() = maker() == "huawei" || maker() == "honor"
    @JvmStatic fun isOppo() = maker() == "oppo" || maker() == "realme"
    @JvmStatic fun usesAppDetailsSettings() = isOppo() || maker() == "samsung"

    @JvmStatic fun hasAutoStartRestriction() = isMiui() || isVivo() || isHuawei() || isOppo()
    @JvmStatic fun hasBackgroundRestriction() = isMiui() || isHuawei() || isOppo()
    @JvmStatic fun hasLockScreenRestriction() = isMiui()
    @JvmStatic fun hasPopupRestriction() = isMiui() || isVivo() || isOppo()
}
