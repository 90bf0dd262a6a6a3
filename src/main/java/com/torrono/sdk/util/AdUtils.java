/*
 * Static helpers for the Java views and activities: null checks on collections and files, url
 * checks by prefix, opening a url through an Intent, and a list difference. isEmpty, deleteFile,
 * isWebUrl and isMarketUrl treat null as empty or absent.
 */
package com.torrono.sdk.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AdUtils {
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static void deleteFile(File file) {
        // Does nothing for null or a missing file; the boolean delete returns is dropped.
        if (file != null && file.exists()) file.delete();
    }

    /** Posts on the SDK's event bus. */
    public static void post(Object event) {
        // Goes to EventBus's default instance and reaches the subscribers registered there.
        EventBus.getDefault().post(event);
    }

    public static boolean isWebUrl(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }

    public static boolean isMarketUrl(String url) {
        // The store path matches anywhere in the url, its query included.
        return url != null && (url.startsWith("market://") || url.contains("play.google.com/store"));
    }

    /** The last path segment of the url, without its query. */
    public static String getFileName(String url) {
        // For example "a/b.apk?x=1" gives "b.apk"; a url without path segments gives "".
        String name = Uri.parse(url).getLastPathSegment();
        return name == null ? "" : name;
    }

    /**
     * Opens the url (an intent:// uri too) in the app that handles it, in packageName when one is
     * given. False when no app takes it.
     */
    public static boolean openUrl(Context context, String url, boolean newTask, String packageName) {
        try {
            // URI_INTENT_SCHEME reads intent: uris with their extras and turns any other url into
            // an ACTION_VIEW intent for it.
            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            // Pins the intent to that app; with null, any matching app may take it.
            if (packageName != null) intent.setPackage(packageName);
            // Needed when the context is not an Activity, such as the application context.
            if (newTask) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | URISyntaxException e) {
            // A malformed uri or no matching app gives false; any other exception reaches the
            // caller.
            return false;
        }
    }

    /**
     * The items of first that second does not hold, in first's order.
     */
    public static List<String> difference(List<String> first, List<String> second) {
        // For first [a, b, a, c] and second [a] the result is [b, c], since removeAll drops every
        // copy. first itself is left unchanged.
        List<String> result = new ArrayList<>(first);
        result.removeAll(second);
        return result;
    }
}
