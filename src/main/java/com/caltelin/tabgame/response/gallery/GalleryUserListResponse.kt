/*
 * Builds the gallery user list from the "userlist" array of the data element, taking id, name and
 * role from each entry. A missing or empty array leaves the list empty.
 */
package com.caltelin.tabgame.response.gallery

import com.dorvario.pixgallery.GalleryUserData
import com.google.gson.JsonObject
import com.caltelin.tabgame.response.SuccessResponse
import java.util.ArrayList

class GalleryUserListResponse(jsonObject: JsonObject) : SuccessResponse(jsonObject) {
  val userList: ArrayList<GalleryUserData> = ArrayList()

  init {
    val userArray = getArray(dataElement, "userlist")
    if (userArray != null && userArray.size() > 0) {
      for (i in 0 until userArray.size()) {
        // Entries are fetched by index through getJSONFromArray, in array order.
        val userJson = getJSONFromArray(userArray, i)
        val userData = GalleryUserData()
        userData.userId = getLong(userJson, "pid")
        userData.userName = getString(userJson, "name")
        userData.role = getInt(userJson, "role")
        userList.add(userData)
      }
    }
  }
}
