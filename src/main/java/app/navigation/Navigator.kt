/*
 * Executes one batch of navigation commands handed over by the command buffer.
 */
package app.navigation

interface Navigator {
    fun execute(commands: Array<out Command>)
}
