/*
 * Stores the saved-state owner, or null, as this view's tag under the view-tree owner id.
 */
package app.savedstate

import android.view.View
import androidx.savedstate.R
import androidx.savedstate.SavedStateRegistryOwner as SavedStateOwner

@JvmName("set")
public fun View.set(
		owner: SavedStateOwner?
) {
	setTag(R.id.view_tree_saved_state_registry_owner, owner)
}
