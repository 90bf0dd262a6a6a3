// Stand-in for the ad-mediation host (not rebuilt): why an ad failed.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    /**
     * MoPub's enum has many more codes, such as NO_FILL.
     */
    UNSPECIFIED, ADAPTER_NOT_FOUND
}
