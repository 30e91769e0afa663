/*
 * Extracts every entry of a zip stream into a cache directory, then reads the extracted
 * sync_week.txt back as text with a newline after each line. Entries are handled in the order
 * ZipInputStream yields them: directory entries are created, file entries are written and
 * overwritten. Errors are printed and swallowed, so the caller gets whatever text was gathered,
 * possibly an empty string. Closing the zip stream in finally also closes the caller's stream.
 */
package uz.untec.homiladorlikdavri.util

import java.io.BufferedReader
import java.io.File
import java.io.FileOutputStream
import java.io.FileReader
import java.io.IOException
import java.io.InputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream

object ZipUtils {

    fun unzipAndGetString(cacheDir: File, assets: InputStream): String {
        val BUFFER_SIZE = (1024 * 32)
        var zipInputStream: ZipInputStream? = null
        val builder = StringBuilder()

        try {
            if (!cacheDir.isDirectory)
                cacheDir.mkdirs();

            zipInputStream = ZipInputStream(assets)
            var zipEntry: ZipEntry? = zipInputStream.nextEntry

            while (zipEntry != null) {
                // The entry name is joined to the cache path as is; a file entry whose parent
                // folder was not made by an earlier directory entry makes FileOutputStream throw,
                // which ends the whole loop through the outer catch.
                val entryPath = cacheDir.absolutePath + "/" + zipEntry.getName()
                if (zipEntry.isDirectory) {
                    val file = File(entryPath)
                    if (!file.isDirectory)
                        file.mkdirs()
                } else {
                    FileOutputStream(entryPath, false).use { outputStream ->
                        val items = ByteArray(BUFFER_SIZE)
                        // read returns -1 at the end of the current entry, not the archive, so
                        // this loop copies exactly one entry in 32 KB chunks.
                        var len = zipInputStream!!.read(items, 0, BUFFER_SIZE)
                        while (len >= 0) {
                            outputStream.write(items, 0, len)
                            len = zipInputStream!!.read(items, 0, BUFFER_SIZE)
                        }
                        zipInputStream!!.closeEntry()
                    }
                }
                zipEntry = zipInputStream.nextEntry
            }


            val reader: BufferedReader
            try {
                // The name is fixed: if the archive has no such entry, FileReader throws, the
                // inner catch prints it and the result is empty, unless a copy from an earlier
                // call is still in the cache.
                reader = BufferedReader(FileReader(cacheDir.absolutePath + "/sync_week.txt"))
                var line: String? = reader.readLine()
                while (line != null) {
                    builder.append(line)
                    builder.append('\n')

                    line = reader.readLine()
                }
                reader.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }

        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                if (zipInputStream != null) {
                    zipInputStream!!.close()
                    zipInputStream = null
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return builder.toString()
    }
}
