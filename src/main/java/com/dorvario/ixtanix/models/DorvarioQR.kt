/*
 * Parses a scanned QR string into a type, an optional event id and a core code, all set once in
 * the constructor and read-only afterwards. The init block runs parseRawQR, which takes the d and
 * e path segments from http- or app-scheme links, falls back to the whole raw string, then calls
 * evalQRType to classify the code. readTaskIdFromQRCode and toString only read those results.
 */
package com.dorvario.ixtanix.models

import android.app.Activity
import android.net.Uri
import android.util.Base64
import android.util.Log
import com.dorvario.ixtanix.R
import com.dorvario.ixtanix.enums.DorvarioQRType
import java.nio.charset.StandardCharsets

class DorvarioQR(private val activity: Activity, val rawQR: String) {

    companion object {
        private val LOG_TAG = DorvarioQR::class.java.simpleName
    }

    /**
     * Stays Empty only for an empty rawQR, since any non-empty basicQR gets at least EventQR.
     */
    var dorvarioQRType: DorvarioQRType = DorvarioQRType.Empty
        private set

    var eventId: String = ""
        private set

    var basicQR = ""
        private set

    init {
        parseRawQR()
    }


    private fun parseRawQR() {
        if (rawQR.isEmpty()) return

        val qrUri = Uri.parse(rawQR)

        // Check if rawQR is a redirect link from our webapp, with path segments like:
        // /d/<data>/e/<eventId>
        // we parse the eventId and basicQR
        if (qrUri.scheme?.startsWith(activity.getString(R.string.scheme_http)) == true || qrUri.scheme?.startsWith(activity.getString(R.string.scheme_dorvario)) == true) {
            // size is the last segment index, and the loop stops once i reaches it. For
            // /d/qr_1s_1/e/42 the segments are d, qr_1s_1, e, 42 and size is 3. Each segment is
            // tried as a key in turn, so basicQR is set when i is 1 and eventId when i is 3, and
            // then the loop breaks.
            val size = qrUri.pathSegments.size - 1
            if (size > 0) {
                var i = 0
                while (true) {
                    val key = qrUri.pathSegments[i++] // first key
                    if (key == "e") {
                        try {
                            eventId = qrUri.pathSegments[i] // value
                        } catch (e: NumberFormatException) {
                            Log.e(LOG_TAG, "Could not convert String to eventId: " + qrUri.pathSegments[i])
                        }
                    } else if (key == "d") {
                        // eg.: qr_1s_1
                        basicQR = qrUri.pathSegments[i]
                    }
                    if (i >= size) break
                }
            }
        }
        // otherwise, we get the basicQR from rawQR
        if (basicQR.isEmpty()) {
            // Plain codes, and links without a d segment, keep the full raw text.
            basicQR = rawQR
        }

        evalQRType()
    }

    private fun evalQRType() {
        // This prefix check is case-sensitive, and any other non-empty code counts as an event
        // code.
        if (basicQR.startsWith("qr_") || basicQR.startsWith("wp_")) {
            // eg.: qr_8349_123456, wp_2129_654321
            dorvarioQRType = DorvarioQRType.TaskQR

        } else if (basicQR.isNotEmpty()){
            dorvarioQRType = DorvarioQRType.EventQR
        }

        // Try to decode QR to distinguish demo QR
        try {
            // A successful decode can replace any earlier type, TaskQR included. Text that isn't
            // Base64 throws IllegalArgumentException and keeps the prefix-based type.
            val decodedQR = String(Base64.decode(basicQR, Base64.DEFAULT), StandardCharsets.UTF_8)

            Log.d(LOG_TAG, "--decodedQR: $decodedQR")

            if (decodedQR.endsWith("_autoLogin")) {
                dorvarioQRType = DorvarioQRType.EventDemoUserQR
            } else if (decodedQR.contains("_autoLogin_")) {
                dorvarioQRType = DorvarioQRType.EventAccountQR
            }
        } catch (e: IllegalArgumentException) {
            Log.e(LOG_TAG, "Could not decode event QR", e)
        }
    }

    fun readTaskIdFromQRCode(): Int {
        // Every failed check returns 0 as the value for no task.
        if (dorvarioQRType != DorvarioQRType.TaskQR) {
            return 0
        }

        // splits the QR at '_', e.g. qr_8349 to qr & 8349
        val taskInfos = basicQR.split("_".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        // Exactly two parts are required: qr_8349 gives 8349, but qr_8349_123456 splits into three
        // parts and returns 0.
        if (taskInfos.size != 2) {
            return 0
        }

        val qrType = taskInfos[0]
        val taskId: Int
        try {
            taskId = Integer.parseInt(taskInfos[taskInfos.size - 1])
        } catch (e: NumberFormatException) {
            return 0
        }

        // Unlike evalQRType, this prefix check ignores case.
        if (!qrType.equals("wp", ignoreCase = true) && !qrType.equals("qr", ignoreCase = true)) {
            return 0
        }

        return taskId
    }

    override fun toString(): String {
        val s = StringBuilder()
        s.append("DorvarioQR [dorvarioQRType=" + dorvarioQRType + ", basicQR=" + basicQR)
        if (eventId.length > 0) {
            s.append(", eventId=" + eventId)
        }
        if (dorvarioQRType == DorvarioQRType.TaskQR) {
            s.append(", taskId=" + readTaskIdFromQRCode())
        }
        s.append("]")
        return s.toString()
    }
}
