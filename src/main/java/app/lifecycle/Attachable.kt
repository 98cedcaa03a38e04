package app.lifecycle

/**
 * Attach/detach lifecycle bound to an owner.
 */
interface Attachable {
    /**
     * Attaches the owner to this resource.
     */
    suspend fun attach(owner: Any)

    /**
     * Detaches this owner from the resource.
     */
    fun detach(owner: Any)
}
