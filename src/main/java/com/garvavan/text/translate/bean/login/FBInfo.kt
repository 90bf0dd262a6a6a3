/*
 * Immutable pair of a profile picture URI string and a name.
 */
package com.garvavan.text.translate.bean.login

data class FBInfo(
    val profilePictureUri: String,
    val name: String
)
