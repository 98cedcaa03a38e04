/*
 * Resolves string and plural resources from a held Context.
 */
package app.ui2

import android.content.Context

class ResourceManager(val context: Context) {
    
    fun getString2(resId: Int): String {
        return context.resources.getString(resId)
    }
    
    fun getQuantityString2(resId: Int, quantity: Int): String {
        // The quantity both picks the plural form and serves as its format argument, so a "%d
        // items" plural with 3 becomes "3 items".
        return context.resources.getQuantityString(resId, quantity, quantity)
    }

    fun getString(resId: Int): String = getString2(resId)

    fun getQuantityString(resId: Int, quantity: Int): String = getQuantityString2(resId, quantity)
}
