/*
 * Maps one gallery image JSON object onto a GalleryImageData. Unlike the other gallery responses,
 * it extends CoreResponse directly, so it reads keys from the root object and makes no check for a
 * "data" element.
 */
package com.caltelin.tabgame.response.gallery

import com.dorvario.client.responses.CoreResponse
import com.dorvario.pixgallery.GalleryImageData
import com.google.gson.JsonObject
import org.apache.commons.text.StringEscapeUtils

class GalleryImageResponse : CoreResponse {

  val imageData: GalleryImageData = GalleryImageData()

  constructor(jsonObject: JsonObject) : super(jsonObject) {
    imageData.id = getLong(jsonObject, "image_id")
    imageData.caption = StringEscapeUtils.unescapeJava(getString(jsonObject, "imageCaption"))
    imageData.timeStamp.setDate(getString(jsonObject, "timeStampUtc"))
    imageData.fileUrl = getString(jsonObject, "uri")
    // The file name is the text after the last slash of the URL, so "img/2/a.jpg" gives "a.jpg". A
    // URL with no slash is kept whole.
    imageData.fileName = imageData.fileUrl.substringAfterLast("/")
    imageData.thumbUrl = getString(jsonObject, "uriThumb")
    imageData.likes = getInt(jsonObject, "likes")
    imageData.isLiked = getBoolean(jsonObject, "liked")
    imageData.commentsCount = getInt(jsonObject, "commentsCount")
    imageData.isReported = getBoolean(jsonObject, "reported")
    imageData.userId = getLong(jsonObject, "author_id")
    imageData.width = getInt(jsonObject, "width")
    imageData.height = getInt(jsonObject, "height")
  }

  companion object {
    private val LOG_TAG = GalleryImageResponse::class.java.simpleName
  }
}
