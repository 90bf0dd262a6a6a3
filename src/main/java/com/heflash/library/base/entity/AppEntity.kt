/*
 * Mutable fields describing one app; all have defaults, and only appVer is nullable.
 */
package com.heflash.library.base.entity

class AppEntity {
    var appName: String = ""
    var appPkg: String = ""
    var appVer: String? = null
    var appCode: Int = 0
}
