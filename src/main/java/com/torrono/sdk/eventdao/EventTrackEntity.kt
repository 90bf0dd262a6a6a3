package com.torrono.sdk.eventdao

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One stored event: its fields as JSON, waiting for upload.
 */
@Entity(tableName = "event_track")
data class EventTrackEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val params: String,
    val priority: Int,
    val createTime: Long = System.currentTimeMillis()
)
