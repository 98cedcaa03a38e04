package app.modules

import app.di.Module
import app.inject.KeyFactory
import app.koin.factory.BeanFactory
import kotlin.reflect.KClass

/**
 * Связывает текущее определение с указанными классами.
 *
 * @param classes - классы, которыми можно запрашивать бины, созданные этим определением
 */
infix fun Pair<Module, BeanFactory<*>>.bindClasses(classes: Array<KClass<*>>): Pair<Module, BeanFactory<*>> {
    // Each class gets its own key built from the same qualifier and scope, so a lookup by any
    // bound class reaches this factory.
    second.beanDefinition.bindings += classes
    classes.forEach {
        val factoryKey = KeyFactory.createKey(
            it, second.beanDefinition.qualifier, second.beanDefinition.scope
        )
        first.putFactory(factoryKey, second, true)
    }
    // Returns the same pair so further bindings can be chained.
    return this
}
