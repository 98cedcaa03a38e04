/*
 * Holds an optional close callback that receives the instance of type T.
 */
package app.inject

data class Callbacks<T>(val onClose: ((T) -> Unit)? = null)
