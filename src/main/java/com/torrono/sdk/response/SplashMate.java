/*
 * Gson-filled entry; uniqId is a boxed Long, so it stays null when missing.
 */
package com.torrono.sdk.response;

import com.google.gson.annotations.SerializedName;

/**
 * A splash ad the server schedules for this unit, named by its uniq_id.
 */
public class SplashMate {
    @SerializedName("uniq_id")
    public Long uniqId;
}
