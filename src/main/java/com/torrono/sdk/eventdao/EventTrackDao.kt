/*
 * Stores pending event rows for EventTrackRepositoryImpl, which inserts, counts, reads batches and
 * deletes rows after upload.
 */
package com.torrono.sdk.eventdao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query

@Dao
interface EventTrackDao {
    @Insert
    fun insert(entity: EventTrackEntity): Long

    /**
     * Lowest priority number first, oldest id within it.
     */
    @Query("SELECT * FROM event_track ORDER BY priority ASC, id ASC LIMIT :limit")
    fun getBatch(limit: Int): List<EventTrackEntity>

    @Query("SELECT COUNT(*) FROM event_track")
    fun count(): Int

    @Delete
    fun delete(entities: List<EventTrackEntity>)
}
