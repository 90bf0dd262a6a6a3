/*
 * ChatData is a Room row: an id of 0 lets Room assign one on insert, and the timestamp defaults to
 * the moment of construction. ChatItem adds a speaking flag for display.
 */
package app.text.translator.core.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/** One translation, kept as history (history = 1) and/or as a favourite (favorite = 1). */
@Entity(tableName = "chat_data")
class ChatData(
    var originalText: String,
    var translatedText: String?,
    var sourceLang: String,
    var langCode: String,
    var destiny: String? = null,
    var timestamp: Long = System.currentTimeMillis(),
    @ColumnInfo(name = "favorite") var fav: Int = 0,
    var history: Int = 1,
    @PrimaryKey(autoGenerate = true) var id: Long = 0
) {
    /**
     * Only 1 counts; any other value is not a favourite.
     */
    fun isFavorite() = fav == 1

    fun setFavorite(value: Int) {
        fav = value
    }
}

/** A row of the chat list: the stored translation and whether it is being read aloud. */
class ChatItem(val data: ChatData, var speaking: Boolean = false)
