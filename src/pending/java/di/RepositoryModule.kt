package di

object RepositoryModule : ModuleDeclaration {

    override fun declare(appModule: ea.a_2) {
        // Each definition is registered as a singleton in the root scope
        val navigationFactory = ca.d_2(
            ba.a_2<f2.d_2<f2.l_2>>(
                ha.c_2.e.a(),
                f2.d_2::class,
                null,
                { f2.d_2.b.a() },
                ba.d_2.Singleton,
                emptyList()
            )
        )
        appModule.f(navigationFactory)
        if (appModule.e()) {
            appModule.g(navigationFactory)
        }
        Pair(appModule, navigationFactory)

        // The router and holder below are both taken from the f2.d_2 instance declared above. Its
        // type argument must match the f2.l_2 used in these lookups.
        val routerFactory = ca.d_2(
            ba.a_2<f2.l_2>(
                ha.c_2.e.a(),
                f2.l_2::class,
                null,
                { c<f2.d_2<f2.l_2>>(f2.d_2::class, null, null).b() },
                ba.d_2.Singleton,
                emptyList()
            )
        )
        appModule.f(routerFactory)
        if (appModule.e()) {
            appModule.g(routerFactory)
        }
        Pair(appModule, routerFactory)

        val holderFactory = ca.d_2(
            ba.a_2<f2.i_2>(
                ha.c_2.e.a(),
                f2.i_2::class,
                null,
                { c<f2.d_2<f2.l_2>>(f2.d_2::class, null, null).a() },
                ba.d_2.Singleton,
                emptyList()
            )
        )
        appModule.f(holderFactory)
        if (appModule.e()) {
            appModule.g(holderFactory)
        }
        Pair(appModule, holderFactory)
    }
}
