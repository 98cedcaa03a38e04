/*
 * Wraps a private mutable map from string keys to non-null values.
 */
package app.navigation

class Extras {

    private val values = mutableMapOf<String, Any>()
}
