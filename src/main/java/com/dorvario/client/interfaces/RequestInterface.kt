package com.dorvario.client.interfaces

import com.dorvario.client.responses.CoreResponse
import java.util.ArrayList
import java.util.HashMap

/**
 * RequestInterface
 *
 * Description
 *  - Interface for sending a HTTP-Request to Server.
 */
interface RequestInterface {

    fun <R : Response> sendRequest(useCase: UseCaseInterface, params: HashMap<String, String>?,
                                   handler: IResponseHandler<R>) : String
    fun cancelRequest(requestTag: String)

    fun getFirstRequest(): OfflineRequestObjectInterface?

    /**
     *  OfflineQueue
     * @method queueToString()
     *          queueContains(UseCaseInterface) true if the queue contains a object with
     *                                              the same useCase name
     *          queueContains(useCase : UseCaseInterface, key : String) : true if the queue contains a object with
     *                                                  the same useCase name & same key
     *          queueGetSize()
     *          queueGetAll(useCase : UseCaseInterface)
     *          queueIsEmpty()
     *
     */
    fun queueToString() : String
    fun queueContains(useCase: UseCaseInterface) : Boolean
    fun queueContains(useCase: UseCaseInterface, key: String) : Boolean
    fun queueGetSize() : Int
    fun queueGetAll(useCase : UseCaseInterface?) : ArrayList<OfflineRequestObjectInterface>
    fun queueIsEmpty() : Boolean
    fun clearQueue()

    /**
     * @method  startQueue() & stopQueue() Start or stop sending from queue
     *          setQueueHandler(OfflineQueueHandlerInterface) Sets a new HandlerInterface
     */
    fun stopQueue()
    fun startQueue()
    fun setQueueHandler(offlineQueueHandler: OfflineQueueHandlerInterface<CoreResponse>)
}
