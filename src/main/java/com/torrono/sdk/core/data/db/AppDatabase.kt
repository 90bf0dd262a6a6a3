package com.torrono.sdk.core.data.db

import androidx.room.Database
import androidx.room.RoomDatabase
import com.torrono.sdk.g0.GpInfoDao
import com.torrono.sdk.g0.GpInfoEntity
import com.torrono.sdk.k0.AdContentDao
import com.torrono.sdk.k0.AdContentEntity
import com.torrono.sdk.n0.TrackDao
import com.torrono.sdk.n0.TrackEntity
import com.torrono.sdk.y.AdInfoEntity

@Database(
    entities = [
        AdContentEntity::class,
        AdInfoEntity::class,
        GpInfoEntity::class,
        TrackEntity::class
    ], version = 4
)
/**
 * Room schema version 4 covers four entities; changing any of them needs a version bump.
 * AdInfoEntity is stored here but has no DAO accessor.
 */
abstract class AppDatabase : RoomDatabase() {
    abstract fun getAdContentDao(): AdContentDao
    abstract fun getGpInfoDao(): GpInfoDao
    abstract fun getTrackDao(): TrackDao
}
