// Stand-in for the ad-mediation host (not rebuilt): why a native load failed.
package com.mopub.nativeads;

/**
 * Declares only two failure codes, while the library enum has many more.
 */
public enum NativeErrorCode {
    NETWORK_NO_FILL,
    NATIVE_ADAPTER_NOT_FOUND
}
