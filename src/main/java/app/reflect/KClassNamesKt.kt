package app.reflect

import kotlin.reflect.KClass
import org.koin.mp.KoinPlatformTools

// Known class names; missing ones are resolved and added on first lookup
private val cache: MutableMap<KClass<*>, String> = KoinPlatformTools.safeHashMap()

/**
 * Falls back to the registry on a miss, caching that result.
 */
fun KClass<*>.name(): String = cache[this] ?: computeName()

fun KClass<*>.computeName(): String {
  val name = KoinPlatformTools.getClassName(this)
  cache[this] = name
  return name
}
