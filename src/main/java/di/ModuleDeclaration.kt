/*
 * Contract for objects that add their Koin definitions to a shared module.
 */
package di

import org.koin.core.module.Module

fun interface ModuleDeclaration {

    fun declare(appModule: Module)
}
