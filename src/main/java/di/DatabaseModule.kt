/*
 * Registers a Room database and the repository obtained from it as Koin singletons, so every
 * injected CertificateRepository is backed by one shared database instance.
 */
package di

import android.content.Context
import androidx.room.Room
import org.koin.core.module.Module
import quamelia.CertificateRepository
import ru.altatro.mydss.v2.data.db.AppDatabase

object DatabaseModule : ModuleDeclaration {

    private fun provideDatabase(context: Context): AppDatabase {
        // Opening an existing db_dss.db with an older schema runs the migration supplied by
        // AppDatabase.
        return Room.databaseBuilder(
            context,
            AppDatabase::class.java,
            "db_dss.db"
        ).addMigrations(AppDatabase.getMigration()).build()
    }

    private fun provideDao(database: AppDatabase): CertificateRepository {
        return database.getDao()
    }

    override fun declare(appModule: Module) {
        // Each definition is registered as a singleton in the root scope
        appModule.single<AppDatabase> { provideDatabase(get<Context>()) }
        // Resolves the AppDatabase singleton registered on the line above.
        appModule.single<CertificateRepository> { provideDao(get<AppDatabase>()) }
    }
}
