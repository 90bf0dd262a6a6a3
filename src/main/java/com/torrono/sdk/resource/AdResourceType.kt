/*
 * The kinds of media an AdResourceEntry can stand for.
 */
package com.torrono.sdk.resource

enum class AdResourceType { IMAGE, VIDEO, ICON }
