package com.torrono.sdk.action

/**
 * The ad click actions; KoinInject touches it at start so it exists before the first ad.
 */
internal object ActionProvider
