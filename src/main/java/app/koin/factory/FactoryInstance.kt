package app.koin.factory

import org.koin.core.definition.BeanDefinition

/**
 * Factory instance holder: creates a new instance on each request
 */
class FactoryInstance<T>(beanDefinition: BeanDefinition<T>) : BeanFactory<T>(beanDefinition) {
    /**
     * Nothing is cached, so every request runs the definition again and gets a new instance.
     */
    override fun create(context: InstanceContext): T = createInstance(context)
}
