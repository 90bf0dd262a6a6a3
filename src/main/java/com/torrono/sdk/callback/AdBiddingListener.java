/*
 * Receives a bid result: whether it succeeded, and the price as a float.
 */
package com.torrono.sdk.callback;

public interface AdBiddingListener {
    void getBidding(boolean isSuccess, float price);
}
