/*
 * Collects dependency-injection factory registrations in maps and sets that are exposed to
 * callers. Each factory is keyed by a string built from its primary type, qualifier and scope
 * qualifier. Module equality and hashing depend only on a generated identifier, not on the
 * registrations.
 */
package app.di

import app.inject.KeyFactory
import app.koin.factory.BeanFactory
import app.koin.factory.SingleInstanceFactory
import app.naming.Qualifier
import platform.ClassNameRegistry

class Module(val _createdAtStart: Boolean = false) {
    /**
     * The identifier is generated per instance, so two modules with identical content are never
     * equal.
     */
    private val identifier = ClassNameRegistry.default.generateId()

    val singleFactories = HashSet<SingleInstanceFactory<*>>()
    val factoryMappings = HashMap<String, BeanFactory<*>>()
    val pluginTypes = HashSet<Qualifier>()

    val includedModules: MutableList<Module> = ArrayList()


    @PublishedApi
    internal fun registerFactory(instanceFactory: BeanFactory<*>) {
        val definition = instanceFactory.beanDefinition
        val key = KeyFactory.createKey(definition.primaryType, definition.qualifier, definition.scopeQualifier)

        putFactory(key, instanceFactory)
    }

    @PublishedApi
    internal fun addSingleFactory(instanceFactory: SingleInstanceFactory<*>) {
        singleFactories.add(instanceFactory)
    }

    @PublishedApi
    internal fun putFactory(
        mapping: String,
        factory: BeanFactory<*>,
        allowOverride: Boolean = false
    ) {
        // Unless allowOverride is set, a duplicate key is reported through LogLevel.overrideError.
        if (allowOverride.not() && factoryMappings.containsKey(mapping)) {
            LogLevel.overrideError(factory, mapping)
        }
        // The new factory is stored even when an override error was reported, replacing the
        // earlier one.
        factoryMappings[mapping] = factory
    }

    // equals/hashCode


    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || this::class != other::class) return false

        other as Module


        if (identifier != other.identifier) return false

        return true
    }

    override fun hashCode(): Int {
        return identifier.hashCode()
    }
}
