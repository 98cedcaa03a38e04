package view.pooling

import androidx.customview.poolingcontainer.PoolingContainerListener

internal class PoolingContainerListenerHolder {

    private val listeners = ArrayList<PoolingContainerListener>()

    // Listeners are notified from the last added to the first.
    internal fun notifyRelease() {
        // Counts down so the listener added last is released first.
        for (i in listeners.lastIndex downTo 0) {
            listeners[i].onRelease()
        }
    }
}
