/*
 * Keeps the files directly in a folder under a byte limit by deleting those with the oldest
 * modification time first.
 */
package com.torrono.sdk.cachefile

import java.io.File

class SizeLimiter(private val maxSize: Long) {
    /**
     * Deletes the least recently used files of [dir] until the rest fit in maxSize.
     */
    fun trim(dir: File) {
        // Subfolders are skipped, and an unreadable folder returns at once.
        val files = dir.listFiles()?.filter { it.isFile }?.sortedBy { it.lastModified() } ?: return
        var total = files.sumOf { it.length() }
        // Example: files of 4, 3 and 2 MB, oldest first, with a 6 MB limit give a total of 9.
        // Deleting the 4 MB file leaves 5, and the loop stops.
        for (file in files) {
            if (total <= maxSize) break
            total -= file.length()
            file.delete()
        }
    }
}
