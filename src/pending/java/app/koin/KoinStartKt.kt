package app.koin

/**
 * Thin forwarders; each call goes through ma.b_2.a() and nothing is cached here.
 */
fun startKoin(appDeclaration: (y9.b_2) -> Unit): y9.b_2 {
    return ma.b_2.a().startKoin(appDeclaration)
}

/**
 * Loading a module before startKoin fails in KoinHolder.get().
 */
fun loadModule(module: ea.a_2) {
    ma.b_2.a().loadModule(module)
}
