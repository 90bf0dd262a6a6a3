/*
 * Holds a tracking URL with its string parameters, both read-only.
 */
package com.torrono.sdk.core.data.model

class AdTracker(val url: String, val params: Map<String, String>)
