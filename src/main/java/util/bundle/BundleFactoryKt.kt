/*
 * Supplies one shared factory that returns a new empty Bundle on each call.
 */
package util.bundle

import android.os.Bundle

fun bundleFactory(): () -> Bundle = NewBundle

private object NewBundle : () -> Bundle {
    override fun invoke() = Bundle()
}
