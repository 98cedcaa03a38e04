/*
 * Registers one ResourceManager singleton, built from the Context that another module must supply.
 */
package di

import org.koin.core.module.Module
import android.content.Context
import app.ui2.ResourceManager

object StorageModule : ModuleDeclaration {

    override fun declare(appModule: Module) {
        // регистрация синглтона в модуле
        appModule.single<ResourceManager> { ResourceManager(get<Context>()) }
    }
}
