/*
 * Declares the Room queries on the tracking_link table, which holds failed link hits waiting for
 * retry.
 */
package com.torrono.sdk.linkdao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

@Dao
interface TrackDao {
    /**
     * Returns the generated row id; update and delete match rows by that primary key.
     */
    @Insert
    fun insert(entity: TrackEntity): Long

    @Query("SELECT * FROM tracking_link")
    fun getAll(): List<TrackEntity>

    @Query("SELECT COUNT(*) FROM tracking_link")
    fun count(): Int

    @Update
    fun update(entity: TrackEntity)

    @Delete
    fun delete(entity: TrackEntity)

    @Query("DELETE FROM tracking_link")
    fun deleteAll()
}
