/*
 * Room database holding four entity tables at schema version 4 and exposing DAO accessors for
 * event tracks, GP info and tracks; Room generates the implementation, and changing any entity's
 * schema requires raising the version.
 */
package com.torrono.sdk.core.data.db

import androidx.room.Database
import androidx.room.RoomDatabase
import com.torrono.sdk.admodel.GpInfoDao
import com.torrono.sdk.admodel.GpInfoEntity
import com.torrono.sdk.eventdao.EventTrackDao
import com.torrono.sdk.eventdao.EventTrackEntity
import com.torrono.sdk.linkdao.TrackDao
import com.torrono.sdk.linkdao.TrackEntity
import com.torrono.sdk.admodel.AdInfoEntity

@Database(
    entities = [
        EventTrackEntity::class,
        AdInfoEntity::class,
        GpInfoEntity::class,
        TrackEntity::class
    ], version = 4
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun getEventTrackDao(): EventTrackDao
    abstract fun getGpInfoDao(): GpInfoDao
    abstract fun getTrackDao(): TrackDao
}
