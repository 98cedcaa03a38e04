/*
 * Attach/detach contract that CommandBuffer implements to gain or drop a Navigator.
 */
package app.navigation

interface Navigable {
    fun attach(navigator: Navigator)
    fun detach()
}
