/*
 * Moves a Room database from schema 2 to 3 by creating four combo tables and their indexes.
 * Existing tables are left untouched, so data from version 2 is kept. After `migrate`, Room checks
 * the result against the entity classes. Every column name, type, nullability, primary key and
 * index name here must therefore match `ComboSyncEntity` and its sibling entities exactly, or
 * opening the database fails. `IF NOT EXISTS` lets each statement succeed even when the object
 * already exists.
 */
package com.gartadex.TiendaAppSaaS.desktop.core.database

import androidx.room.migration.Migration
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL

/**
 * Migración v2 → v3: agrega las tablas de combos (combos, componentes, niveles
 * y estado de sincronización).
 */
val MIGRACION_2_3 = object : Migration(2, 3) {
    // All statements run on the connection Room passes in, inside its migration step.
    override fun migrate(connection: SQLiteConnection) {
        // `id` is a plain INTEGER primary key without AUTOINCREMENT, so rows keep whatever id is
        // inserted. Date fields are stored as TEXT, and prices and quantities as REAL.
        connection.execSQL(
            """
            CREATE TABLE IF NOT EXISTS `combos_sync` (
                `id` INTEGER NOT NULL,
                `tipo` TEXT NOT NULL,
                `codigoInterno` TEXT NOT NULL,
                `nombre` TEXT NOT NULL,
                `nombreFacturacion` TEXT NOT NULL,
                `codigoBarras` TEXT,
                `etiqueta` TEXT,
                `unidadMedidaId` INTEGER,
                `cantidadMinimaVenta` REAL NOT NULL,
                `precioVenta` REAL NOT NULL,
                `precioDesde` REAL,
                `precioDescuento` REAL,
                `permitirDescuento` INTEGER NOT NULL,
                `fechaInicio` TEXT,
                `fechaFin` TEXT,
                `estado` INTEGER NOT NULL,
                `fechaUltimaModificacion` TEXT,
                `nombreImagen` TEXT,
                `urlImagenFull` TEXT,
                `urlImagenThumb` TEXT,
                `unidadMedidaNombre` TEXT,
                PRIMARY KEY(`id`)
            )
            """.trimIndent(),
        )
        // The index names follow Room's `index_<table>_<columns>` pattern. Renaming a column or an
        // index here without changing the entity breaks schema validation.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_combos_sync_estado_nombre` ON `combos_sync` (`estado`, `nombre`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_combos_sync_codigoBarras` ON `combos_sync` (`codigoBarras`)")

        // `localId` is assigned by SQLite. `comboId` has no foreign key, so deleting a combo
        // leaves its components in place unless other code removes them.
        connection.execSQL(
            """
            CREATE TABLE IF NOT EXISTS `combo_componentes_sync` (
                `localId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                `comboId` INTEGER NOT NULL,
                `productoId` INTEGER NOT NULL,
                `presentacionId` INTEGER,
                `cantidad` REAL NOT NULL,
                `orden` INTEGER NOT NULL
            )
            """.trimIndent(),
        )
        // Speeds up loading a combo's components by `comboId`.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_combo_componentes_sync_comboId` ON `combo_componentes_sync` (`comboId`)")

        // `figurasJson` is NOT NULL, so an empty set of figures must still be stored as some
        // string.
        connection.execSQL(
            """
            CREATE TABLE IF NOT EXISTS `combo_niveles_sync` (
                `id` INTEGER NOT NULL,
                `comboId` INTEGER NOT NULL,
                `nombre` TEXT NOT NULL,
                `nombreUnidadMedidaId` INTEGER,
                `unidadMedidaRepartoId` INTEGER NOT NULL,
                `topeCantidad` REAL NOT NULL,
                `cantidadMinima` REAL NOT NULL,
                `precioVenta` REAL NOT NULL,
                `pesoPlano` INTEGER NOT NULL,
                `orden` INTEGER NOT NULL,
                `figurasJson` TEXT NOT NULL,
                PRIMARY KEY(`id`)
            )
            """.trimIndent(),
        )
        // Speeds up loading a combo's levels by `comboId`.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_combo_niveles_sync_comboId` ON `combo_niveles_sync` (`comboId`)")

        // Holds `combosSyncTime`, keyed by `id`. Its nullable column allows a row to exist before
        // any sync time is recorded.
        connection.execSQL(
            """
            CREATE TABLE IF NOT EXISTS `combo_sync_estado` (
                `id` INTEGER NOT NULL,
                `combosSyncTime` TEXT,
                PRIMARY KEY(`id`)
            )
            """.trimIndent(),
        )
    }
}
