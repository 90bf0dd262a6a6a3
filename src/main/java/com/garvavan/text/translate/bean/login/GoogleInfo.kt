/*
 * Immutable account details: id, email, display name and photo URL, all non-null strings.
 */
package com.garvavan.text.translate.bean.login

data class GoogleInfo(
    val id: String,
    val email: String,
    val displayName: String,
    val photoUrl: String
)
