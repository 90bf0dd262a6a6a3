package com.torrono.sdk.core.video;

/**
 * The video player library this build bundles, by version: none (no ExoPlayer or media3 is
 * served to this build), so VideoPlayer.build falls back to its empty player.
 */
public final class BuildConfig {
  public static final Integer EXOPLAYER_INSIDE = null;
  public static final Integer EXOPLAYER_2_11_1 = null;
  public static final Integer EXOPLAYER_2_14_1 = null;
  public static final Integer EXOPLAYER_2_16_1 = null;
  public static final Integer MEDIA3_1_0_0 = null;
  public static final int exoplayerVersion = 0;
}
