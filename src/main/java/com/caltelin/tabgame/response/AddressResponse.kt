/*
 * Reads the first entry of the "tg_address" array under the response's "person" child and copies
 * its fields into read-only strings during construction. If that array is missing or empty,
 * construction throws a ResponseException, so every created instance has all fields set.
 */
package com.caltelin.tabgame.response

import com.google.gson.JsonObject
import com.caltelin.tabgame.exceptions.ResponseException

/**
 * some more data of the person
 */
class AddressResponse(jsonObject: JsonObject) : SuccessResponse(jsonObject) {

    val street: String
    val number: String
    val zipcode: String
    val city: String
    val country: String
    val phone: String
    val fax: String
    val mobile: String

    init {
        val addresses = getArray(getChild(dataElement, "person"), "tg_address")
        if (addresses != null && addresses.size() >= 1) {
            // Only index 0 is read; any further addresses in the array are ignored.
            val address1 = addresses[0].asJsonObject
            street = getString(address1!!, "street")
            number = getString(address1, "number")
            zipcode = getString(address1, "zipcode")
            city = getString(address1, "city")
            country = getString(address1, "country")
            phone = getString(address1, "phone")
            fax = getString(address1, "tax")
            mobile = getString(address1, "mobile")
        } else {
            throw ResponseException("No address avaialable")
        }
    }

}
