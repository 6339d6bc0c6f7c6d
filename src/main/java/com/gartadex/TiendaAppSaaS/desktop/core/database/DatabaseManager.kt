package com.gartadex.TiendaAppSaaS.desktop.core.database

import androidx.room.Room
import androidx.sqlite.driver.bundled.BundledSQLiteDriver
import java.nio.file.Files
import java.nio.file.Path
import kotlinx.coroutines.Dispatchers

/**
 * Una base de Room por empresa; los archivos `.db` viven bajo [directorio].
 * Usa `BundledSQLiteDriver` (SQLite embebido).
 */
class DatabaseManager(private val directorio: Path) {

    private val instances = mutableMapOf<Long, TiendaAppDatabase>()

    @Synchronized
    fun getDatabase(empresaId: Long): TiendaAppDatabase = instances.getOrPut(empresaId) {
        Files.createDirectories(directorio)
        Room.databaseBuilder<TiendaAppDatabase>(
            name = directorio.resolve("tiendaapp_empresa_$empresaId.db").toString(),
        )
            .setDriver(BundledSQLiteDriver())
            .setQueryCoroutineContext(Dispatchers.IO)
            // Desde v1 se recrea la base; v2→v3 se migra sin pérdida.
            .fallbackToDestructiveMigrationFrom(dropAllTables = true, 1)
            .addMigrations(MIGRACION_2_3)
            .build()
    }

    @Synchronized
    fun existe(empresaId: Long): Boolean =
        empresaId in instances || Files.exists(directorio.resolve("tiendaapp_empresa_$empresaId.db"))

    @Synchronized
    fun closeAll() {
        instances.values.forEach { it.close() }
        instances.clear()
    }
}
