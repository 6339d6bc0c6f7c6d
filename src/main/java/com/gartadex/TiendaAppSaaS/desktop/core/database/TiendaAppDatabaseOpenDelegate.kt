/*
 * Describes to Room the exact SQLite layout of a local store that holds synced product,
 * presentation, barcode and combo catalogs, plus in-progress sales and quotations with their lines
 * and payments. Room calls createAllTables to build a new database file, dropAllTables when it
 * discards the schema, onPreMigrate and onPostMigrate around migrations, onValidateSchema to check
 * the migrated result, and onOpen once the connection is usable. Three places list the tables: the
 * DDL in createAllTables, the drop list in dropAllTables and the expected TableInfo objects in
 * onValidateSchema. They must agree column by column, because validation compares what it expects
 * against what SQLite reports and rejects any drift. The identity hash passed to the superclass is
 * the same string that createAllTables stores in room_master_table.
 */
package com.gartadex.TiendaAppSaaS.desktop.core.database

import androidx.room.RoomOpenDelegate
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL

/**
 * Room's open delegate for a schema at version 3. The first string is the identity hash, and it
 * must stay identical to the value written into room_master_table at the end of createAllTables.
 * Room accepts either that hash or the second, legacy string when it compares them with the stored
 * row on open. Any other stored value is treated as a schema mismatch. The database field is only
 * used in onOpen, to start invalidation tracking on the connection Room has just prepared.
 */
