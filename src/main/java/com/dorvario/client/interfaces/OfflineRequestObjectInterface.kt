/*
 * Describes a queued request as mutable fields, with defaults that read specific entries from its
 * parameters map.
 */
package com.dorvario.client.interfaces

import java.util.HashMap

interface OfflineRequestObjectInterface {
    var requestName: String
    var url: String
    var parameters: HashMap<String, String>
    var needsAuthentication: Boolean
    var loadingMessage: Int
    var requestTag: String
    var showOfflineMessage: Boolean
    var lazySending: Boolean

    var pathOfFileToUpload: String

    /**
     * Returns the eventId parameter as an integer, or 0 when it is absent, null or not a number;
     * for example "12" gives 12 and "abc" gives 0.
     */
    fun getEventIdOfRequest() : Int {
        for (key in parameters.keys) {
            if (key == "eventId") {
                try {
                    return parameters[key]?.toInt() ?: 0
                } catch (e : NumberFormatException) {
                }
            }
        }
        return 0
    }

    /**
     * Returns the filename parameter, or an empty string when it is absent or null.
     */
    fun getFileName() : String {
        for (key in parameters.keys) {
            if (key == "filename") {
                return parameters[key] ?: ""
            }
        }
        return ""
    }
}
