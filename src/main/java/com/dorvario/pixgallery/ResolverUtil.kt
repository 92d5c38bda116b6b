/*
 * Works with content URIs through a ContentResolver: it looks up their MIME type and display name,
 * decodes image URIs into Bitmaps, and copies content into local files. decodeAndStoreBitmap goes
 * through getBitmap and then UtilStorage, while decodeAndStoreVideo copies the raw bytes without
 * decoding them. The object holds no state apart from its log tag.
 */
package com.dorvario.pixgallery

import android.content.ContentResolver
import android.graphics.Bitmap
import android.graphics.ImageDecoder
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.util.Log
import com.dorvario.core.utils.UtilStorage
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

object ResolverUtil {
    private val LOG_TAG = ResolverUtil::class.java.simpleName

    fun getMimeType(contentResolver: ContentResolver, queryUri: Uri): String {
        // Returns an empty string when the resolver reports no type.
        return contentResolver.getType(queryUri) ?: ""
    }

    fun getFileName(contentResolver: ContentResolver, queryUri: Uri): String {
        var result = ""
        // Reads the display name from the first row. If the query returns null or has no rows, the
        // result stays empty, and getColumnIndexOrThrow throws if the column is missing.
        contentResolver.query(queryUri, null, null, null, null)?.use { cursor ->
            val nameIndex = cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)
            if (cursor.moveToFirst()) result = cursor.getString(nameIndex)
        }
        Log.d(LOG_TAG, "--getResolvedNameOfUri: $result")
        return result
    }

    @Throws(IOException::class)
    fun getBitmap(contentResolver: ContentResolver, queryUri: Uri): Bitmap {
        // ImageDecoder exists only from API 28, so older devices use the MediaStore call.
        return if (Build.VERSION.SDK_INT < 28) {
            MediaStore.Images.Media.getBitmap(contentResolver, queryUri)
        } else {
            val source = ImageDecoder.createSource(contentResolver, queryUri)
            ImageDecoder.decodeBitmap(source)
        }
    }

    fun decodeAndStoreBitmap(contentResolver: ContentResolver, queryUri: Uri, dstFile: File) {
        // Exceptions from getBitmap are not caught here and reach the caller.
        val mBitmap: Bitmap = ResolverUtil.getBitmap(contentResolver, queryUri)
        UtilStorage.saveImageInFile(dstFile, mBitmap, 95)
    }

    fun decodeAndStoreVideo(contentResolver: ContentResolver, queryUri: Uri, dstFile: File) {
        // Nothing is written when openInputStream returns null.
        contentResolver.openInputStream(queryUri)?.use { inputStream ->
            Log.d(LOG_TAG, "--createFileFromStream")
            try {
                FileOutputStream(dstFile).use { outputStream ->
                    val sourceBuffer = ByteArray(4096)
                    var readCount = inputStream.read(sourceBuffer)
                    // read returns -1 at the end of the stream, which ends the copy loop.
                    while (readCount > 0) {
                        outputStream.write(sourceBuffer, 0, readCount)
                        readCount = inputStream.read(sourceBuffer)
                    }
                    outputStream.flush()
                }
            } catch (ex: Exception) {
                // Copy errors are logged and not rethrown, so the caller gets no signal, and
                // dstFile may hold only part of the content.
                Log.e(LOG_TAG, "", ex)
                ex.printStackTrace()
            }
        }
    }

    @Deprecated("just for testing")
    fun resolveContent(contentResolver: ContentResolver, queryUri: Uri) {
        // Only logs the URI and reads no content.
        Log.d(LOG_TAG, "--resolveContent_queryUri: $queryUri")
    }
}
