/*
 * Small shared helpers: the device's first preferred locale, re-read on every access to
 * currentLocale, a null-safe blank check, order-preserving conditional mapping, replacing adapter
 * data with a full refresh, and URL normalization.
 */
package app.certificates

import adapter.DataAdapter
import androidx.core.os.LocaleListCompat
import java.util.Locale

fun getDeviceLocale(): Locale = LocaleListCompat.getDefault().get(0)!!

val currentLocale: Locale
    get() = getDeviceLocale()

fun String?.isNotNullOrBlank(): Boolean {
    return this != null && !this.isBlank()
}

inline fun <T> List<T>.mapIf(predicate: (T) -> Boolean, block: (T) -> T): List<T> {
    return mapTo(ArrayList(size)) { item ->
        if (predicate(item)) {
            block(item)
        } else {
            item
        }
    }
}

@Suppress("UNCHECKED_CAST")
fun <T> DataAdapter<out T>.setDataAndNotify(data: T) {
    (this as DataAdapter<T>).items = data
    this.notifyDataSetChanged()
}

/**
 * Only the final slash is dropped before lowercasing, so "Ab/c//" becomes "ab/c/".
 */
fun String.normalizeUrl(): String =
    (if (endsWith("/")) {
        substring(0, lastIndexOf("/"))
    } else {
        this
    }).lowercase()
