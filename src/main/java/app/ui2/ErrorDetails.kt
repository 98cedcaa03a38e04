/*
 * Holds a title and optional detail text for LoaderDialog.showDetails.
 */
package app.ui2

class ErrorDetails(val title: String, val details: String = "")
