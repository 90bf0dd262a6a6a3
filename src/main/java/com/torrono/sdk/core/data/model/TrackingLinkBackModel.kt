/*
 * Immutable pair of a body string and an integer type code.
 */
package com.torrono.sdk.core.data.model

class TrackingLinkBackModel(
    val body: String = "",
    val type: Int = 0
)