class TiendaAppDatabaseOpenDelegate(
    private val database: TiendaAppDatabase_Impl
) : RoomOpenDelegate(
    3,
    "fc09fcef0666f9d9a498e900c77cd227",
    "bc916572e24a045fda56becafd558fb3"
) {
    /**
     * Builds every table and index on a fresh connection. Each statement uses IF NOT EXISTS, so
     * running it against a file that already holds some of these objects skips them instead of
     * failing. Existing objects are not altered, though, so a table left with an older column set
     * would survive and be caught later by onValidateSchema. Each index is created right after its
     * table, because CREATE INDEX fails if the table it names does not exist yet.
     */
    override fun createAllTables(connection: SQLiteConnection) {
        // Catalog of synced products. `id` is a single-column INTEGER primary key, so it aliases
        // the SQLite rowid and keeps whatever value is inserted; inserting the same id twice
        // conflicts unless the caller uses a replace strategy. Flags such as controlaStock,
        // requiereVencimiento, precioAbierto and ventaBloqueada are stored as INTEGER. Quantities
        // and the reference cost are REAL. The three *Norm text columns are nullable, so rows can
        // exist without them.
        connection.execSQL(
            "CREATE TABLE IF NOT EXISTS `productos_sync` (`id` INTEGER NOT NULL, `codigoInterno` TEXT NOT NULL, `nombre` TEXT NOT NULL, `nombreFacturacion` TEXT NOT NULL, `descripcion` TEXT, `etiquetas` TEXT, `controlaStock` INTEGER NOT NULL, `requiereVencimiento` INTEGER NOT NULL, `stockActual` REAL NOT NULL, `stockMinimo` REAL NOT NULL, `nivelReposicion` REAL NOT NULL, `precioCostoReferencia` REAL NOT NULL, `nombreImagen` TEXT, `urlImagenFull` TEXT, `urlImagenThumb` TEXT, `estado` INTEGER NOT NULL, `fechaRegistro` TEXT NOT NULL, `diasNuevo` INTEGER NOT NULL, `fechaUltimaModificacion` TEXT, `categoriaNombre` TEXT NOT NULL, `departamentoNombre` TEXT NOT NULL, `unidadMedidaNombre` TEXT NOT NULL, `unidadMedidaAbreviatura` TEXT NOT NULL, `marcaNombre` TEXT, `notaInterna` TEXT, `tipoProducto` TEXT NOT NULL, `precioAbierto` INTEGER NOT NULL, `ventaBloqueada` INTEGER NOT NULL, `ventaBloqueadaMotivo` TEXT, `nombreNorm` TEXT, `nombreFacturacionNorm` TEXT, `etiquetasNorm` TEXT, PRIMARY KEY(`id`))"
        )
        // Composite index led by estado. Under SQLite's leftmost-prefix rule, a query filtering
        // `estado = 1` and ordering by nombre can be served from it without a separate sort. A
        // filter on nombre alone cannot use it, because estado comes first.
        connection.execSQL(
            "CREATE INDEX IF NOT EXISTS `index_productos_sync_estado_nombre` ON `productos_sync` (`estado`, `nombre`)"
        )
        // Extends the same idea to category browsing. For `estado = 1 AND categoriaNombre = 'X'
        // ORDER BY nombre`, all three columns line up with the index order. A query that skips
        // categoriaNombre only benefits from the estado prefix.
        connection.execSQL(
            "CREATE INDEX IF NOT EXISTS `index_productos_sync_estado_categoriaNombre_nombre` ON `productos_sync` (`estado`, `categoriaNombre`, `nombre`)"
        )
        // Sellable presentations of a product. productoId points at productos_sync.id by value
        // only: there is no REFERENCES clause, so SQLite neither checks that the product exists
        // nor removes presentations when a product row is deleted. Sale price and factorConversion
        // are required REAL values. The discount, offer and exchange-related fields are nullable.
        connection.execSQL(
            "CREATE TABLE IF NOT EXISTS `presentaciones_sync` (`id` INTEGER NOT NULL, `productoId` INTEGER NOT NULL, `codigoBarras` TEXT, `nombrePresentacion` TEXT NOT NULL, `tipoPresentacion` TEXT NOT NULL, `esPrincipal` INTEGER NOT NULL, `factorConversion` REAL NOT NULL, `cantidadMinimaVenta` REAL NOT NULL, `precioVenta` REAL NOT NULL, `precioDescuento` REAL, `precioOferta` REAL, `precioFavorito` INTEGER NOT NULL, `permitirDescuento` INTEGER NOT NULL, `activoOferta` INTEGER NOT NULL, `fechaInicioOferta` TEXT, `fechaFinOferta` TEXT, `visibleEnVenta` INTEGER NOT NULL, `activo` INTEGER NOT NULL, `unidadMedidaId` INTEGER, `unidadNombre` TEXT NOT NULL, `unidadAbreviatura` TEXT NOT NULL, `tipoCambio` TEXT, `diasVigenciaCambio` INTEGER, `fechaActualizacion` TEXT, `subdivisionesInformativas` TEXT, `activarDescuentoAutomatico` INTEGER NOT NULL, `cantidadMinDescuentoAut` REAL, PRIMARY KEY(`id`))"
        )
        // Lets lookups of all presentations for one productoId use the index instead of scanning
        // every presentation row.
        connection.execSQL(
            "CREATE INDEX IF NOT EXISTS `index_presentaciones_sync_productoId` ON `presentaciones_sync` (`productoId`)"
        )
        // Extra barcodes attached to a presentation by presentacionId, again with no REFERENCES
        // clause. No index is created on presentacionId or codigoBarras, so a lookup by either
        // column reads the whole table.
        connection.execSQL(
            "CREATE TABLE IF NOT EXISTS `codigos_barra_secundarios` (`id` INTEGER NOT NULL, `presentacionId` INTEGER NOT NULL, `codigoBarras` TEXT NOT NULL, `descripcion` TEXT, PRIMARY KEY(`id`))"
        )
        // Holds the last product sync time as nullable TEXT, keyed by an INTEGER rowid alias.
        connection.execSQL(
            "CREATE TABLE IF NOT EXISTS `sync_estado` (`id` INTEGER NOT NULL, `productosSyncTime` TEXT, PRIMARY KEY(`id`))"
        )
        // Header of a sale being built locally. id_local uses AUTOINCREMENT, so SQLite never
        // reuses an id, even after the highest row is deleted. Defaults fill whatever an insert
        // leaves out. For example, an insert giving only uuid_sync, usuario_empresa_id, bodega_id,
        // tipo_venta and the two fecha columns gets estado 'BORRADOR', motivo_local
        // 'RESPALDO_RED', retenida_local 0, requiere_entrega 0, and 0 for every money total.
        // fecha_creacion and fecha_actualizacion have no default and are NOT NULL, so omitting
        // them fails the insert.
        connection.execSQL(
            "CREATE TABLE IF NOT EXISTS `venta_en_curso` (`id_local` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uuid_sync` TEXT NOT NULL, `usuario_empresa_id` INTEGER NOT NULL, `cliente_id` INTEGER, `cliente_nombre_snapshot` TEXT, `nombre_referencia` TEXT, `bodega_id` INTEGER NOT NULL, `caja_id` INTEGER, `apertura_caja_id` INTEGER, `tipo_venta` TEXT NOT NULL, `requiere_entrega` INTEGER NOT NULL DEFAULT 0, `direccion_entrega` TEXT, `receptor_nit` TEXT, `receptor_nombre` TEXT, `receptor_direccion` TEXT, `cotizacion_id` INTEGER, `forma_pago_sugerida` TEXT, `observacion` TEXT, `comentario` TEXT, `subtotal` INTEGER NOT NULL DEFAULT 0, `total_impuesto` INTEGER NOT NULL DEFAULT 0, `total_descuento` INTEGER NOT NULL DEFAULT 0, `total` INTEGER NOT NULL DEFAULT 0, `total_pagado_local` INTEGER NOT NULL DEFAULT 0, `saldo_pendiente_local` INTEGER NOT NULL DEFAULT 0, `ultimo_error_codigo` INTEGER, `ultimo_error_mensaje` TEXT, `fecha_ultimo_intento` INTEGER, `venta_remote_id` INTEGER, `numero_documento` TEXT, `numero_interno` INTEGER, `estado_negocio` TEXT, `estado` TEXT NOT NULL DEFAULT 'BORRADOR', `retenida_local` INTEGER NOT NULL DEFAULT 0, `motivo_local` TEXT NOT NULL DEFAULT 'RESPALDO_RED', `fecha_creacion` INTEGER NOT NULL, `fecha_actualizacion` INTEGER NOT NULL)"
        )
        // Speeds up listing the pending sales of one usuario_empresa_id.
        connection.execSQL(
            "CREATE INDEX IF NOT EXISTS `idx_venta_en_curso_usuario` ON `venta_en_curso` (`usuario_empresa_id`)"
        )
        // Indexes the nullable error code, so rows whose last attempt failed can be picked out by
        // code, or with IS NULL / IS NOT NULL, without a full scan.
        connection.execSQL(
            "CREATE INDEX IF NOT EXISTS `idx_venta_en_curso_error` ON `venta_en_curso` (`ultimo_error_codigo`)"
        )
        // Lines of a local sale, tied to venta_en_curso by venta_en_curso_id without a REFERENCES
        // clause. Deleting a sale header therefore leaves its lines in place unless other code
        // removes them. The *_snapshot columns copy product data onto the line at the time it is
        // added. Money fields and cantidad are INTEGER, while cantidad_min_descuento_aut and
        // combo_cantidad are REAL. The seven combo_* columns are all nullable, so an ordinary
        // product line simply leaves them empty.
        connection.execSQL(
            "CREATE TABLE IF NOT EXISTS `venta_en_curso_detalle` (`id_local` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `venta_en_curso_id` INTEGER NOT NULL, `producto_id` INTEGER NOT NULL, `producto_nombre_snapshot` TEXT NOT NULL, `producto_nombre_ticket_snapshot` TEXT, `producto_codigo_snapshot` TEXT, `presentacion_id` INTEGER, `presentacion_nombre_snapshot` TEXT, `factor_conversion_snapshot` INTEGER, `cantidad_presentacion` INTEGER, `precio_lista_snapshot` INTEGER, `tipo_precio` TEXT, `precio_base_snapshot` INTEGER, `precio_descuento_snapshot` INTEGER, `activar_descuento_automatico` INTEGER NOT NULL DEFAULT 0, `cantidad_min_descuento_aut` REAL, `unidad_medida_abreviatura` TEXT, `cantidad` INTEGER NOT NULL, `precio_unitario` INTEGER NOT NULL, `descuento` INTEGER NOT NULL DEFAULT 0, `subtotal` INTEGER NOT NULL, `comentario` TEXT, `orden` INTEGER NOT NULL DEFAULT 1, `combo_id` INTEGER, `combo_uid` TEXT, `combo_nombre` TEXT, `combo_cantidad` REAL, `combo_lineas_json` TEXT, `combo_nivel_id` INTEGER, `combo_reparto_json` TEXT)"
        )
        // Fetching all lines of one sale filters on venta_en_curso_id, which this index covers.
        connection.execSQL(
            "CREATE INDEX IF NOT EXISTS `idx_venta_en_curso_detalle_venta` ON `venta_en_curso_detalle` (`venta_en_curso_id`)"
        )
        // Payments recorded against a local sale, linked by venta_en_curso_id with no enforced
        // reference. monto is required, and monto_recibido is nullable and separate from it. orden
        // defaults to 1 when an insert omits it.
        connection.execSQL(
            "CREATE TABLE IF NOT EXISTS `venta_en_curso_pago` (`id_local` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `venta_en_curso_id` INTEGER NOT NULL, `tipo_pago` TEXT NOT NULL, `fuente_dinero_id` INTEGER, `monto` INTEGER NOT NULL, `monto_recibido` INTEGER, `referencia` TEXT, `orden` INTEGER NOT NULL DEFAULT 1)"
        )
        // Same per-sale lookup index as the one on the line table, applied to payments.
        connection.execSQL(
            "CREATE INDEX IF NOT EXISTS `idx_venta_en_curso_pago_venta` ON `venta_en_curso_pago` (`venta_en_curso_id`)"
        )
        // Header of a quotation in progress, structured like venta_en_curso. It keeps the uuid,
        // the AUTOINCREMENT id_local, the zero money defaults and the 'BORRADOR' state default. It
        // has none of the delivery, receptor, cash-box, payment-balance or retention columns. Its
        // server id column is named remote_id, while the sale table uses venta_remote_id.
        connection.execSQL(
            "CREATE TABLE IF NOT EXISTS `cotizacion_en_curso` (`id_local` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uuid_sync` TEXT NOT NULL, `remote_id` INTEGER, `numero_interno` INTEGER, `usuario_empresa_id` INTEGER NOT NULL, `cliente_id` INTEGER, `cliente_nombre_snapshot` TEXT, `nombre_referencia` TEXT, `fecha_vencimiento` INTEGER, `observacion` TEXT, `comentario` TEXT, `subtotal` INTEGER NOT NULL DEFAULT 0, `total_impuesto` INTEGER NOT NULL DEFAULT 0, `total_descuento` INTEGER NOT NULL DEFAULT 0, `total` INTEGER NOT NULL DEFAULT 0, `estado` TEXT NOT NULL DEFAULT 'BORRADOR', `ultimo_error_codigo` INTEGER, `ultimo_error_mensaje` TEXT, `fecha_ultimo_intento` INTEGER, `fecha_creacion` INTEGER NOT NULL, `fecha_actualizacion` INTEGER NOT NULL)"
        )
        // Indexes quotations by owner, mirroring the index on the sale table.
        connection.execSQL(
            "CREATE INDEX IF NOT EXISTS `idx_cotizacion_en_curso_usuario` ON `cotizacion_en_curso` (`usuario_empresa_id`)"
        )
        // Indexes quotations by last error code, mirroring the index on the sale table.
        connection.execSQL(
            "CREATE INDEX IF NOT EXISTS `idx_cotizacion_en_curso_error` ON `cotizacion_en_curso` (`ultimo_error_codigo`)"
        )
        // Quotation lines, with the same columns, types and defaults as venta_en_curso_detalle up
        // to orden. It lacks all seven combo_* columns, so combo data cannot be stored on a
        // quotation line.
        connection.execSQL(
            "CREATE TABLE IF NOT EXISTS `cotizacion_en_curso_detalle` (`id_local` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `cotizacion_en_curso_id` INTEGER NOT NULL, `producto_id` INTEGER NOT NULL, `producto_nombre_snapshot` TEXT NOT NULL, `producto_nombre_ticket_snapshot` TEXT, `producto_codigo_snapshot` TEXT, `presentacion_id` INTEGER, `presentacion_nombre_snapshot` TEXT, `factor_conversion_snapshot` INTEGER, `cantidad_presentacion` INTEGER, `precio_lista_snapshot` INTEGER, `tipo_precio` TEXT, `precio_base_snapshot` INTEGER, `precio_descuento_snapshot` INTEGER, `activar_descuento_automatico` INTEGER NOT NULL DEFAULT 0, `cantidad_min_descuento_aut` REAL, `unidad_medida_abreviatura` TEXT, `cantidad` INTEGER NOT NULL, `precio_unitario` INTEGER NOT NULL, `descuento` INTEGER NOT NULL DEFAULT 0, `subtotal` INTEGER NOT NULL, `comentario` TEXT, `orden` INTEGER NOT NULL DEFAULT 1)"
        )
        // Covers lookups of all lines belonging to one cotizacion_en_curso_id.
        connection.execSQL(
            "CREATE INDEX IF NOT EXISTS `idx_cotizacion_en_curso_detalle_cotizacion` ON `cotizacion_en_curso_detalle` (`cotizacion_en_curso_id`)"
        )
        // Synced combos. tipo, codigoInterno, nombre, nombreFacturacion, cantidadMinimaVenta,
        // precioVenta, permitirDescuento and estado are required. Start and end dates are nullable
        // TEXT. Unlike productos_sync, unidadMedidaNombre is nullable here.
        connection.execSQL(
            "CREATE TABLE IF NOT EXISTS `combos_sync` (`id` INTEGER NOT NULL, `tipo` TEXT NOT NULL, `codigoInterno` TEXT NOT NULL, `nombre` TEXT NOT NULL, `nombreFacturacion` TEXT NOT NULL, `codigoBarras` TEXT, `etiqueta` TEXT, `unidadMedidaId` INTEGER, `cantidadMinimaVenta` REAL NOT NULL, `precioVenta` REAL NOT NULL, `precioDesde` REAL, `precioDescuento` REAL, `permitirDescuento` INTEGER NOT NULL, `fechaInicio` TEXT, `fechaFin` TEXT, `estado` INTEGER NOT NULL, `fechaUltimaModificacion` TEXT, `nombreImagen` TEXT, `urlImagenFull` TEXT, `urlImagenThumb` TEXT, `unidadMedidaNombre` TEXT, PRIMARY KEY(`id`))"
        )
        // Same estado-then-nombre layout as the product index, so active-combo listings sorted by
        // name can read rows in index order.
        connection.execSQL(
            "CREATE INDEX IF NOT EXISTS `index_combos_sync_estado_nombre` ON `combos_sync` (`estado`, `nombre`)"
        )
        // Indexes the nullable barcode column, so a scan-to-find-combo query avoids reading the
        // whole table.
        connection.execSQL(
            "CREATE INDEX IF NOT EXISTS `index_combos_sync_codigoBarras` ON `combos_sync` (`codigoBarras`)"
        )
        // Components of a combo. The key is a local AUTOINCREMENT localId rather than an id taken
        // from the synced data, so inserting the same component again creates a second row instead
        // of conflicting. presentacionId is nullable, so a component may name only a product.
        connection.execSQL(
            "CREATE TABLE IF NOT EXISTS `combo_componentes_sync` (`localId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `comboId` INTEGER NOT NULL, `productoId` INTEGER NOT NULL, `presentacionId` INTEGER, `cantidad` REAL NOT NULL, `orden` INTEGER NOT NULL)"
        )
        // Lets all components of one comboId be read without a full scan.
        connection.execSQL(
            "CREATE INDEX IF NOT EXISTS `index_combo_componentes_sync_comboId` ON `combo_componentes_sync` (`comboId`)"
        )
        // Levels of a combo, keyed by their own rowid-alias id and grouped by comboId.
        // nombreUnidadMedidaId is the only nullable column; figurasJson is required TEXT, so every
        // row must carry a string.
        connection.execSQL(
            "CREATE TABLE IF NOT EXISTS `combo_niveles_sync` (`id` INTEGER NOT NULL, `comboId` INTEGER NOT NULL, `nombre` TEXT NOT NULL, `nombreUnidadMedidaId` INTEGER, `unidadMedidaRepartoId` INTEGER NOT NULL, `topeCantidad` REAL NOT NULL, `cantidadMinima` REAL NOT NULL, `precioVenta` REAL NOT NULL, `pesoPlano` INTEGER NOT NULL, `orden` INTEGER NOT NULL, `figurasJson` TEXT NOT NULL, PRIMARY KEY(`id`))"
        )
        // Covers reading every level of one combo.
        connection.execSQL(
            "CREATE INDEX IF NOT EXISTS `index_combo_niveles_sync_comboId` ON `combo_niveles_sync` (`comboId`)"
        )
        // Holds the last combo sync time as nullable TEXT, kept apart from the product sync time
        // in sync_estado.
        connection.execSQL(
            "CREATE TABLE IF NOT EXISTS `combo_sync_estado` (`id` INTEGER NOT NULL, `combosSyncTime` TEXT, PRIMARY KEY(`id`))"
        )
        // Room's own bookkeeping table. It is created after the application tables, inside the
        // same createAllTables pass.
        connection.execSQL(
            "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)"
        )
        // Stores the identity hash under a fixed id. INSERT OR REPLACE overwrites that single row
        // if it already exists, so repeated runs leave exactly one row rather than failing on the
        // primary key.
        connection.execSQL(
            "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'fc09fcef0666f9d9a498e900c77cd227')"
        )
    }

    /**
     * Removes every application table so Room can rebuild the schema from scratch with
     * createAllTables. room_master_table is not in the list. Dropping a table in SQLite also drops
     * its indexes, so no separate DROP INDEX statements are needed. The list must name the same 13
     * tables that createAllTables builds, or a dropped-and-recreated database would keep a stale
     * table that then fails validation.
     */
    override fun dropAllTables(connection: SQLiteConnection) {
        // No table declares a foreign key, so the drop order carries no constraint. Parents and
        // children can be dropped in any sequence.
        connection.execSQL("DROP TABLE IF EXISTS `productos_sync`")
        connection.execSQL("DROP TABLE IF EXISTS `presentaciones_sync`")
        connection.execSQL("DROP TABLE IF EXISTS `codigos_barra_secundarios`")
        connection.execSQL("DROP TABLE IF EXISTS `sync_estado`")
        // Dropping a sale header before its lines and payments succeeds because nothing in SQLite
        // ties the child tables to it.
        connection.execSQL("DROP TABLE IF EXISTS `venta_en_curso`")
        connection.execSQL("DROP TABLE IF EXISTS `venta_en_curso_detalle`")
        connection.execSQL("DROP TABLE IF EXISTS `venta_en_curso_pago`")
        connection.execSQL("DROP TABLE IF EXISTS `cotizacion_en_curso`")
        connection.execSQL("DROP TABLE IF EXISTS `cotizacion_en_curso_detalle`")
        // The combo tables are dropped last simply because they are listed last; they have no
        // dependency on the earlier tables.
        connection.execSQL("DROP TABLE IF EXISTS `combos_sync`")
        connection.execSQL("DROP TABLE IF EXISTS `combo_componentes_sync`")
        connection.execSQL("DROP TABLE IF EXISTS `combo_niveles_sync`")
        connection.execSQL("DROP TABLE IF EXISTS `combo_sync_estado`")
    }

    /**
     * Nothing extra runs after the tables are first created; the schema set up by createAllTables
     * is all a new database receives.
     */
    override fun onCreate(connection: SQLiteConnection) = Unit

    /**
     * Runs on each open, after creation or migration has settled the schema.
     */
    override fun onOpen(connection: SQLiteConnection) {
        // Hands the live connection to the database's invalidation tracker setup, so table change
        // notifications can work for queries observing these tables.
        database.internalInitInvalidationTracker(connection)
    }

    /**
     * Runs before migrations are applied to an existing file.
     */
    override fun onPreMigrate(connection: SQLiteConnection) {
        // Clears the FTS sync triggers Room maintains before migration statements run.
        // createAllTables here builds no FTS virtual tables.
        dropFtsSyncTriggers(connection)
    }

    /**
     * Intentionally empty: no work is done after migrations finish.
     */
    override fun onPostMigrate(connection: SQLiteConnection) {
    }

    /**
     * Checks each of the 13 tables in turn by building the TableInfo the code expects and reading
     * the one SQLite actually has. The checks stop at the first table that differs and return a
     * failed result naming that table, the expected layout and the found layout. Only when all 13
     * match does it report success. Any change to a CREATE TABLE or CREATE INDEX statement above
     * needs the matching change here, or every open after a migration will fail validation.
     */
    override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        // A LinkedHashMap keeps columns in insertion order, so the Expected text in a failure
        // message lists them in declaration order. Map equality ignores order, so the order here
        // does not affect the comparison itself.
        val _columnsProductosSync: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        // Column arguments are name, type, notNull, primary-key position and default value text.
        // Position 1 marks `id` as the first and only key column, matching PRIMARY KEY(`id`);
        // every other column uses 0.
        _columnsProductosSync.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProductosSync.put("codigoInterno", TableInfo.Column("codigoInterno", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProductosSync.put("nombre", TableInfo.Column("nombre", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProductosSync.put("nombreFacturacion", TableInfo.Column("nombreFacturacion", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // descripcion is declared without NOT NULL in the DDL, so notNull is false here. Flipping
        // either side alone makes this table fail validation.
        _columnsProductosSync.put("descripcion", TableInfo.Column("descripcion", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProductosSync.put("etiquetas", TableInfo.Column("etiquetas", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProductosSync.put("controlaStock", TableInfo.Column("controlaStock", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProductosSync.put("requiereVencimiento", TableInfo.Column("requiereVencimiento", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // stockActual is expected as REAL, matching the DDL. Declaring it INTEGER on only one side
        // would change the reported type and fail the check.
        _columnsProductosSync.put("stockActual", TableInfo.Column("stockActual", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProductosSync.put("stockMinimo", TableInfo.Column("stockMinimo", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProductosSync.put("nivelReposicion", TableInfo.Column("nivelReposicion", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProductosSync.put("precioCostoReferencia", TableInfo.Column("precioCostoReferencia", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProductosSync.put("nombreImagen", TableInfo.Column("nombreImagen", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProductosSync.put("urlImagenFull", TableInfo.Column("urlImagenFull", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProductosSync.put("urlImagenThumb", TableInfo.Column("urlImagenThumb", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProductosSync.put("estado", TableInfo.Column("estado", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProductosSync.put("fechaRegistro", TableInfo.Column("fechaRegistro", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProductosSync.put("diasNuevo", TableInfo.Column("diasNuevo", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProductosSync.put("fechaUltimaModificacion", TableInfo.Column("fechaUltimaModificacion", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProductosSync.put("categoriaNombre", TableInfo.Column("categoriaNombre", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProductosSync.put("departamentoNombre", TableInfo.Column("departamentoNombre", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProductosSync.put("unidadMedidaNombre", TableInfo.Column("unidadMedidaNombre", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProductosSync.put("unidadMedidaAbreviatura", TableInfo.Column("unidadMedidaAbreviatura", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProductosSync.put("marcaNombre", TableInfo.Column("marcaNombre", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProductosSync.put("notaInterna", TableInfo.Column("notaInterna", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProductosSync.put("tipoProducto", TableInfo.Column("tipoProducto", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProductosSync.put("precioAbierto", TableInfo.Column("precioAbierto", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProductosSync.put("ventaBloqueada", TableInfo.Column("ventaBloqueada", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProductosSync.put("ventaBloqueadaMotivo", TableInfo.Column("ventaBloqueadaMotivo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProductosSync.put("nombreNorm", TableInfo.Column("nombreNorm", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProductosSync.put("nombreFacturacionNorm", TableInfo.Column("nombreFacturacionNorm", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProductosSync.put("etiquetasNorm", TableInfo.Column("etiquetasNorm", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // Every table in this schema expects an empty foreign key set, which matches the DDL
        // having no REFERENCES clauses. A foreign key added to the real table without being listed
        // here would cause a mismatch.
        val _foreignKeysProductosSync: MutableSet<TableInfo.ForeignKey> = LinkedHashSet()
        val _indicesProductosSync: MutableSet<TableInfo.Index> = LinkedHashSet()
        // Index arguments are name, unique flag, columns and sort orders. Both productos indexes
        // are non-unique with ASC on each column, which is what a plain CREATE INDEX without ASC
        // or DESC produces.
        _indicesProductosSync.add(TableInfo.Index("index_productos_sync_estado_nombre", false, listOf("estado", "nombre"), listOf("ASC", "ASC")))
        _indicesProductosSync.add(TableInfo.Index("index_productos_sync_estado_categoriaNombre_nombre", false, listOf("estado", "categoriaNombre", "nombre"), listOf("ASC",
                "ASC", "ASC")))
        // Combines the expected columns, foreign keys and indexes for productos_sync into one
        // object, comparable with what TableInfo.read returns.
        val _infoProductosSync: TableInfo = TableInfo("productos_sync", _columnsProductosSync, _foreignKeysProductosSync, _indicesProductosSync)
        // Reads the live layout of productos_sync from the connection, including columns and
        // indexes.
        val _existingProductosSync: TableInfo = read(connection, "productos_sync")
        // Any difference in a column's name, type, nullability, key position or default, or in the
        // index set, makes the two TableInfo objects unequal. The early return below then skips
        // all remaining tables, so only the first mismatch is reported.
        if (!_infoProductosSync.equals(_existingProductosSync)) {
            // The failed result carries a readable report: the table name with its entity class,
            // then the expected and found layouts. For example, a productos_sync with a missing
            // nombreNorm column would show nombreNorm under Expected but not under Found.
            return RoomOpenDelegate.ValidationResult(false,
                "productos_sync(com.gartadex.TiendaAppSaaS.desktop.feature.producto.data.local.entity.ProductoSyncEntity).\n Expected:\n" +
                    _infoProductosSync + "\n Found:\n" + _existingProductosSync)
        }
        // Expected layout of presentaciones_sync. Its 27 columns must match the CREATE TABLE
        // statement one for one, with `id` again at key position 1.
        val _columnsPresentacionesSync: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsPresentacionesSync.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPresentacionesSync.put("productoId", TableInfo.Column("productoId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPresentacionesSync.put("codigoBarras", TableInfo.Column("codigoBarras", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPresentacionesSync.put("nombrePresentacion", TableInfo.Column("nombrePresentacion", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPresentacionesSync.put("tipoPresentacion", TableInfo.Column("tipoPresentacion", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPresentacionesSync.put("esPrincipal", TableInfo.Column("esPrincipal", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // factorConversion is expected as REAL and NOT NULL here, while the sale and quotation
        // line tables keep their factor_conversion_snapshot as nullable INTEGER.
        _columnsPresentacionesSync.put("factorConversion", TableInfo.Column("factorConversion", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPresentacionesSync.put("cantidadMinimaVenta", TableInfo.Column("cantidadMinimaVenta", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPresentacionesSync.put("precioVenta", TableInfo.Column("precioVenta", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPresentacionesSync.put("precioDescuento", TableInfo.Column("precioDescuento", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPresentacionesSync.put("precioOferta", TableInfo.Column("precioOferta", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPresentacionesSync.put("precioFavorito", TableInfo.Column("precioFavorito", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPresentacionesSync.put("permitirDescuento", TableInfo.Column("permitirDescuento", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPresentacionesSync.put("activoOferta", TableInfo.Column("activoOferta", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPresentacionesSync.put("fechaInicioOferta", TableInfo.Column("fechaInicioOferta", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPresentacionesSync.put("fechaFinOferta", TableInfo.Column("fechaFinOferta", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPresentacionesSync.put("visibleEnVenta", TableInfo.Column("visibleEnVenta", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPresentacionesSync.put("activo", TableInfo.Column("activo", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPresentacionesSync.put("unidadMedidaId", TableInfo.Column("unidadMedidaId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPresentacionesSync.put("unidadNombre", TableInfo.Column("unidadNombre", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPresentacionesSync.put("unidadAbreviatura", TableInfo.Column("unidadAbreviatura", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPresentacionesSync.put("tipoCambio", TableInfo.Column("tipoCambio", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPresentacionesSync.put("diasVigenciaCambio", TableInfo.Column("diasVigenciaCambio", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPresentacionesSync.put("fechaActualizacion", TableInfo.Column("fechaActualizacion", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPresentacionesSync.put("subdivisionesInformativas", TableInfo.Column("subdivisionesInformativas", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPresentacionesSync.put("activarDescuentoAutomatico", TableInfo.Column("activarDescuentoAutomatico", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPresentacionesSync.put("cantidadMinDescuentoAut", TableInfo.Column("cantidadMinDescuentoAut", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysPresentacionesSync: MutableSet<TableInfo.ForeignKey> = LinkedHashSet()
        val _indicesPresentacionesSync: MutableSet<TableInfo.Index> = LinkedHashSet()
        // The single productoId index must be present by this exact name, since index names are
        // part of the comparison.
        _indicesPresentacionesSync.add(TableInfo.Index("index_presentaciones_sync_productoId", false, listOf("productoId"), listOf("ASC")))
        val _infoPresentacionesSync: TableInfo = TableInfo("presentaciones_sync", _columnsPresentacionesSync, _foreignKeysPresentacionesSync, _indicesPresentacionesSync)
        val _existingPresentacionesSync: TableInfo = read(connection, "presentaciones_sync")
        if (!_infoPresentacionesSync.equals(_existingPresentacionesSync)) {
            return RoomOpenDelegate.ValidationResult(false,
                "presentaciones_sync(com.gartadex.TiendaAppSaaS.desktop.feature.producto.data.local.entity.PresentacionSyncEntity).\n Expected:\n" +
                    _infoPresentacionesSync + "\n Found:\n" + _existingPresentacionesSync)
        }
        // Expected layout of codigos_barra_secundarios: four columns, with only descripcion
        // nullable.
        val _columnsCodigosBarraSecundarios: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsCodigosBarraSecundarios.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCodigosBarraSecundarios.put("presentacionId", TableInfo.Column("presentacionId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCodigosBarraSecundarios.put("codigoBarras", TableInfo.Column("codigoBarras", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCodigosBarraSecundarios.put("descripcion", TableInfo.Column("descripcion", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysCodigosBarraSecundarios: MutableSet<TableInfo.ForeignKey> = LinkedHashSet()
        // An empty index set means this table is expected to carry no CREATE INDEX. An index added
        // by hand to the real table would make the check fail.
        val _indicesCodigosBarraSecundarios: MutableSet<TableInfo.Index> = LinkedHashSet()
        val _infoCodigosBarraSecundarios: TableInfo = TableInfo("codigos_barra_secundarios", _columnsCodigosBarraSecundarios, _foreignKeysCodigosBarraSecundarios,
                _indicesCodigosBarraSecundarios)
        val _existingCodigosBarraSecundarios: TableInfo = read(connection, "codigos_barra_secundarios")
        if (!_infoCodigosBarraSecundarios.equals(_existingCodigosBarraSecundarios)) {
            return RoomOpenDelegate.ValidationResult(false,
                "codigos_barra_secundarios(com.gartadex.TiendaAppSaaS.desktop.feature.producto.data.local.entity.CodigoBarraSecundarioEntity).\n Expected:\n" +
                    _infoCodigosBarraSecundarios + "\n Found:\n" + _existingCodigosBarraSecundarios)
        }
        // sync_estado is expected to have exactly `id` and a nullable productosSyncTime. Any
        // further column in the file fails validation.
        val _columnsSyncEstado: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsSyncEstado.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSyncEstado.put("productosSyncTime", TableInfo.Column("productosSyncTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysSyncEstado: MutableSet<TableInfo.ForeignKey> = LinkedHashSet()
        val _indicesSyncEstado: MutableSet<TableInfo.Index> = LinkedHashSet()
        val _infoSyncEstado: TableInfo = TableInfo("sync_estado", _columnsSyncEstado, _foreignKeysSyncEstado, _indicesSyncEstado)
        val _existingSyncEstado: TableInfo = read(connection, "sync_estado")
        if (!_infoSyncEstado.equals(_existingSyncEstado)) {
            return RoomOpenDelegate.ValidationResult(false,
                "sync_estado(com.gartadex.TiendaAppSaaS.desktop.feature.producto.data.local.entity.SyncEstadoEntity).\n Expected:\n" +
                    _infoSyncEstado + "\n Found:\n" + _existingSyncEstado)
        }
        // Expected layout of venta_en_curso. The id_local column, declared INTEGER PRIMARY KEY
        // AUTOINCREMENT NOT NULL, appears here as INTEGER, notNull and key position 1;
        // AUTOINCREMENT is not a column property, so it is not listed.
        val _columnsVentaEnCurso: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsVentaEnCurso.put("id_local", TableInfo.Column("id_local", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVentaEnCurso.put("uuid_sync", TableInfo.Column("uuid_sync", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVentaEnCurso.put("usuario_empresa_id", TableInfo.Column("usuario_empresa_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVentaEnCurso.put("cliente_id", TableInfo.Column("cliente_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVentaEnCurso.put("cliente_nombre_snapshot", TableInfo.Column("cliente_nombre_snapshot", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVentaEnCurso.put("nombre_referencia", TableInfo.Column("nombre_referencia", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVentaEnCurso.put("bodega_id", TableInfo.Column("bodega_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVentaEnCurso.put("caja_id", TableInfo.Column("caja_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVentaEnCurso.put("apertura_caja_id", TableInfo.Column("apertura_caja_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVentaEnCurso.put("tipo_venta", TableInfo.Column("tipo_venta", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // Defaults are compared as the SQL text written in the DDL. DEFAULT 0 is expressed as the
        // string "0", not as a number.
        _columnsVentaEnCurso.put("requiere_entrega", TableInfo.Column("requiere_entrega", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY))
        _columnsVentaEnCurso.put("direccion_entrega", TableInfo.Column("direccion_entrega", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVentaEnCurso.put("receptor_nit", TableInfo.Column("receptor_nit", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVentaEnCurso.put("receptor_nombre", TableInfo.Column("receptor_nombre", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVentaEnCurso.put("receptor_direccion", TableInfo.Column("receptor_direccion", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVentaEnCurso.put("cotizacion_id", TableInfo.Column("cotizacion_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVentaEnCurso.put("forma_pago_sugerida", TableInfo.Column("forma_pago_sugerida", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVentaEnCurso.put("observacion", TableInfo.Column("observacion", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVentaEnCurso.put("comentario", TableInfo.Column("comentario", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // Each money total carries default "0", matching DEFAULT 0 on subtotal, total_impuesto,
        // total_descuento, total, total_pagado_local and saldo_pendiente_local.
        _columnsVentaEnCurso.put("subtotal", TableInfo.Column("subtotal", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY))
        _columnsVentaEnCurso.put("total_impuesto", TableInfo.Column("total_impuesto", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY))
        _columnsVentaEnCurso.put("total_descuento", TableInfo.Column("total_descuento", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY))
        _columnsVentaEnCurso.put("total", TableInfo.Column("total", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY))
        _columnsVentaEnCurso.put("total_pagado_local", TableInfo.Column("total_pagado_local", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY))
        _columnsVentaEnCurso.put("saldo_pendiente_local", TableInfo.Column("saldo_pendiente_local", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY))
        // The error code column is nullable here, which lets a row with no failed attempt keep
        // NULL.
        _columnsVentaEnCurso.put("ultimo_error_codigo", TableInfo.Column("ultimo_error_codigo", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVentaEnCurso.put("ultimo_error_mensaje", TableInfo.Column("ultimo_error_mensaje", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVentaEnCurso.put("fecha_ultimo_intento", TableInfo.Column("fecha_ultimo_intento", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVentaEnCurso.put("venta_remote_id", TableInfo.Column("venta_remote_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVentaEnCurso.put("numero_documento", TableInfo.Column("numero_documento", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVentaEnCurso.put("numero_interno", TableInfo.Column("numero_interno", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVentaEnCurso.put("estado_negocio", TableInfo.Column("estado_negocio", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // Text defaults keep their SQL quotes: DEFAULT 'BORRADOR' must be written as "'BORRADOR'"
        // with the single quotes included, or the comparison fails.
        _columnsVentaEnCurso.put("estado", TableInfo.Column("estado", "TEXT", true, 0, "'BORRADOR'", TableInfo.CREATED_FROM_ENTITY))
        _columnsVentaEnCurso.put("retenida_local", TableInfo.Column("retenida_local", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY))
        // motivo_local follows the same quoting rule: the expected default is the quoted literal
        // "'RESPALDO_RED'".
        _columnsVentaEnCurso.put("motivo_local", TableInfo.Column("motivo_local", "TEXT", true, 0, "'RESPALDO_RED'", TableInfo.CREATED_FROM_ENTITY))
        // fecha_creacion and fecha_actualizacion are NOT NULL with a null default. The expected
        // layout therefore matches a DDL column that has no DEFAULT clause.
        _columnsVentaEnCurso.put("fecha_creacion", TableInfo.Column("fecha_creacion", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVentaEnCurso.put("fecha_actualizacion", TableInfo.Column("fecha_actualizacion", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysVentaEnCurso: MutableSet<TableInfo.ForeignKey> = LinkedHashSet()
        val _indicesVentaEnCurso: MutableSet<TableInfo.Index> = LinkedHashSet()
        // Both venta_en_curso indexes are listed, so dropping either from the file, or renaming
        // it, fails the check.
        _indicesVentaEnCurso.add(TableInfo.Index("idx_venta_en_curso_usuario", false, listOf("usuario_empresa_id"), listOf("ASC")))
        _indicesVentaEnCurso.add(TableInfo.Index("idx_venta_en_curso_error", false, listOf("ultimo_error_codigo"), listOf("ASC")))
        val _infoVentaEnCurso: TableInfo = TableInfo("venta_en_curso", _columnsVentaEnCurso, _foreignKeysVentaEnCurso, _indicesVentaEnCurso)
        val _existingVentaEnCurso: TableInfo = read(connection, "venta_en_curso")
        if (!_infoVentaEnCurso.equals(_existingVentaEnCurso)) {
            return RoomOpenDelegate.ValidationResult(false,
                "venta_en_curso(com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.local.entity.VentaEnCursoEntity).\n Expected:\n" +
                    _infoVentaEnCurso + "\n Found:\n" + _existingVentaEnCurso)
        }
        // Expected layout of venta_en_curso_detalle. It has 30 columns, the last seven being the
        // nullable combo_* fields.
        val _columnsVentaEnCursoDetalle: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsVentaEnCursoDetalle.put("id_local", TableInfo.Column("id_local", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVentaEnCursoDetalle.put("venta_en_curso_id", TableInfo.Column("venta_en_curso_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVentaEnCursoDetalle.put("producto_id", TableInfo.Column("producto_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVentaEnCursoDetalle.put("producto_nombre_snapshot", TableInfo.Column("producto_nombre_snapshot", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVentaEnCursoDetalle.put("producto_nombre_ticket_snapshot", TableInfo.Column("producto_nombre_ticket_snapshot", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVentaEnCursoDetalle.put("producto_codigo_snapshot", TableInfo.Column("producto_codigo_snapshot", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVentaEnCursoDetalle.put("presentacion_id", TableInfo.Column("presentacion_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVentaEnCursoDetalle.put("presentacion_nombre_snapshot", TableInfo.Column("presentacion_nombre_snapshot", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // factor_conversion_snapshot and cantidad_presentacion are expected as nullable INTEGER,
        // matching the DDL.
        _columnsVentaEnCursoDetalle.put("factor_conversion_snapshot", TableInfo.Column("factor_conversion_snapshot", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVentaEnCursoDetalle.put("cantidad_presentacion", TableInfo.Column("cantidad_presentacion", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVentaEnCursoDetalle.put("precio_lista_snapshot", TableInfo.Column("precio_lista_snapshot", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVentaEnCursoDetalle.put("tipo_precio", TableInfo.Column("tipo_precio", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVentaEnCursoDetalle.put("precio_base_snapshot", TableInfo.Column("precio_base_snapshot", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVentaEnCursoDetalle.put("precio_descuento_snapshot", TableInfo.Column("precio_descuento_snapshot", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // activar_descuento_automatico is NOT NULL with default "0". The REAL
        // cantidad_min_descuento_aut beside it stays nullable.
        _columnsVentaEnCursoDetalle.put("activar_descuento_automatico", TableInfo.Column("activar_descuento_automatico", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY))
        _columnsVentaEnCursoDetalle.put("cantidad_min_descuento_aut", TableInfo.Column("cantidad_min_descuento_aut", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVentaEnCursoDetalle.put("unidad_medida_abreviatura", TableInfo.Column("unidad_medida_abreviatura", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVentaEnCursoDetalle.put("cantidad", TableInfo.Column("cantidad", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVentaEnCursoDetalle.put("precio_unitario", TableInfo.Column("precio_unitario", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // descuento defaults to "0" but subtotal has no default, so a line insert must always
        // provide subtotal.
        _columnsVentaEnCursoDetalle.put("descuento", TableInfo.Column("descuento", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY))
        _columnsVentaEnCursoDetalle.put("subtotal", TableInfo.Column("subtotal", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVentaEnCursoDetalle.put("comentario", TableInfo.Column("comentario", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // orden defaults to "1", matching DEFAULT 1 in the DDL. The same default appears on the
        // quotation line and payment tables.
        _columnsVentaEnCursoDetalle.put("orden", TableInfo.Column("orden", "INTEGER", true, 0, "1", TableInfo.CREATED_FROM_ENTITY))
        // The combo columns start here. Each is nullable with no default, so they are expected as
        // notNull false and a null default.
        _columnsVentaEnCursoDetalle.put("combo_id", TableInfo.Column("combo_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVentaEnCursoDetalle.put("combo_uid", TableInfo.Column("combo_uid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVentaEnCursoDetalle.put("combo_nombre", TableInfo.Column("combo_nombre", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVentaEnCursoDetalle.put("combo_cantidad", TableInfo.Column("combo_cantidad", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVentaEnCursoDetalle.put("combo_lineas_json", TableInfo.Column("combo_lineas_json", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVentaEnCursoDetalle.put("combo_nivel_id", TableInfo.Column("combo_nivel_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVentaEnCursoDetalle.put("combo_reparto_json", TableInfo.Column("combo_reparto_json", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysVentaEnCursoDetalle: MutableSet<TableInfo.ForeignKey> = LinkedHashSet()
        val _indicesVentaEnCursoDetalle: MutableSet<TableInfo.Index> = LinkedHashSet()
        // Single expected index on venta_en_curso_id, named idx_venta_en_curso_detalle_venta.
        _indicesVentaEnCursoDetalle.add(TableInfo.Index("idx_venta_en_curso_detalle_venta", false, listOf("venta_en_curso_id"), listOf("ASC")))
        val _infoVentaEnCursoDetalle: TableInfo = TableInfo("venta_en_curso_detalle", _columnsVentaEnCursoDetalle, _foreignKeysVentaEnCursoDetalle, _indicesVentaEnCursoDetalle)
        val _existingVentaEnCursoDetalle: TableInfo = read(connection, "venta_en_curso_detalle")
        if (!_infoVentaEnCursoDetalle.equals(_existingVentaEnCursoDetalle)) {
            return RoomOpenDelegate.ValidationResult(false,
                "venta_en_curso_detalle(com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.local.entity.VentaEnCursoDetalleEntity).\n Expected:\n" +
                    _infoVentaEnCursoDetalle + "\n Found:\n" + _existingVentaEnCursoDetalle)
        }
        // Expected layout of venta_en_curso_pago: eight columns, with tipo_pago and monto required
        // and orden defaulting to "1".
        val _columnsVentaEnCursoPago: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsVentaEnCursoPago.put("id_local", TableInfo.Column("id_local", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVentaEnCursoPago.put("venta_en_curso_id", TableInfo.Column("venta_en_curso_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVentaEnCursoPago.put("tipo_pago", TableInfo.Column("tipo_pago", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVentaEnCursoPago.put("fuente_dinero_id", TableInfo.Column("fuente_dinero_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVentaEnCursoPago.put("monto", TableInfo.Column("monto", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVentaEnCursoPago.put("monto_recibido", TableInfo.Column("monto_recibido", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVentaEnCursoPago.put("referencia", TableInfo.Column("referencia", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVentaEnCursoPago.put("orden", TableInfo.Column("orden", "INTEGER", true, 0, "1", TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysVentaEnCursoPago: MutableSet<TableInfo.ForeignKey> = LinkedHashSet()
        val _indicesVentaEnCursoPago: MutableSet<TableInfo.Index> = LinkedHashSet()
        // The per-sale payment index must exist under this name for validation to pass.
        _indicesVentaEnCursoPago.add(TableInfo.Index("idx_venta_en_curso_pago_venta", false, listOf("venta_en_curso_id"), listOf("ASC")))
        val _infoVentaEnCursoPago: TableInfo = TableInfo("venta_en_curso_pago", _columnsVentaEnCursoPago, _foreignKeysVentaEnCursoPago, _indicesVentaEnCursoPago)
        val _existingVentaEnCursoPago: TableInfo = read(connection, "venta_en_curso_pago")
        if (!_infoVentaEnCursoPago.equals(_existingVentaEnCursoPago)) {
            return RoomOpenDelegate.ValidationResult(false,
                "venta_en_curso_pago(com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.local.entity.VentaEnCursoPagoEntity).\n Expected:\n" +
                    _infoVentaEnCursoPago + "\n Found:\n" + _existingVentaEnCursoPago)
        }
        // Expected layout of cotizacion_en_curso: 21 columns. The money defaults of "0" and the
        // quoted 'BORRADOR' state default match the sale header.
        val _columnsCotizacionEnCurso: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsCotizacionEnCurso.put("id_local", TableInfo.Column("id_local", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCotizacionEnCurso.put("uuid_sync", TableInfo.Column("uuid_sync", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCotizacionEnCurso.put("remote_id", TableInfo.Column("remote_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCotizacionEnCurso.put("numero_interno", TableInfo.Column("numero_interno", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCotizacionEnCurso.put("usuario_empresa_id", TableInfo.Column("usuario_empresa_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCotizacionEnCurso.put("cliente_id", TableInfo.Column("cliente_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCotizacionEnCurso.put("cliente_nombre_snapshot", TableInfo.Column("cliente_nombre_snapshot", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCotizacionEnCurso.put("nombre_referencia", TableInfo.Column("nombre_referencia", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // fecha_vencimiento is a nullable INTEGER, so a quotation can be stored without an expiry.
        _columnsCotizacionEnCurso.put("fecha_vencimiento", TableInfo.Column("fecha_vencimiento", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCotizacionEnCurso.put("observacion", TableInfo.Column("observacion", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCotizacionEnCurso.put("comentario", TableInfo.Column("comentario", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCotizacionEnCurso.put("subtotal", TableInfo.Column("subtotal", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY))
        _columnsCotizacionEnCurso.put("total_impuesto", TableInfo.Column("total_impuesto", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY))
        _columnsCotizacionEnCurso.put("total_descuento", TableInfo.Column("total_descuento", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY))
        _columnsCotizacionEnCurso.put("total", TableInfo.Column("total", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY))
        _columnsCotizacionEnCurso.put("estado", TableInfo.Column("estado", "TEXT", true, 0, "'BORRADOR'", TableInfo.CREATED_FROM_ENTITY))
        _columnsCotizacionEnCurso.put("ultimo_error_codigo", TableInfo.Column("ultimo_error_codigo", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCotizacionEnCurso.put("ultimo_error_mensaje", TableInfo.Column("ultimo_error_mensaje", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCotizacionEnCurso.put("fecha_ultimo_intento", TableInfo.Column("fecha_ultimo_intento", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCotizacionEnCurso.put("fecha_creacion", TableInfo.Column("fecha_creacion", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCotizacionEnCurso.put("fecha_actualizacion", TableInfo.Column("fecha_actualizacion", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysCotizacionEnCurso: MutableSet<TableInfo.ForeignKey> = LinkedHashSet()
        val _indicesCotizacionEnCurso: MutableSet<TableInfo.Index> = LinkedHashSet()
        // Owner and error-code indexes, mirroring those checked for venta_en_curso.
        _indicesCotizacionEnCurso.add(TableInfo.Index("idx_cotizacion_en_curso_usuario", false, listOf("usuario_empresa_id"), listOf("ASC")))
        _indicesCotizacionEnCurso.add(TableInfo.Index("idx_cotizacion_en_curso_error", false, listOf("ultimo_error_codigo"), listOf("ASC")))
        val _infoCotizacionEnCurso: TableInfo = TableInfo("cotizacion_en_curso", _columnsCotizacionEnCurso, _foreignKeysCotizacionEnCurso, _indicesCotizacionEnCurso)
        val _existingCotizacionEnCurso: TableInfo = read(connection, "cotizacion_en_curso")
        if (!_infoCotizacionEnCurso.equals(_existingCotizacionEnCurso)) {
            return RoomOpenDelegate.ValidationResult(false,
                "cotizacion_en_curso(com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.local.entity.CotizacionEnCursoEntity).\n Expected:\n" +
                    _infoCotizacionEnCurso + "\n Found:\n" + _existingCotizacionEnCurso)
        }
        // Expected layout of cotizacion_en_curso_detalle. These 23 columns match the sale line
        // table up to orden, and none of the combo_* columns are expected.
        val _columnsCotizacionEnCursoDetalle: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsCotizacionEnCursoDetalle.put("id_local", TableInfo.Column("id_local", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCotizacionEnCursoDetalle.put("cotizacion_en_curso_id", TableInfo.Column("cotizacion_en_curso_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCotizacionEnCursoDetalle.put("producto_id", TableInfo.Column("producto_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCotizacionEnCursoDetalle.put("producto_nombre_snapshot", TableInfo.Column("producto_nombre_snapshot", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCotizacionEnCursoDetalle.put("producto_nombre_ticket_snapshot", TableInfo.Column("producto_nombre_ticket_snapshot", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCotizacionEnCursoDetalle.put("producto_codigo_snapshot", TableInfo.Column("producto_codigo_snapshot", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCotizacionEnCursoDetalle.put("presentacion_id", TableInfo.Column("presentacion_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCotizacionEnCursoDetalle.put("presentacion_nombre_snapshot", TableInfo.Column("presentacion_nombre_snapshot", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCotizacionEnCursoDetalle.put("factor_conversion_snapshot", TableInfo.Column("factor_conversion_snapshot", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCotizacionEnCursoDetalle.put("cantidad_presentacion", TableInfo.Column("cantidad_presentacion", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCotizacionEnCursoDetalle.put("precio_lista_snapshot", TableInfo.Column("precio_lista_snapshot", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCotizacionEnCursoDetalle.put("tipo_precio", TableInfo.Column("tipo_precio", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCotizacionEnCursoDetalle.put("precio_base_snapshot", TableInfo.Column("precio_base_snapshot", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCotizacionEnCursoDetalle.put("precio_descuento_snapshot", TableInfo.Column("precio_descuento_snapshot", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // Same NOT NULL default "0" as the sale line table for the automatic discount flag.
        _columnsCotizacionEnCursoDetalle.put("activar_descuento_automatico", TableInfo.Column("activar_descuento_automatico", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY))
        _columnsCotizacionEnCursoDetalle.put("cantidad_min_descuento_aut", TableInfo.Column("cantidad_min_descuento_aut", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCotizacionEnCursoDetalle.put("unidad_medida_abreviatura", TableInfo.Column("unidad_medida_abreviatura", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCotizacionEnCursoDetalle.put("cantidad", TableInfo.Column("cantidad", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCotizacionEnCursoDetalle.put("precio_unitario", TableInfo.Column("precio_unitario", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCotizacionEnCursoDetalle.put("descuento", TableInfo.Column("descuento", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY))
        _columnsCotizacionEnCursoDetalle.put("subtotal", TableInfo.Column("subtotal", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCotizacionEnCursoDetalle.put("comentario", TableInfo.Column("comentario", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCotizacionEnCursoDetalle.put("orden", TableInfo.Column("orden", "INTEGER", true, 0, "1", TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysCotizacionEnCursoDetalle: MutableSet<TableInfo.ForeignKey> = LinkedHashSet()
        val _indicesCotizacionEnCursoDetalle: MutableSet<TableInfo.Index> = LinkedHashSet()
        // The lookup index on cotizacion_en_curso_id is required by name.
        _indicesCotizacionEnCursoDetalle.add(TableInfo.Index("idx_cotizacion_en_curso_detalle_cotizacion", false, listOf("cotizacion_en_curso_id"), listOf("ASC")))
        val _infoCotizacionEnCursoDetalle: TableInfo = TableInfo("cotizacion_en_curso_detalle", _columnsCotizacionEnCursoDetalle, _foreignKeysCotizacionEnCursoDetalle,
                _indicesCotizacionEnCursoDetalle)
        val _existingCotizacionEnCursoDetalle: TableInfo = read(connection, "cotizacion_en_curso_detalle")
        if (!_infoCotizacionEnCursoDetalle.equals(_existingCotizacionEnCursoDetalle)) {
            return RoomOpenDelegate.ValidationResult(false,
                "cotizacion_en_curso_detalle(com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.local.entity.CotizacionEnCursoDetalleEntity).\n Expected:\n" +
                    _infoCotizacionEnCursoDetalle + "\n Found:\n" + _existingCotizacionEnCursoDetalle)
        }
        // Expected layout of combos_sync: 21 columns, with `id` as the key.
        val _columnsCombosSync: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsCombosSync.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCombosSync.put("tipo", TableInfo.Column("tipo", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCombosSync.put("codigoInterno", TableInfo.Column("codigoInterno", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCombosSync.put("nombre", TableInfo.Column("nombre", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCombosSync.put("nombreFacturacion", TableInfo.Column("nombreFacturacion", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCombosSync.put("codigoBarras", TableInfo.Column("codigoBarras", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCombosSync.put("etiqueta", TableInfo.Column("etiqueta", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCombosSync.put("unidadMedidaId", TableInfo.Column("unidadMedidaId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCombosSync.put("cantidadMinimaVenta", TableInfo.Column("cantidadMinimaVenta", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCombosSync.put("precioVenta", TableInfo.Column("precioVenta", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCombosSync.put("precioDesde", TableInfo.Column("precioDesde", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCombosSync.put("precioDescuento", TableInfo.Column("precioDescuento", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCombosSync.put("permitirDescuento", TableInfo.Column("permitirDescuento", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCombosSync.put("fechaInicio", TableInfo.Column("fechaInicio", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCombosSync.put("fechaFin", TableInfo.Column("fechaFin", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCombosSync.put("estado", TableInfo.Column("estado", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCombosSync.put("fechaUltimaModificacion", TableInfo.Column("fechaUltimaModificacion", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCombosSync.put("nombreImagen", TableInfo.Column("nombreImagen", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCombosSync.put("urlImagenFull", TableInfo.Column("urlImagenFull", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCombosSync.put("urlImagenThumb", TableInfo.Column("urlImagenThumb", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // unidadMedidaNombre is expected nullable, unlike the NOT NULL column of the same name in
        // productos_sync.
        _columnsCombosSync.put("unidadMedidaNombre", TableInfo.Column("unidadMedidaNombre", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysCombosSync: MutableSet<TableInfo.ForeignKey> = LinkedHashSet()
        val _indicesCombosSync: MutableSet<TableInfo.Index> = LinkedHashSet()
        // Two indexes are expected: estado plus nombre, and codigoBarras alone, both non-unique.
        _indicesCombosSync.add(TableInfo.Index("index_combos_sync_estado_nombre", false, listOf("estado", "nombre"), listOf("ASC", "ASC")))
        _indicesCombosSync.add(TableInfo.Index("index_combos_sync_codigoBarras", false, listOf("codigoBarras"), listOf("ASC")))
        val _infoCombosSync: TableInfo = TableInfo("combos_sync", _columnsCombosSync, _foreignKeysCombosSync, _indicesCombosSync)
        val _existingCombosSync: TableInfo = read(connection, "combos_sync")
        if (!_infoCombosSync.equals(_existingCombosSync)) {
            return RoomOpenDelegate.ValidationResult(false,
                "combos_sync(com.gartadex.TiendaAppSaaS.desktop.feature.combo.data.local.entity.ComboSyncEntity).\n Expected:\n" +
                    _infoCombosSync + "\n Found:\n" + _existingCombosSync)
        }
        // Expected layout of combo_componentes_sync. localId holds key position 1 and the synced
        // comboId is an ordinary required column.
        val _columnsComboComponentesSync: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsComboComponentesSync.put("localId", TableInfo.Column("localId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsComboComponentesSync.put("comboId", TableInfo.Column("comboId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsComboComponentesSync.put("productoId", TableInfo.Column("productoId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsComboComponentesSync.put("presentacionId", TableInfo.Column("presentacionId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // cantidad is expected as REAL and NOT NULL, and orden as a required INTEGER with no
        // default.
        _columnsComboComponentesSync.put("cantidad", TableInfo.Column("cantidad", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsComboComponentesSync.put("orden", TableInfo.Column("orden", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysComboComponentesSync: MutableSet<TableInfo.ForeignKey> = LinkedHashSet()
        val _indicesComboComponentesSync: MutableSet<TableInfo.Index> = LinkedHashSet()
        _indicesComboComponentesSync.add(TableInfo.Index("index_combo_componentes_sync_comboId", false, listOf("comboId"), listOf("ASC")))
        val _infoComboComponentesSync: TableInfo = TableInfo("combo_componentes_sync", _columnsComboComponentesSync, _foreignKeysComboComponentesSync,
                _indicesComboComponentesSync)
        val _existingComboComponentesSync: TableInfo = read(connection, "combo_componentes_sync")
        if (!_infoComboComponentesSync.equals(_existingComboComponentesSync)) {
            return RoomOpenDelegate.ValidationResult(false,
                "combo_componentes_sync(com.gartadex.TiendaAppSaaS.desktop.feature.combo.data.local.entity.ComboComponenteSyncEntity).\n Expected:\n" +
                    _infoComboComponentesSync + "\n Found:\n" + _existingComboComponentesSync)
        }
        // Expected layout of combo_niveles_sync: 11 columns, keyed by `id`.
        val _columnsComboNivelesSync: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsComboNivelesSync.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsComboNivelesSync.put("comboId", TableInfo.Column("comboId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsComboNivelesSync.put("nombre", TableInfo.Column("nombre", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsComboNivelesSync.put("nombreUnidadMedidaId", TableInfo.Column("nombreUnidadMedidaId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsComboNivelesSync.put("unidadMedidaRepartoId", TableInfo.Column("unidadMedidaRepartoId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsComboNivelesSync.put("topeCantidad", TableInfo.Column("topeCantidad", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsComboNivelesSync.put("cantidadMinima", TableInfo.Column("cantidadMinima", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsComboNivelesSync.put("precioVenta", TableInfo.Column("precioVenta", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsComboNivelesSync.put("pesoPlano", TableInfo.Column("pesoPlano", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsComboNivelesSync.put("orden", TableInfo.Column("orden", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // figurasJson is the only TEXT column here that is NOT NULL, so a level row must carry a
        // string.
        _columnsComboNivelesSync.put("figurasJson", TableInfo.Column("figurasJson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysComboNivelesSync: MutableSet<TableInfo.ForeignKey> = LinkedHashSet()
        val _indicesComboNivelesSync: MutableSet<TableInfo.Index> = LinkedHashSet()
        // The comboId lookup index is the only index expected on this table.
        _indicesComboNivelesSync.add(TableInfo.Index("index_combo_niveles_sync_comboId", false, listOf("comboId"), listOf("ASC")))
        val _infoComboNivelesSync: TableInfo = TableInfo("combo_niveles_sync", _columnsComboNivelesSync, _foreignKeysComboNivelesSync, _indicesComboNivelesSync)
        val _existingComboNivelesSync: TableInfo = read(connection, "combo_niveles_sync")
        if (!_infoComboNivelesSync.equals(_existingComboNivelesSync)) {
            return RoomOpenDelegate.ValidationResult(false,
                "combo_niveles_sync(com.gartadex.TiendaAppSaaS.desktop.feature.combo.data.local.entity.ComboNivelSyncEntity).\n Expected:\n" +
                    _infoComboNivelesSync + "\n Found:\n" + _existingComboNivelesSync)
        }
        // Expected layout of combo_sync_estado: `id` plus a nullable combosSyncTime, with no
        // indexes.
        val _columnsComboSyncEstado: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsComboSyncEstado.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsComboSyncEstado.put("combosSyncTime", TableInfo.Column("combosSyncTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysComboSyncEstado: MutableSet<TableInfo.ForeignKey> = LinkedHashSet()
        val _indicesComboSyncEstado: MutableSet<TableInfo.Index> = LinkedHashSet()
        val _infoComboSyncEstado: TableInfo = TableInfo("combo_sync_estado", _columnsComboSyncEstado, _foreignKeysComboSyncEstado, _indicesComboSyncEstado)
        val _existingComboSyncEstado: TableInfo = read(connection, "combo_sync_estado")
        if (!_infoComboSyncEstado.equals(_existingComboSyncEstado)) {
            return RoomOpenDelegate.ValidationResult(false,
                "combo_sync_estado(com.gartadex.TiendaAppSaaS.desktop.feature.combo.data.local.entity.ComboSyncEstadoEntity).\n Expected:\n" +
                    _infoComboSyncEstado + "\n Found:\n" + _existingComboSyncEstado)
        }
        // Reached only after all 13 tables matched their expected layouts. A null message signals
        // that there is nothing to report.
        return RoomOpenDelegate.ValidationResult(true, null)
    }
}
