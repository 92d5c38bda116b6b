/*
 * Turns each path in the response's "fileList" array into a FileToDownload entry. The file name
 * becomes the local name, the private storage coin folder is the target, and the source is the
 * base URL joined with the path.
 */
package com.caltelin.tabgame.response

import android.util.Log
import com.dorvario.client.download.FileToDownload
import com.dorvario.core.utils.UtilStorage
import com.google.gson.JsonObject
import com.caltelin.tabgame.Constants
import java.io.File
import org.json.JSONException

class EventCoinsResponse(jsonObject: JsonObject, baseUrl:String) : SuccessResponse(jsonObject){

    val coinsList = ArrayList<FileToDownload>()

    companion object {
        private val LOG_TAG=EventCoinsResponse::class.java.simpleName
    }

    init {
        // The !! throws if dataElement is null, before any entry is read.
        val fileList=getArray(dataElement!!, "fileList")
        try {
            if (fileList != null && fileList.size() > 0) {
                for (i in 0 until fileList.size()) {
                    val thisPath = fileList[i].asString
                    // File is used only to split the path: "coins/a.png" gives the local name
                    // "a.png".
                    val thisFile = File(thisPath)
                    coinsList.add(FileToDownload(thisFile.name,  UtilStorage.getPrivateDir()+Constants.PATH_COINS, 1,baseUrl + thisFile.absolutePath))
                }
            }
        } catch (e:JSONException){
            Log.e(LOG_TAG,"",e)
        }

    }
}
