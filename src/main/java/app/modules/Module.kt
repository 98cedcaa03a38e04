package app.modules

import org.koin.core.module.Module

/**
 * Создает новый модуль
 *
 * @param moduleDeclaration - применяется к созданному модулю
 */
inline fun createModule(createdAtStart: Boolean = false, moduleDeclaration: Module.() -> Unit): Module {
    // The declaration block runs once, on the new module, before it is returned.
    return Module(createdAtStart).apply(moduleDeclaration)
}
