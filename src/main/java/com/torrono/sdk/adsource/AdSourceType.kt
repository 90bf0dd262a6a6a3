/*
 * Two kinds of ad source, a splash ad or an ad info request; AdRequestBuilder defaults to AdInfo.
 */
package com.torrono.sdk.adsource

enum class AdSourceType { Splash, AdInfo }
