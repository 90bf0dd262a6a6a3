/*
 * One process-wide concurrent map; entries stay until some code removes them, and
 * ConcurrentHashMap rejects a null url or bitmap.
 */
package core.sdk.ads.report;

import android.graphics.Bitmap;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Bitmaps the loader fetched for an ad, keyed by their url, until a view binds them.
 */
public class ImageCache {
    public static final Map<String, Bitmap> bitmaps = new ConcurrentHashMap<>();
}
