/*
 * Room DAO and database for the chat_data table: a row stays while it is in history or favourites,
 * and purge deletes rows that are in neither.
 */
package app.text.translator.core.db

import android.content.Context
import androidx.room.Dao
import androidx.room.Database
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.Update
import app.text.translator.core.entity.ChatData

@Dao
interface ChatDao {
    /**
     * History lists oldest first, and favourites newest first.
     */
    @Query("SELECT * FROM chat_data WHERE history = 1 ORDER BY timestamp")
    fun history(): List<ChatData>

    @Query("SELECT * FROM chat_data WHERE favorite = 1 ORDER BY timestamp DESC")
    fun favorites(): List<ChatData>

    /**
     * Returns the new row id.
     */
    @Insert
    fun insert(data: ChatData): Long

    @Update
    fun update(data: ChatData)

    @Query("UPDATE chat_data SET favorite = :value WHERE id = :id")
    fun setFavorite(id: Long, value: Int)

    /**
     * Only the flag drops; the row remains for favourites until purge.
     */
    @Query("UPDATE chat_data SET history = 0 WHERE id = :id")
    fun removeFromHistory(id: Long)

    @Query("UPDATE chat_data SET history = 0")
    fun clearHistory()

    @Query("DELETE FROM chat_data WHERE history = 0 AND favorite = 0")
    fun purge()
}

/**
 * With exportSchema false, no schema file is written at build time.
 */
@Database(entities = [ChatData::class], version = 1, exportSchema = false)
abstract class ChatDatabase : RoomDatabase() {
    abstract fun chatDao(): ChatDao

    companion object {
        private var instance: ChatDatabase? = null
        private var owner: Context? = null

        @Synchronized
        fun get(context: Context): ChatDatabase {
            // A different application context builds a new database; @Synchronized keeps two
            // threads from building one at the same time.
            if (instance == null || owner !== context.applicationContext) {
                owner = context.applicationContext
                instance = Room.databaseBuilder(context.applicationContext, ChatDatabase::class.java, "chat.db").build()
            }
            return instance!!
        }
    }
}
