package com.torrono.sdk.channel.channel;

/**
 * The distribution channel of this build: the Play ("online") channel, which loads the
 * open-measurement classes and has no APK downloader or download receiver.
 */
public final class BuildConfig {
  public static final boolean IS_GP = true;
}
