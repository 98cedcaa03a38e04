package app.navigation

/**
 * Holds a router and exposes its command buffer as [Navigable].
 */
class NavHost<T : BaseRouter> private constructor(
    val router: T
) {
    /**
     * This is the router's own buffer, so attach and detach here act on the same queue the router
     * dispatches to.
     */
    val navigable: Navigable
        get() = router.commandBuffer

    companion object Factory {
        @JvmStatic
        fun createDefault(): NavHost<Router> = create(Router())

        @JvmStatic
        fun <T : BaseRouter> create(customRouter: T): NavHost<T> =
            NavHost(customRouter)
    }
}
