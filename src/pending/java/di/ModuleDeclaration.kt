package di

/**
 * Being a fun interface, a module can also be written as a lambda.
 */
fun interface ModuleDeclaration {

    fun declare(appModule: ea.a_2)
}
