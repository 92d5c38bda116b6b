/*
 * Holds a use case's request settings plus one call's parameters, tag and optional upload path,
 * keyed by a Long id, for queuing requests.
 */
package com.dorvario.client.queue

import com.dorvario.client.interfaces.OfflineRequestObjectInterface
import com.dorvario.client.interfaces.UseCaseInterface

/**
 * Only id is in the primary constructor, so the generated equals, hashCode and copy use id alone,
 * and two objects left at id 0 are equal.
 */
data class OfflineRequestObject(
        var id: Long = 0

) : UseCaseInterface, OfflineRequestObjectInterface {


    /**
     * The delegated this() call applies the property defaults below first, so this body overwrites
     * them.
     */
    constructor(useCase: UseCaseInterface,
                parameters: HashMap<String, String>,
                requestTag: String,
                pathOfFileToUpload: String = "")
            : this() {

        this.requestName = useCase.requestName
        this.url = useCase.url
        this.needsAuthentication = useCase.needsAuthentication
        this.lazySending = useCase.lazySending
        this.showOfflineMessage = useCase.showOfflineMessage
        this.loadingMessage = useCase.loadingMessage

        this.parameters = parameters
        this.requestTag = requestTag
        // Empty by default when no file is uploaded.
        this.pathOfFileToUpload = pathOfFileToUpload

    }

    override var needsAuthentication: Boolean = true
    override var lazySending: Boolean = false
    override var showOfflineMessage: Boolean = false
    override var requestTag: String = ""
    override var requestName = ""
    override var url = ""
    override var parameters: HashMap<String, String> = hashMapOf()
    override var loadingMessage: Int = 0
    override var pathOfFileToUpload: String = ""


    /**
     * Leaves out id and url.
     */
    override fun toString(): String {
        return "useCase [$requestName], params: $parameters"
    }
}
