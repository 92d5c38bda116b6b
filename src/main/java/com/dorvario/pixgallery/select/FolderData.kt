/*
 * Adds a count, a long timestamp and a folder name to ImageData, and orders instances by folder
 * name with a German-locale collator.
 */
package com.dorvario.pixgallery.select

import com.dorvario.pixcore.model.ImageData

import java.text.Collator
import java.util.Locale

class FolderData : ImageData(), Comparable<FolderData> {

    var count: Int = 0
    var timeStampLong = 0L
    var folderName = ""

    override operator fun compareTo(other: FolderData): Int {
        val compareString = folderName

        val otherString = other.folderName

        // Secondary strength counts accent differences but ignores case, so "foto" versus "Foto"
        // returns 0 while "foto" versus "föto" does not.
        val collator = Collator.getInstance(Locale.GERMAN)
        collator.strength = Collator.SECONDARY

        return collator.compare(compareString, otherString)
    }
}
