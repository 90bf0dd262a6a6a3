package com.torrono.sdk.core.data.model

/**
 * Seconds before a pop widget shows; a missing value is 0 (at once).
 */
fun Int?.getShowAfterSec(): Int = this ?: 0

/**
 * Seconds a pop widget stays; a missing value is 0 (no countdown close).
 */
fun Int?.getShowSec(): Int = this ?: 0
