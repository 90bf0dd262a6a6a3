/*
 * Holds an ad's icon and main image as Android bitmaps, reachable both as public fields and
 * through getters and setters that do no checks.
 */
package com.torrono.sdk.core.data.model.old;

import android.graphics.Bitmap;

public class AdBitmap {
    public Bitmap iconBitmap;
    public Bitmap imageBitmap;

    public Bitmap getIconBitmap() {
        return this.iconBitmap;
    }

    public Bitmap getImageBitmap() {
        return this.imageBitmap;
    }

    public void setIconBitmap(Bitmap bitmap) {
        this.iconBitmap = bitmap;
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.imageBitmap = bitmap;
    }
}
