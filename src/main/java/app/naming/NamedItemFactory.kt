/*
 * Wraps plain names in Koin string qualifiers for Java callers.
 */
@file:JvmName("NamedItemFactory")

package app.naming

import org.koin.core.qualifier.StringQualifier as NamedItem

fun fromName(name: String): NamedItem {
    return NamedItem(name)
}

/**
 * Identical to fromName.
 */
fun fromLabel(name: String): NamedItem {
    return NamedItem(name)
}
