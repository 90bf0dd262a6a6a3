/*
 * AdViewFactory.createView returns null for MULTI and a view for the others.
 */
package com.torrono.sdk.factory

/**
 * The views AdViewFactory builds.
 */
enum class AdViewType {
    VIDEO,
    HTML,
    IMAGE,
    MULTI
}
