/*
 * Base for routers: every dispatched command batch goes into its command buffer.
 */
package app.navigation

abstract class BaseRouter {

    val commandBuffer = CommandBuffer()

    private val extras = Extras()

    protected fun dispatch(vararg commands: Command) {
        commandBuffer.enqueue(commands)
    }
}
