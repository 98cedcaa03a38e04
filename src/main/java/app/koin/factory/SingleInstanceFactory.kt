package app.koin.factory

import org.koin.core.definition.BeanDefinition
import org.koin.mp.KoinPlatformTools

/**
 * Single instance holder
 */
class SingleInstanceFactory<T>(beanDefinition: BeanDefinition<T>) : BeanFactory<T>(beanDefinition) {
    private var instance: T? = null

    private fun getInstanceOrThrow(): T {
        return instance ?: error("Single instance created couldn't return value")
    }

    override fun createInstance(context: InstanceContext): T {
        // Returns the stored instance once set. Otherwise it runs the definition without storing
        // the result, since create does the storing under the lock.
        return if (instance == null) {
            super.createInstance(context)
        } else {
            getInstanceOrThrow()
        }
    }

    /**
     * Get instance - create Instance ONLY if needed
     *
     * @param context
     * @return T
     */
    override fun create(context: InstanceContext): T {
        // Lock on instance only when creating instance - allow single creation
        KoinPlatformTools.synchronized(this) {
            // Checked inside the lock so that concurrent first callers run the definition only
            // once.
            if (!hasInstance(context)) {
                instance = createInstance(context)
            }
        }
        // If the definition returned null, instance stays null and this throws.
        return getInstanceOrThrow()
    }

    /**
     * We hold an instance
     */
    fun hasInstance(context: InstanceContext): Boolean = instance != null
}
