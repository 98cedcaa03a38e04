package view.pooling

import android.view.View
import android.view.ViewGroup
import androidx.core.view.allViews
import androidx.core.view.children
import androidx.customview.poolingcontainer.R

/**
 * Resource ids used as setTag keys.
 */
private val poolingContainerListenerHolderTag: Int = R.id.pooling_container_listener_holder_tag
private val isPoolingContainerTag: Int = R.id.is_pooling_container_tag

/**
 * Marks this [View] as a pooling container, or unmarks it.
 */
fun View.setPoolingContainer(value: Boolean) {
    setTag(isPoolingContainerTag, value)
}

/**
 * Notifies the listeners registered on this [View] and on all of its descendants.
 */
fun View.disposeDescendants() {
    // allViews yields this view first, then every descendant, so the whole subtree is notified.
    allViews.forEach {
        // Views without listeners get an empty holder stored in their tag.
        it.getOrCreateListenerHolder().notifyRelease()
    }
}

/**
 * Notifies the listeners registered on the direct children of this [ViewGroup].
 */
fun ViewGroup.disposeChildren() {
    // Only direct children; grandchildren are not notified.
    children.forEach {
        it.getOrCreateListenerHolder().notifyRelease()
    }
}

private fun View.getOrCreateListenerHolder(): PoolingContainerListenerHolder {
    // A tag of another type under this key throws ClassCastException.
    return (getTag(poolingContainerListenerHolderTag) as PoolingContainerListenerHolder?) ?: PoolingContainerListenerHolder().also {
        setTag(poolingContainerListenerHolderTag, it)
    }
}
