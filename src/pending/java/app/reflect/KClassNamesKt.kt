package app.reflect

import kotlin.reflect.KClass
import classnames.ClassNameRegistry

// Known class names; missing ones are resolved and added on first lookup
private val cache: MutableMap<KClass<*>, String> = ClassNameRegistry.allNames()

/**
 * Falls back to the registry on a miss, caching that result.
 */
fun KClass<*>.name(): String = cache[this] ?: computeName()

fun KClass<*>.computeName(): String {
  val name = ClassNameRegistry.nameOf(this)
  cache[this] = name
  return name
}
