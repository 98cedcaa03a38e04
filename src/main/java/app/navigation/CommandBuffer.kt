package app.navigation

/**
 * Buffers navigation commands until a Navigator is attached.
 *
 * Commands queued while no navigator is present are executed on attach().
 */
class CommandBuffer : Navigable {

    private var navigator: Navigator? = null
    private val pending = mutableListOf<Array<out Command>>()

    override fun attach(navigator: Navigator) {
        this.navigator = navigator
        // Each buffered batch runs separately, in the order it was enqueued.
        pending.forEach { navigator.execute(it) }
        pending.clear()
    }

    override fun detach() {
        // Commands dispatched after this are buffered again until the next attach.
        navigator = null
    }

    fun enqueue(commands: Array<out Command>) {
        // With no navigator, the batch is kept for replay on the next attach.
        navigator?.execute(commands) ?: pending.add(commands)
    }
}
