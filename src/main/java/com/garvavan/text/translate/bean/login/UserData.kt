/*
 * Login result wrapping user info, plus a derived lifetime-VIP check.
 */
package com.garvavan.text.translate.bean.login

data class UserData(
    val is_new: String,
    val need_bind_phone: Boolean,
    val userInfo: UserInfo
) {
        /**
         * True only when vip_expire equals -1L; 0 or any timestamp gives false.
         */
        val isLifeVip: Boolean
            get() = userInfo.vip_expire == -1L
}
