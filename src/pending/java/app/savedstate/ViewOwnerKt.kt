package app.savedstate

import android.view.View

@JvmName("set")
public fun View.set(
		owner: SavedStateOwner?
) {
	// Passing null clears the owner stored under this tag.
	setTag(TagKeys.savedStateOwner, owner)
}
