package com.dorvario.client.download

import java.io.File

/**
 *
 * Should be used only within an implementation of library
 *
 *
 * Use a separate java.io.File Object
 *
 * @param fileName Name of file for saving.
 * @param targetDir Where to store this file.
 * @param fileSize How large is the file.
 * @param fileUrl Where to find this file on server.
 */
open class FileToDownload {

    val fileName: String
    val targetDir: String
    val fileSize: Long
    val fileUrl: String
    val file: File

    /**
     * Target file as class.
     * Avoiding string exceptions this way.
     *
     * @param fileName it is the name of the file.
     * @param targetDir The directory where this file is stored temporarily.
     * @param fileSize Size of file.
     * @param fileUrl From where the file should be downloaded, if it is not already available in a certain size.
     */
    constructor(fileName: String, targetDir: String, fileSize: Long, fileUrl: String) {
        this.fileName = fileName
        this.targetDir = targetDir
        this.fileSize = fileSize
        this.fileUrl = fileUrl
        this.file = File(targetDir + fileName)
    }

    /**
     * Download file from a url to a target storage.
     *
     * @param file The file which will be created already there.
     * @param url the location from where to download
     */
    constructor(file: File, url: String) {
        this.fileName = file.name
        this.targetDir = file.parent ?: "${File.separator}"
        this.fileSize = if (file.exists())
            file.length()
        else
            1

        this.fileUrl = url
        this.file = file
    }

    /**
     * Download file from the url to a targetFile.
     *
     * @param targetFile The file as path + filename which will be created already there.
     * @param fileSize The size of the file
     * @param fileUrl the location from where to download
     */
    constructor(targetFile: String, fileSize: Long, fileUrl: String)
            : this(
        targetFile.substringAfterLast(File.separator),
        targetFile.substringBeforeLast(File.separator) + File.separator,
        fileSize,
        fileUrl
    )

    /**
     * Download file from the url to a targetFile.
     *
     * @param targetFile The file as path + filename which will be created already there.
     * @param fileUrl the location from where to download
     */
    constructor(targetFile: String, fileUrl: String) : this(targetFile, 1, fileUrl)

    companion object {

        /**
         * Creates a download for the given url into the target directory,
         * named after the last path segment of the url.
         *
         * Returns null if the url is empty.
         *
         * @param targetDir The directory where the file will be created.
         * @param url the location from where to download
         */
        fun initWithPathAndUrl(targetDir: String, url: String): FileToDownload? {
            if (url.isEmpty()) {
                return null
            }
            val serverFile: String = url.substringAfterLast(File.separator)
            return FileToDownload(File(targetDir + serverFile), url)
        }
    }

    fun getAbsolutePath(): String = file.absolutePath

    override fun toString(): String = "FileResponseItem [$file, $fileUrl]"
}
