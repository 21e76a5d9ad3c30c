// Stand-in for Walle (com.meituan.android.walle), not served by any registry: only the members this app calls.
package com.meituan.android.walle

import android.content.Context
import org.json.JSONObject
import java.io.File
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Reads the channel written into the installed APK's signing block: the entry with id 0x71777777 holds the UTF-8 JSON
 * {"channel": "..."}.
 */
object WalleChannelReader {
    private const val CHANNEL_BLOCK_ID = 0x71777777
    private const val EOCD_SIGNATURE = 0x06054b50
    private const val EOCD_MIN_SIZE = 22
    private const val SIGNING_BLOCK_MAGIC = "APK Sig Block 42"

    /** The channel of the installed package, or null when its APK carries none. */
    fun getChannel(context: Context): String? {
        val apk = File(context.applicationInfo?.sourceDir ?: return null)
        if (!apk.isFile) return null
        return try {
            val json = readPayload(apk) ?: return null
            JSONObject(json).optString("channel").ifEmpty { null }
        } catch (e: Exception) {
            null
        }
    }

    /** The channel entry of the APK Signing Block, which sits right before the central directory; null if absent. */
    private fun readPayload(apk: File): String? = RandomAccessFile(apk, "r").use { file ->
        val cdOffset = centralDirectoryOffset(file) ?: return null
        if (cdOffset < 32) return null
        // block footer: size of block (uint64), magic (16 bytes)
        val footer = read(file, cdOffset - 24, 24)
        val magic = ByteArray(16) { footer.get(8 + it) }
        if (String(magic, Charsets.US_ASCII) != SIGNING_BLOCK_MAGIC) return null
        val blockSize = footer.getLong(0)
        val blockStart = cdOffset - blockSize - 8
        if (blockSize < 24 || blockStart < 0) return null
        // id-value pairs: pair length (uint64, counting id and value), id (uint32), value
        val pairs = read(file, blockStart + 8, (blockSize - 24).toInt())
        while (pairs.remaining() >= 12) {
            val length = pairs.long
            if (length < 4 || length > pairs.remaining()) return null
            val id = pairs.int
            val value = ByteArray((length - 4).toInt())
            pairs.get(value)
            if (id == CHANNEL_BLOCK_ID) return String(value, Charsets.UTF_8)
        }
        null
    }

    /** Finds the End of Central Directory record (scanning back over a comment of up to 65535 bytes). */
    private fun centralDirectoryOffset(file: RandomAccessFile): Long? {
        val fileSize = file.length()
        if (fileSize < EOCD_MIN_SIZE) return null
        val tailSize = minOf(fileSize, (EOCD_MIN_SIZE + 0xFFFF).toLong()).toInt()
        val tail = read(file, fileSize - tailSize, tailSize)
        for (pos in tailSize - EOCD_MIN_SIZE downTo 0) {
            if (tail.getInt(pos) == EOCD_SIGNATURE) {
                val commentLength = tail.getShort(pos + 20).toInt() and 0xFFFF
                if (pos + EOCD_MIN_SIZE + commentLength == tailSize) {
                    return tail.getInt(pos + 16).toLong() and 0xFFFFFFFFL
                }
            }
        }
        return null
    }

    private fun read(file: RandomAccessFile, offset: Long, size: Int): ByteBuffer {
        val bytes = ByteArray(size)
        file.seek(offset)
        file.readFully(bytes)
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN)
    }
}
