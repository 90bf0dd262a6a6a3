/*
 * One ad to save to the cache, with an optional callback for after the save.
 */
package com.torrono.sdk.common

import com.torrono.sdk.core.data.model.FlatAdModel

class AdSaveTask(val ad: FlatAdModel, val onSaved: Runnable?)
