/*
 * Shared constants and small helpers for the ad code.
 */
package core.sdk.ads.util;

import android.content.Context;

import com.torrono.sdk.FlatAdSDK;

import java.util.List;
import java.util.Map;

public class AdConstants {
    /** Where the full-screen ads' follow-up request goes (the ad server's ads, relative to it). */
    public static final String MORE_APP_PLACEMENT = "api/sdk/ads";

    public static void addCommonParams(Map<String, String> params, Context context) {
        // Overwrites any appid already in params with the SDK's current one.
        params.put("appid", FlatAdSDK.INSTANCE.getAppId());
    }

    public static boolean isEmpty(List<?> list) {
        // Treats null like an empty list, so callers need no separate null check.
        return list == null || list.isEmpty();
    }
}
