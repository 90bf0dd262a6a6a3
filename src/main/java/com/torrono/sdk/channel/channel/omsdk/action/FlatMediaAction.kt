package com.torrono.sdk.channel.channel.omsdk.action

/**
 * The media events of an open-measurement video session, handed to the caller of createOmVideoEvent.
 */
interface FlatMediaAction
