/*
 * Defines the shared creation path for a bean definition: subclasses decide when to create, and
 * createInstance runs the definition with the context's scope and parameters, logging and wrapping
 * any failure.
 */
package app.koin.factory

import org.koin.core.definition.BeanDefinition
import org.koin.core.parameter.emptyParametersHolder
import org.koin.core.logger.Level as LogLevel
import org.koin.core.error.InstanceCreationException
import org.koin.mp.KoinPlatformTools

/**
 * Handle instance creation
 */
abstract class BeanFactory<T>(val beanDefinition: BeanDefinition<T>) {

    companion object {}

    /**
     * Create a new instance from this bean factory
     *
     * @return T - instance
     */
    abstract fun create(context: InstanceContext): T

    /**
     * Create an instance with a context
     */
    open fun createInstance(context: InstanceContext): T {
        val ownKoin = context.koin
        // The level check keeps the message string from being built unless debug logging is on.
        if (ownKoin.logger.isAt(LogLevel.DEBUG)) ownKoin.logger.debug("| create instance for $beanDefinition")
        return try {
            // A missing parameters holder becomes an empty one, so the definition always receives
            // a non-null holder.
            val params = context.parameters ?: emptyParametersHolder()
            beanDefinition.definition.invoke(context.scope, params)
        } catch (e: Exception) {
            // Any Exception from the definition is logged with its stack trace, then rethrown as
            // InstanceCreationException with the original as cause.
            val error = KoinPlatformTools.getStackTrace(e)
            ownKoin.logger.error("Instance creation error : could not create instance for $beanDefinition: $error")
            throw InstanceCreationException("Could not create instance for $beanDefinition", e)
        }
    }
}
