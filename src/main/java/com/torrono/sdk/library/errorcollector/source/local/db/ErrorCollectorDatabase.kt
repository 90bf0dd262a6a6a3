/*
 * Room database at schema version 1 with a single ErrorEntity table, reached through getErrorDao.
 */
package com.torrono.sdk.library.errorcollector.source.local.db

import androidx.room.Database
import androidx.room.RoomDatabase

import com.torrono.sdk.errorlog.ErrorCollectorDao
import com.torrono.sdk.errorlog.ErrorEntity

@Database(entities = [ErrorEntity::class], version = 1)
abstract class ErrorCollectorDatabase : RoomDatabase() {

    abstract fun getErrorDao() : ErrorCollectorDao

}
