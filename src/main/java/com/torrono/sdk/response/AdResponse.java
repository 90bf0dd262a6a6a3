/*
 * Gson target for the ad reply: the ad list, and the scheduled splash ads under splash_mate.
 */
package com.torrono.sdk.response;

import com.torrono.sdk.core.data.model.old.AdContent;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class AdResponse {
    public List<AdContent> ads = new ArrayList<>();
    /**
     * Stays null when the reply has no splash_mate key.
     */
    @SerializedName("splash_mate")
    public List<SplashMate> splashMate;
}
