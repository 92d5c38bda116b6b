/*
 * Turns a successful response into a list of gallery comments. Each object in the "commentlist"
 * array becomes one CommentData, and the data element itself is read as one comment only when that
 * array is absent. Comment text is unescaped from Java escape sequences before it is stored.
 */
package com.caltelin.tabgame.response.gallery

import android.util.Log
import com.dorvario.pixgallery.comment.CommentData
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.caltelin.tabgame.response.SuccessResponse
import org.apache.commons.text.StringEscapeUtils

class GalleryCommentsListResponse : SuccessResponse {
  val commentsList: ArrayList<CommentData> = ArrayList()

  constructor(jsonObject: JsonObject) : super(jsonObject) {
    val commentListArray: JsonArray? = getArray(dataElement, "commentlist")
    Log.d(LOG_TAG, "--list: $commentListArray")
    if (commentListArray != null) {
      // Gson's asJsonObject throws IllegalStateException if an array entry is not an object, which
      // aborts the whole parse.
      for (i in commentListArray) {
        val commentObject = i.asJsonObject
        commentsList.add(getCommentData(commentObject))
      }
    } else if (dataElement != null) {
      // without a list, the data element itself is read as a single comment
      commentsList.add(getCommentData(dataElement))
    }
  }

  private fun getCommentData(jsonObject: JsonObject): CommentData {
    Log.d(LOG_TAG, "--commentJson: $jsonObject")
    val commentData = CommentData()
    commentData.id = getLong(jsonObject, "comment_id")
    commentData.mediaId = getLong(jsonObject, "image_id")
    // unescapeJava turns a backslash followed by n into a real newline, and likewise for the other
    // Java escapes.
    commentData.comment = StringEscapeUtils.unescapeJava(getString(jsonObject, "comment", ""))
    commentData.userId = getLong(jsonObject, "author_id")
    commentData.isReported = getBoolean(jsonObject, "reported")
    commentData.timeStamp.setDate(getString(jsonObject, "timeStampUtc"))
    return commentData
  }

  companion object {
    private val LOG_TAG = GalleryCommentsListResponse::class.java.simpleName
  }
}
