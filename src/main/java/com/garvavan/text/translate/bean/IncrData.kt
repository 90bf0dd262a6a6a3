/*
 * Holds a single count, current_count, with no further fields or logic.
 */
package com.garvavan.text.translate.bean

data class IncrData(val current_count: Int)
