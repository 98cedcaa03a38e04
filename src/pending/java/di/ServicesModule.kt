package di

import app.deeplink.DssUserHolder
import app.deeplink.MyDssHolder

object ServicesModule : ModuleDeclaration {

    /**
     * Both holders are built with no arguments, so any state they carry lives in one shared
     * instance per type. Consumers of that type all see the same instance.
     */
    override fun declare(appModule: ea.a_2) {
        // Each definition is registered as a singleton in the root scope
        val myDssFactory = ca.d_2(
            ba.a_2<MyDssHolder>(
                ha.c_2.e.a(),
                MyDssHolder::class,
                null,
                { MyDssHolder() },
                ba.d_2.Singleton,
                emptyList()
            )
        )
        appModule.f(myDssFactory)
        if (appModule.e()) {
            appModule.g(myDssFactory)
        }
        Pair(appModule, myDssFactory)

        val userFactory = ca.d_2(
            ba.a_2<DssUserHolder>(
                ha.c_2.e.a(),
                DssUserHolder::class,
                null,
                { DssUserHolder() },
                ba.d_2.Singleton,
                emptyList()
            )
        )
        appModule.f(userFactory)
        if (appModule.e()) {
            appModule.g(userFactory)
        }
        Pair(appModule, userFactory)
    }
}
