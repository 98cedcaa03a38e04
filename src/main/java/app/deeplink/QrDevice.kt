/*
 * Pairs a nullable uid with a nullable serviceURL as a value type.
 */
package app.deeplink

data class QrDevice(val uid: String?, val serviceURL: String?)
