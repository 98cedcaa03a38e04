/*
 * Declares the Room database over the EkuTemplate and CaPolicy tables at schema version 2 and
 * supplies its one migration, which upgrades a version 1 database by adding a single column.
 */
package ru.altatro.mydss.v2.data.db

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import cert.model.CaPolicy
import cert.model.EkuTemplate
import dao.DatabaseDao

@Database(entities = [EkuTemplate::class, CaPolicy::class], version = 2, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {

    abstract fun getDao(): DatabaseDao

    companion object {
        fun getMigration(): Migration = MIGRATION_1_2

        private val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Existing rows receive NULL in descriptionUri once this runs.
                database.execSQL("ALTER TABLE EkuTemplate ADD COLUMN descriptionUri TEXT")
            }
        }
    }
}
