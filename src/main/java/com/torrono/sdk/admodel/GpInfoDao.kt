/*
 * Room access to the ad_data table of GpInfoEntity rows, keyed by unit id: store one, read one,
 * delete one.
 */
package com.torrono.sdk.admodel

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface GpInfoDao {
    /**
     * REPLACE turns insert into an upsert that overwrites a unit's earlier row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(entity: GpInfoEntity)

    /**
     * Returns null when the unit has no row.
     */
    @Query("SELECT * FROM ad_data WHERE unitId = :unitId")
    fun get(unitId: String): GpInfoEntity?

    @Query("DELETE FROM ad_data WHERE unitId = :unitId")
    fun delete(unitId: String)
}
