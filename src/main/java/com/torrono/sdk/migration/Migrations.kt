/*
 * Supplies the Room migrations from schema 1 to 4, each built by one helper that drops and
 * recreates the four tables.
 */
package com.torrono.sdk.migration

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Older schemas are not known here, so each step drops what it cannot carry over: the tables
 * hold only queued events, links and cached ads, which are rebuilt.
 */
object Migrations {
    /**
     * Room chains these, so an upgrade from 1 to 4 runs all three steps, and each step ends with
     * the same empty tables.
     */
    val MIGRATION_1_2 = recreate(1, 2)
    val MIGRATION_2_3 = recreate(2, 3)
    val MIGRATION_3_4 = recreate(3, 4)

    private fun recreate(from: Int, to: Int) = object : Migration(from, to) {
        override fun migrate(db: SupportSQLiteDatabase) {
            // Every row is lost on each step; IF EXISTS lets a step run whichever of these tables
            // the old schema had.
            listOf("event_track", "tracking_link", "ad_data", "ad_info").forEach { db.execSQL("DROP TABLE IF EXISTS `$it`") }
            // These statements must match the Room entities exactly, because Room checks the
            // schema after migrating; tracking_link mirrors TrackEntity's five columns.
            db.execSQL("CREATE TABLE IF NOT EXISTS `event_track` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `params` TEXT NOT NULL, `priority` INTEGER NOT NULL, `createTime` INTEGER NOT NULL)")
            db.execSQL("CREATE TABLE IF NOT EXISTS `tracking_link` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `url` TEXT NOT NULL, `params` TEXT NOT NULL, `maxReUploadTimes` INTEGER NOT NULL, `uploadTimes` INTEGER NOT NULL)")
            db.execSQL("CREATE TABLE IF NOT EXISTS `ad_data` (`unitId` TEXT NOT NULL, `data` TEXT NOT NULL, `updateTime` INTEGER NOT NULL, PRIMARY KEY(`unitId`))")
            db.execSQL("CREATE TABLE IF NOT EXISTS `ad_info` (`unitId` TEXT NOT NULL, `data` TEXT NOT NULL, PRIMARY KEY(`unitId`))")
        }
    }
}
