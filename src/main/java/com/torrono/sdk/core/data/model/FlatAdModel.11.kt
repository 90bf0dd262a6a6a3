package com.torrono.sdk.core.data.model

import androidx.annotation.Keep
import java.io.Serializable

/**
 * Keep stops shrinking from renaming this class, which Java serialization records by name.
 */
@Keep
open class FlatAdModel : Serializable {
    companion object {

    }
}
