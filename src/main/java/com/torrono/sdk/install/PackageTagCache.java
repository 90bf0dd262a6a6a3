/*
 * Keeps one static concurrent map that every caller shares; JsBridge.addTask fills it when a
 * download starts.
 */
package com.torrono.sdk.install;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The download tag of each advertised app being downloaded, by its package name. */
public class PackageTagCache {
    public static final Map<String, String> tags = new ConcurrentHashMap<>();
}
