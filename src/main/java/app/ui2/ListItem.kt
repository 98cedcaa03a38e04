/*
 * A list entry with a string id that counts as valid unless isValid is overridden.
 */
package app.ui2

interface ListItem {

	val itemId: String

	fun isValid(): Boolean = true
}
