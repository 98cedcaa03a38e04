package app.koin

/**
 * In KoinHolder, startKoin succeeds once; get and loadModule need it first.
 */
interface KoinGateway {
    fun startKoin(appDeclaration: (y9.b_2) -> Unit): y9.b_2
    fun loadModule(module: ea.a_2)
    fun get(): y9.a_2
}
