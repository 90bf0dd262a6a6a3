/*
 * A Room row of table ad_info: one data string per unit id, and the unit id is the primary key.
 */
package com.torrono.sdk.admodel

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "ad_info")
data class AdInfoEntity(
    @PrimaryKey val unitId: String,
    val data: String
)
