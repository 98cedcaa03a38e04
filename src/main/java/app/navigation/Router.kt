package app.navigation

/**
 * Router that turns navigation calls into commands for the command buffer.
 */
open class Router : BaseRouter() {

    fun backTo(screen: Screen?) = dispatch(BackTo(screen))

    fun clearStack() = dispatch(ClearBackStack())

    @JvmOverloads
    fun navigateTo(screen: Screen, clearContainer: Boolean = true) {
        dispatch(Forward(screen, clearContainer))
    }

    @JvmOverloads
    fun newRootChain(vararg screens: Screen, showOnlyTopScreenView: Boolean = true) {
        // The first screen replaces the root and later ones are pushed, so [A, B] gives
        // BackTo(null), Replace(A), Forward(B). An empty array dispatches only BackTo(null).
        val commands = screens.mapIndexed { index, screen ->
            if (index == 0) Replace(screen) else Forward(screen, showOnlyTopScreenView)
        }
        dispatch(BackTo(null), *commands.toTypedArray())
    }

    /** Forwards to each screen in turn on top of the current chain. */
    fun newChain(vararg screens: Screen) = dispatch(*screens.map { Forward(it, true) }.toTypedArray())

    fun newRootScreen(screen: Screen) = dispatch(BackTo(null), Replace(screen))

    fun replaceScreen(screen: Screen) = dispatch(Replace(screen))

    companion object {
        /** Opens the screen of a request (an account's settings) over the current one. */
        @JvmStatic
        fun showDialog(router: Router, request: Screen) = router.navigateTo(request)
    }
}
