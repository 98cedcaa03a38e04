/*
 * Callback contract that receives each PushEvent through onEvent.
 */
package app.ui2

interface PushEventListener {
    fun onEvent(event: PushEvent)
}
