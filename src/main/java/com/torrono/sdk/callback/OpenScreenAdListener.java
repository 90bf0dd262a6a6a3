/*
 * Open-screen ad listener; it adds no callbacks to AdListener.
 */
package com.torrono.sdk.callback;

public interface OpenScreenAdListener extends AdListener {
}
