/*
 * A file-backed image or video record that keeps a directory and a name apart and joins them to
 * find the file. Width and height are read lazily from the file's header on first access, and
 * rotation and a GPS location can be attached afterwards. The fields cross process boundaries
 * through Parcel, and a static helper tells videos from images by their file extension.
 */
package com.dorvario.pixcore.model

import android.graphics.BitmapFactory
import android.location.Location
import android.os.Parcel
import android.os.Parcelable
import android.webkit.MimeTypeMap
import com.dorvario.core.utils.KParcelable
import com.dorvario.core.utils.UtilStorage
import java.io.File

open class ImageData : KParcelable {

    var fileName = ""
    var filePath = ""
        set(filePath) {
            // Adds a trailing separator so that absoluteFilePath can join the directory and the
            // name directly, while an empty path stays empty.
            field = if (filePath.isNotEmpty() && !filePath.endsWith(File.separator)) {
                filePath + File.separator
            } else {
                filePath
            }
        }
    var fileUrl = ""
    var thumbUrl = ""

    var rotation = 0
        private set

    var width: Int = 0
        get() {
            if (field == 0) {
                initSize()
            }
            return field
        }
    var height: Int = 0
        get() {
            if (field == 0) {
                initSize()
            }
            return field
        }

    var latitude: Double = 0.0
        protected set
    var longitude: Double = 0.0
        protected set
    var altitude: Double = 0.0
        protected set

    constructor() {}

    constructor(filePath: String, fileName: String) {
        this.filePath = filePath
        this.fileName = fileName
        initSize()
    }

    constructor(absoluteFilePath: String) : this(File(absoluteFilePath))

    constructor(filePath: String, fileName: String, fileUrl: String) : this(filePath, fileName) {
        this.fileUrl = fileUrl
    }

    /**
     * When the file has no parent, the path becomes the bare separator, so a File named "a.jpg"
     * resolves to "/a.jpg".
     */
    constructor(file: File) {
        filePath = (file.parent ?: "") + File.separator
        fileName = file.name
        initSize()
    }

    constructor(file: File, fileUrl: String) : this(file) {
        this.fileUrl = fileUrl
    }

    /**
     * The value wraps to 0 once it goes past 270, so 270 + 90 gives 0 and 180 + 90 gives 270.
     */
    fun addRotation(rotationAdded: Int) {
        rotation += rotationAdded
        if (rotation > 270) {
            rotation = 0
        }
    }

    /**
     * A null location leaves the earlier coordinates in place.
     */
    fun setLocation(location: Location?) {
        if (location != null) {
            this.latitude = location.latitude
            this.longitude = location.longitude
            this.altitude = location.altitude
        }
    }

    fun absoluteFilePath(): String {
        return filePath + fileName
    }

    val file: File
        get() = File(absoluteFilePath())

    fun exists(): Boolean {
        return file.exists()
    }

    val isVideo: Boolean
        get() = isVideo(fileName)

    /**
     * With inJustDecodeBounds set, BitmapFactory reads only the header and fills outWidth and
     * outHeight without allocating pixels.
     */
    protected fun initSize() {
        if (UtilStorage.checkIfFileExists(filePath, fileName)) {
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(filePath + fileName, options)
            height = options.outHeight
            width = options.outWidth
        }
    }

    override fun toString(): String {
        return "ImageData [" + "file=" + absoluteFilePath() + ", " + "url=" + fileUrl + "]"
    }

    /**
     * The fields must be read in exactly the order writeToParcel writes them, or the values shift
     * into the wrong fields.
     */
    constructor(parcel: Parcel) {
        fileName = parcel.readString() ?: ""
        filePath = parcel.readString() ?: ""
        fileUrl = parcel.readString() ?: ""
        thumbUrl = parcel.readString() ?: ""
        width = parcel.readInt()
        height = parcel.readInt()
        latitude = parcel.readDouble()
        longitude = parcel.readDouble()
        altitude = parcel.readDouble()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(fileName)
        dest.writeString(filePath)
        dest.writeString(fileUrl)
        dest.writeString(thumbUrl)
        dest.writeInt(width)
        dest.writeInt(height)
        dest.writeDouble(latitude)
        dest.writeDouble(longitude)
        dest.writeDouble(altitude)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ImageData> =
            object : Parcelable.Creator<ImageData> {
                override fun newArray(size: Int): Array<ImageData?> {
                    return arrayOfNulls(size)
                }

                override fun createFromParcel(source: Parcel): ImageData {
                    return ImageData(source)
                }
            }

        fun isVideo(fileName: String = ""): Boolean {
            // The extension is everything after the last dot; a name with no dot gives index 0, so
            // the whole name is looked up, while "clip.mp4" gives "mp4".
            val ext = fileName.substring(fileName.lastIndexOf('.') + 1)
            val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext)

            return mimeType != null && mimeType.startsWith("video")
        }
    }
}
