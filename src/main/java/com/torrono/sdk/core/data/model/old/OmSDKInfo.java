/*
 * Open-measurement verification details read from snake_case JSON keys through Gson; each field
 * defaults to empty text.
 */
package com.torrono.sdk.core.data.model.old;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OmSDKInfo implements Serializable {
    @SerializedName("vendor_key")
    public String vendorKey = "";
    @SerializedName("verification_parameters")
    public String verificationParameters = "";
    @SerializedName("verify_url")
    public String verifyUrl = "";
}
