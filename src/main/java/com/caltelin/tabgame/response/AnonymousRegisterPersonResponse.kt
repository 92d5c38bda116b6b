package com.caltelin.tabgame.response

import com.google.gson.JsonObject

/**
 * only to get the additional data from the anonymous person register
 */
class AnonymousRegisterPersonResponse(jsonObject: JsonObject) : PersonResponse(jsonObject) {
  var password=""
}
