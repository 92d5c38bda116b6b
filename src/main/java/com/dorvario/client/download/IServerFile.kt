/*
 * Interface giving a file's name, directory, size and URL, with no behaviour of its own.
 */
package com.dorvario.client.download

interface IServerFile {
    fun getFileName(): String
    fun getFileDir(): String
    fun getFileSize(): Long
    fun getFileUrl(): String
}
