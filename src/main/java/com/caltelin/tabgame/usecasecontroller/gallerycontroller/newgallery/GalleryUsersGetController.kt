/*
 * Fetches the gallery user list and passes it to successCallback. The optional errorCallback goes
 * to the base controller and defaults to null.
 */
package com.caltelin.tabgame.usecasecontroller.gallerycontroller.newgallery

import android.app.Activity
import com.dorvario.client.responses.ErrorResponse
import com.dorvario.pixgallery.GalleryUserData
import com.google.gson.JsonObject
import com.caltelin.tabgame.response.gallery.GalleryUserListResponse
import com.caltelin.tabgame.system.UseCase

class GalleryUsersGetController(
  activity: Activity,
  private val successCallback: (ArrayList<GalleryUserData>) -> Unit,
  errorCallback: ((ErrorResponse?) -> Unit)? = null
) : AbstractGalleryController<GalleryUserListResponse>(activity, errorCallback) {

  override fun getUseCase() = UseCase.USERS_GET

  override fun createResponse(jsonObject: JsonObject): GalleryUserListResponse {
    return GalleryUserListResponse(jsonObject)
  }

  override fun onSuccess(response: GalleryUserListResponse) {
    // The callback receives the list parsed by GalleryUserListResponse, unchanged.
    successCallback.invoke(response.userList)
  }
}
