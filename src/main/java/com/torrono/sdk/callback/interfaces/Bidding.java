/*
 * An ad source that bids through a listener and is told when it wins.
 */
package com.torrono.sdk.callback.interfaces;

import com.torrono.sdk.callback.AdBiddingListener;

public interface Bidding {
    void bidding(AdBiddingListener listener);

    void winBidding();
}
