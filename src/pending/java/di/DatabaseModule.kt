package di

import android.content.Context
import quamelia.CertificateRepository
import n0.u_2
import ru.altatro.mydss.v2.data.db.AppDatabase

object DatabaseModule : ModuleDeclaration {

    /**
     * The file name selects the stored data; changing it opens a different database.
     */
    private fun provideDatabase(context: Context): AppDatabase {
        return u_2.a(
            context,
            AppDatabase::class.java,
            "db_dss.db"
        ).a(AppDatabase.migration2to3).b()
    }

    /**
     * The repository comes from the database's getDao, so it is tied to the single AppDatabase.
     */
    private fun provideDao(database: AppDatabase): CertificateRepository {
        return database.getDao()
    }

    override fun declare(appModule: ea.a_2) {
        // Each definition is registered as a singleton in the root scope
        val databaseFactory = ca.d_2(
            ba.a_2<AppDatabase>(
                ha.c_2.e.a(),
                AppDatabase::class,
                null,
                { provideDatabase(c<Context>(Context::class, null, null)) },
                ba.d_2.Singleton,
                emptyList()
            )
        )
        appModule.f(databaseFactory)
        if (appModule.e()) {
            appModule.g(databaseFactory)
        }
        Pair(appModule, databaseFactory)

        // This definition looks up AppDatabase, so the database definition must stay registered.
        val daoFactory = ca.d_2(
            ba.a_2<CertificateRepository>(
                ha.c_2.e.a(),
                CertificateRepository::class,
                null,
                { provideDao(c<AppDatabase>(AppDatabase::class, null, null)) },
                ba.d_2.Singleton,
                emptyList()
            )
        )
        appModule.f(daoFactory)
        if (appModule.e()) {
            appModule.g(daoFactory)
        }
        Pair(appModule, daoFactory)
    }
}
