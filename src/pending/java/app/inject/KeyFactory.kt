package app.inject

import app.naming.Qualifier
import app.reflect.getName
import kotlin.reflect.KClass

/**
 * A null type qualifier leaves the middle segment empty, giving "name::" then the scope.
 */
fun createKey(
    clazz: KClass<*>,
    typeQualifier: Qualifier?,
    scopeQualifier: Qualifier
): String = "${clazz.getName()}:${typeQualifier?.value ?: ""}:$scopeQualifier"
