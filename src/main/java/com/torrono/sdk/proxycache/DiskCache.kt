/*
 * Stores downloaded files under names from the FileNameGenerator, with a JSON entry per file under
 * meta/ that marks the file complete. put writes the data, then the entry, then trims the
 * directory and notifies the listener. isCached accepts a file only when its entry's length
 * matches the file on disk.
 */
package com.torrono.sdk.proxycache

import com.torrono.sdk.cachefile.FileNameGenerator
import com.torrono.sdk.cachefile.SizeLimiter
import com.torrono.sdk.serializer.JsonSerializer
import java.io.File
import java.io.InputStream

/**
 * Files fetched by URL, each complete once its entry (url and length) is written under meta/.
 */
class DiskCache(
    private val dir: File,
    private val nameGenerator: FileNameGenerator,
    private val sizeLimiter: SizeLimiter,
    private val listener: (String, File) -> Unit,
    private val serializer: JsonSerializer
) {
    class Entry(val url: String, val length: Long)

    private val metaDir = File(dir, "meta")

    fun file(url: String): File = File(dir, nameGenerator.generate(url))

    private fun entryFile(file: File): File = File(metaDir, "${file.name}.json")

    fun isCached(url: String): Boolean {
        val file = file(url)
        val entry = entryFile(file)
        if (!file.exists() || !entry.exists()) return false
        /**
         * A file whose size differs from its recorded length, or whose entry does not parse,
         * counts as not cached.
         */
        return serializer.fromJson(entry.readText(), Entry::class.java)?.length == file.length()
    }

    @Synchronized
    fun put(url: String, input: InputStream) {
        metaDir.mkdirs()
        val file = file(url)
        // The data lands in a temp file under meta/ and is renamed into place only when complete,
        // so a half-written file never sits under the cache name.
        val temp = File(metaDir, "${file.name}.tmp")
        temp.outputStream().use { input.copyTo(it) }
        temp.renameTo(file)
        // The entry is written last; until then isCached returns false for this url.
        entryFile(file).writeText(serializer.toJson(Entry(url, file.length())))
        // Trimming and the listener run after the entry is written, still under the lock.
        sizeLimiter.trim(dir)
        listener(url, file)
    }
}
