package com.torrono.sdk.pop

/**
 * Tags of the pop fragments an ad view adds.
 */
object FragmentIds {
    const val TAG = "flat_pop_fragment"
}
