/*
 * Fills one GalleryData from the data element of a successful response. The data covers event
 * identity and texts, media, comment and like counts, share targets, permission flags and three
 * image URLs. The name and comment texts are unescaped from Java escapes. Each image URL is built
 * from the base URL, File.separator and the file name sent by the server.
 */
package com.caltelin.tabgame.response.gallery

import com.dorvario.pixgallery.GalleryData
import com.google.gson.JsonObject
import com.caltelin.tabgame.response.SuccessResponse
import java.io.File
import org.apache.commons.text.StringEscapeUtils

class GalleryResponse(jsonObject: JsonObject) : SuccessResponse(jsonObject) {

  val galleryData: GalleryData = GalleryData()

  init {
    galleryData.eventId = getInt(dataElement, "event_id")
    galleryData.name = StringEscapeUtils.unescapeJava(getString(dataElement, "evnamedt"))
    galleryData.evcommentdt = StringEscapeUtils.unescapeJava(getString(dataElement, "evcommentdt"))
    galleryData.baseUrl = getString(dataElement, "baseUrl")
    // The server time is stored as the raw string, with no parsing here.
    galleryData.currentServerTime = getString(dataElement, "current_time_utc")
    galleryData.eventManagerId = getInt(dataElement, "eventmanager_id")
    galleryData.eventToken = getString(dataElement, "event_token")
    // The prefix always contains the separator, so appendOrEmpty returns "" only when the image
    // name is empty. With baseUrl "b" and "t.jpg", the result on Android is "b/t.jpg".
    galleryData.titleUrl = "${galleryData.baseUrl}${File.separator}".appendOrEmpty(getString(dataElement, "gallery_image"))
    galleryData.TitleThumbUrl = "${galleryData.baseUrl}${File.separator}".appendOrEmpty(getString(dataElement, "gallery_image_thumb"))
    galleryData.logoUrl = "${galleryData.baseUrl}${File.separator}".appendOrEmpty(getString(dataElement, "logo_image"))
    galleryData.mediaCount = getInt(dataElement, "ic")
    galleryData.mediaCountNew = getInt(dataElement, "icn")
    galleryData.mediaCountDeleted = getInt(dataElement, "icd")
    galleryData.commentsCount = getInt(dataElement, "cc")
    galleryData.commentsDeleted = getInt(dataElement, "cd")
    galleryData.likesCount = getInt(dataElement, "ilc")
    galleryData.likesNew = getInt(dataElement, "iln")
    galleryData.shareUrl = getString(dataElement, "share_url")
    galleryData.shareQr = getString(dataElement, "share_qr")

    // Each permission flag is read straight from its opt_ key, with no default given here.
    galleryData.allowPhotos = getBoolean(dataElement, "opt_photo")
    galleryData.allowImages = getBoolean(dataElement, "opt_gallery")
    galleryData.allowComments = getBoolean(dataElement, "opt_comment")
    galleryData.allowLikes = getBoolean(dataElement, "opt_photo_like")
    galleryData.allowShareGallery = getBoolean(dataElement, "opt_share_gallery")
    galleryData.allowShareImages = getBoolean(dataElement, "opt_share")

    galleryData.isUserOnly = getBoolean(dataElement, "opt_user_only")
    galleryData.needVerify = getBoolean(dataElement, "opt_verify")
  }
}
