package com.dorvario.client.download

import android.util.Log
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipFile

class Unzip(private val mSource: String, private val mDestination: String) {

    companion object {
        private val LOG_TAG = Unzip::class.java.simpleName
    }

    init {
        makeDirIfNotExistent("")
    }

    private fun makeDirIfNotExistent(entryStr: String) {
        val outdir = File(mDestination + entryStr)
        if (!outdir.isDirectory) {
            outdir.mkdirs()
        }
    }

    fun unpack() {
        var unzipped = 0
        var unzipFile: FileInputStream? = null
        try {
            Log.v(LOG_TAG, mSource)
            unzipFile = FileInputStream(mSource)
            val fullZipFile = ZipFile(mSource)
            val destinationRoot = File(mDestination).canonicalPath + File.separator
            for (zipEntry in fullZipFile.entries()) {
                val ze = zipEntry as ZipEntry

                // skip entries that would end up outside of the destination directory
                if (!File(mDestination, ze.name).canonicalPath.startsWith(destinationRoot)) {
                    Log.w(LOG_TAG, "skipping entry outside of destination: ${ze.name}")
                    continue
                }

                val entryIndex = ze.name.lastIndexOf(File.separator)
                if (entryIndex != -1) {
                    val entryStr = ze.name.substring(0, entryIndex)
                    makeDirIfNotExistent(entryStr)
                    val dir = mDestination + entryStr
                    val dirTest = File(dir)
                    if (!dirTest.exists()) {
                        Log.w(LOG_TAG, "directory: $dir does not exists")
                    } else {
                        Log.i(LOG_TAG, "directory: $dir is allright")
                    }
                }

                Log.v(LOG_TAG, "$unzipped: $mDestination${ze.name}")
                unzipped++
                if (!ze.isDirectory) {
                    val destFile = File(mDestination, ze.name)
                    val zipInputStream = fullZipFile.getInputStream(ze)
                    BufferedOutputStream(FileOutputStream(destFile)).use { out ->
                        val buf = ByteArray(4096)
                        while (true) {
                            val bytesRead = zipInputStream.read(buf)
                            if (bytesRead == -1) break
                            out.write(buf, 0, bytesRead)
                        }
                    }
                } else {
                    makeDirIfNotExistent(ze.name)
                }
            }
            unzipFile.close()
        } catch (e: Exception) {
            Log.e(LOG_TAG, "", e)
        } finally {
            Log.v(LOG_TAG, "$unzipped Files unpacked\n")
            unzipFile?.run {
                try {
                    close()
                } catch (e: Exception) {
                    Log.e(LOG_TAG, "", e)
                }
            }
        }
    }
}
