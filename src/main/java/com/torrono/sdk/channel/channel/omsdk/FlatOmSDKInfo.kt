/*
 * Mutable holder for three OM SDK verification strings, each empty by default.
 */
package com.torrono.sdk.channel.channel.omsdk

class FlatOmSDKInfo {
    var verifyUrl: String = ""
    var verificationParameters: String = ""
    var vendorKey: String = ""
}
