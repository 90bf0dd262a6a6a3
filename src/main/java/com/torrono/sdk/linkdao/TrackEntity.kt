package com.torrono.sdk.linkdao

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A tracking link whose hit failed, with its try count.
 */
@Entity(tableName = "tracking_link")
data class TrackEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val url: String,
    val params: String,
    val maxReUploadTimes: Int,
    val uploadTimes: Int = 0
)
