package com.torrono.sdk.admodel

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Cached ad data of one ad unit, as JSON.
 */
@Entity(tableName = "ad_data")
data class GpInfoEntity(
    @PrimaryKey val unitId: String,
    val data: String,
    val updateTime: Long = System.currentTimeMillis()
)
