package com.dorvario.client.interfaces

import com.dorvario.client.responses.CoreResponse
import java.util.ArrayList
import java.util.HashMap

/**
 * OfflineQueue
 * Holds requests if there is a problem with the connection to the internet
 * Can also send Files to a Server
 *
 * @method  queueContains(UseCaseInterface) true if the queue contains a object with
 *                                              the same useCase name
 *          queueContains(useCase : UseCaseInterface, key : String) : true if the queue contains a object with
 *                                                  the same useCase name & same key
 *          addToQueue(useCase, params, requestTag, fileToUpload) : Add new object to queue
 */
interface OfflineQueueInterface {

    fun startQueue()
    fun stopQueue()

    fun addToQueue(useCase: UseCaseInterface, params: HashMap<String, String>, requestTag: String,
                           fileToUpload: String = "")
    fun getFirstRequest() : OfflineRequestObjectInterface?
    fun queueToString() : String
    fun queueGetSize() : Int
    fun queueGetAll(useCase : UseCaseInterface?) : ArrayList<OfflineRequestObjectInterface>
    fun queueContains(useCase: UseCaseInterface) : Boolean
    fun queueContains(useCase: UseCaseInterface, key: String) : Boolean
    fun cancelInQueue(requestTag : String)
    fun queueIsEmpty() : Boolean
    fun queueContainsOnlyFiles() : Boolean
    fun clearQueue()

    fun setQueueHandler(offlineQueueHandlerInterface: OfflineQueueHandlerInterface<CoreResponse>)
}
