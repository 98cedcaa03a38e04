package di

import api.ApiMain
import app.coroutines2.DssListLoader
import ad.ApplicationSettings
import app.ui2.NetworkErrorMapper

/**
 * DI module
 */
object RepositoryModule2 : ModuleDeclaration {

    /**
     * DssListLoader takes ApiMain and NetworkErrorMapper, which are declared in NetworkModule, so
     * that module has to be declared alongside this one.
     */
    override fun declare(appModule: ea.a_2) {
        // регистрация синглтона в модуле
        val dssListLoaderFactory = ca.d_2(
            ba.a_2(
                ha.c_2.e.a(),
                DssListLoader::class,
                null,
                { scope: ia.a_2, _: fa.a_2 ->
                    DssListLoader(
                        scope.c(ApiMain::class, null, null),
                        scope.c(ApplicationSettings::class, null, null),
                        scope.c(NetworkErrorMapper::class, null, null)
                    )
                },
                ba.d_2.Singleton,
                emptyList()
            )
        )
        appModule.f(dssListLoaderFactory)
        if (appModule.e()) {
            appModule.g(dssListLoaderFactory)
        }
        Pair(appModule, dssListLoaderFactory)
    }
}
