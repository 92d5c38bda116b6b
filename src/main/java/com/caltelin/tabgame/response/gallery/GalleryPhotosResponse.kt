/*
 * Parses a success response's data element into two image lists, from its "new" and "deleted"
 * arrays, both built by one helper that drops entries with an empty file name.
 */
package com.caltelin.tabgame.response.gallery

import com.dorvario.pixgallery.GalleryImageData
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.caltelin.tabgame.response.SuccessResponse
import java.util.ArrayList

class GalleryPhotosResponse : SuccessResponse {

  /**
   * The setter is private, so only the constructor fills this list.
   */
  var imagesList: ArrayList<GalleryImageData> = ArrayList()
    private set
  var deletedImagesList: ArrayList<GalleryImageData> = ArrayList()
    private set

  constructor(jsonObject: JsonObject) : super(jsonObject) {
    imagesList = getImagesFromJsonArray(getArray(dataElement, "new"))
    deletedImagesList = getImagesFromJsonArray(getArray(dataElement, "deleted"))
  }

  private fun getImagesFromJsonArray(imagesArray: JsonArray?): ArrayList<GalleryImageData> {
    val list = ArrayList<GalleryImageData>()
    // A missing array gives an empty list rather than null.
    if (imagesArray == null) return list
    val imagesCount = imagesArray.size()
    if (imagesCount > 0) {
      for (i in 0 until imagesCount) {
        val imageItem = getJSONFromArray(imagesArray, i)
        // A null array entry throws here and fails the whole response.
        val imageResponse = GalleryImageResponse(imageItem!!)
        if (imageResponse.imageData.fileName.isNotEmpty()) {
          list.add(imageResponse.imageData)
        }
      }
    }
    return list
  }
}
