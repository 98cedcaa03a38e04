package app.support

import app.ui2.ListItem

/**
 * A list's title row; the title is a string resource.
 */
data class HeaderItem(val titleRes: Int) : ListItem {
    val title: Int
        get() = titleRes

    override val itemId: String
        get() = "header_$titleRes"
}
