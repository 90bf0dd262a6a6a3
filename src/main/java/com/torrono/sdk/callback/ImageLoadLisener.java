/*
 * Callbacks for an image fetch whose request and load phases each report start, success or
 * failure.
 */
package com.torrono.sdk.callback;

import android.graphics.drawable.Drawable;

import k.d.a.q.n.r_2;

public interface ImageLoadLisener {
    void onRequestStart();

    void onRequestSuc();

    void onRequestFail(r_2 error);

    void onLoadStart();

    void onLoadSuc(Drawable drawable);

    void onLoadFail(r_2 error);
}
