// Stand-in for the ad-mediation host (not rebuilt): the server extras an adapter is loaded with.
package com.mopub.mobileads;

import java.util.HashMap;
import java.util.Map;

public class AdData {
    private final Map<String, String> extras;

    public AdData(Map<String, String> extras) {
        this.extras = new HashMap<>(extras);
    }

    public Map<String, String> getExtras() {
        return extras;
    }
}
