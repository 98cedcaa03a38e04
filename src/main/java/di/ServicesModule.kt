package di

import org.koin.core.module.Module
import app.deeplink.DssUserHolder
import app.deeplink.MyDssHolder

object ServicesModule : ModuleDeclaration {

    /**
     * Both holders are built with no arguments, so any state they carry lives in one shared
     * instance per type. Consumers of that type all see the same instance.
     */
    override fun declare(appModule: Module) {
        // Each definition is registered as a singleton in the root scope
        appModule.single<MyDssHolder> { MyDssHolder() }

        appModule.single<DssUserHolder> { DssUserHolder() }
    }
}
