/*
 * Hears how an ad load ended: a response, cached or fresh, or an error code.
 */
package com.torrono.sdk.callback;

import com.torrono.sdk.response.AdResponse;

public interface AdLoadListener {
    void onLoadSuc(AdResponse adResponse, boolean isCache);

    void onLoadFail(int errorCode, String msg);
}
