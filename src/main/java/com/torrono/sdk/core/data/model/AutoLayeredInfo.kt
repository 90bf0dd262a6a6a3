/*
 * Mutable holder of title, description, button text and a non-null icon URL.
 */
package com.torrono.sdk.core.data.model

class AutoLayeredInfo(var title: String?, var desc:String?, var btnText:String?, var iconUrl:String)
