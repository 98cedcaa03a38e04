/*
 * Joins the class name, the type qualifier's value (empty when null) and the scope qualifier with
 * colons into one string key.
 */
package app.inject

import org.koin.core.qualifier.Qualifier
import app.reflect.name
import kotlin.reflect.KClass

fun createKey(
    clazz: KClass<*>,
    typeQualifier: Qualifier?,
    scopeQualifier: Qualifier
): String = "${clazz.name()}:${typeQualifier?.value ?: ""}:$scopeQualifier"
