/*
 * Two outcomes a dialog can report: OK or CANCEL.
 */
package app.ui2

enum class DialogResult {
	OK,
	CANCEL
}
