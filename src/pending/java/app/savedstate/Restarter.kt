/*
 * Ties a saved-state registry to the owner's lifecycle. attach runs only while the lifecycle is
 * INITIALIZED. performRestore attaches on first use and fails once the owner is STARTED or later.
 * Because attaching is deferred, a first performRestore made after initialization fails attach's
 * check.
 */
package app.savedstate

import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.savedstate.Recreator
import androidx.savedstate.a_2

class Restarter private constructor(private val owner: SavedStateOwner) {

	private var attached: Boolean = false

	val registry: a_2 = a_2()

	fun attach() {
		val lifecycle = owner.lifecycle
		check(lifecycle.currentState == Lifecycle.State.INITIALIZED) {
			"Restarter must be created only during owner's initialization stage"
		}
		lifecycle.a(Recreator(owner))
		registry.e(lifecycle)
		attached = true
	}

	fun performRestore(savedState: Bundle?) {
		if (!attached) {
			attach()
		}
		val lifecycle = owner.lifecycle
		check(!lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
			"performRestore cannot be called when owner is ${lifecycle.currentState}"
		}
		registry.f(savedState)
	}

	fun saveState(outBundle: Bundle): Unit =
			registry.g(outBundle)

	companion object Factory {

		@JvmStatic
		fun create(owner: SavedStateOwner): Restarter =
				Restarter(owner)
	}
}
