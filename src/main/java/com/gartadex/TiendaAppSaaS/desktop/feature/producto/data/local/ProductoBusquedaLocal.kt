package com.gartadex.TiendaAppSaaS.desktop.feature.producto.data.local

import androidx.room.RoomRawQuery

import com.gartadex.TiendaAppSaaS.desktop.core.util.construirBusquedaPorPalabras

/**
 * Búsqueda de productos contra Room por palabras, sobre un texto compuesto
 * por nombre, código interno, etiquetas y nombre de facturación.
 */
object ProductoBusquedaLocal {

    /**
     * Normalized columns win over raw ones. COALESCE to '' stops one null column from making the
     * whole concatenation null.
     */
    const val BLOB = "(COALESCE(nombreNorm, nombre, '') || ' ' || COALESCE(codigoInterno, '') || ' ' || COALESCE(etiquetasNorm, etiquetas, '') || ' ' || COALESCE(nombreFacturacionNorm, nombreFacturacion, ''))"

    /** Coincidencias por código de barras principal o secundario de las presentaciones. */
    private val BARCODE_OR = listOf(
        "id IN (SELECT productoId FROM presentaciones_sync WHERE codigoBarras LIKE ?)",
        "id IN (SELECT p.productoId FROM presentaciones_sync p JOIN codigos_barra_secundarios cb ON cb.presentacionId = p.id WHERE cb.codigoBarras LIKE ?)",
    )

    /** Selector POS: activos (y opcionalmente con control de stock). */
    fun selector(texto: String, limite: Int, soloControlaStock: Boolean = false): RoomRawQuery {
        // Only active products (estado = 1). The stock filter is fixed text with no placeholders.
        val base = buildString {
            append("SELECT * FROM productos_sync WHERE estado = 1")
            if (soloControlaStock) append(" AND controlaStock = 1")
        }
        // The base has no placeholders, so args is empty. Each barcode subquery brings its own
        // LIKE placeholder.
        return construirBusquedaPorPalabras(
            sqlPrefijo = base,
            argsPrefijo = emptyList(),
            blobExpr = BLOB,
            query = texto,
            sqlSufijo = " ORDER BY nombre ASC LIMIT $limite",
            orExprsQueryCompleto = BARCODE_OR,
        )
    }

    /** Búsqueda de venta: activos, categoría opcional, paginada. */
    fun venta(texto: String, categoria: String?, limite: Int, offset: Int): RoomRawQuery =
        construirBusquedaPorPalabras(
            sqlPrefijo = "SELECT * FROM productos_sync WHERE estado = 1 AND (? = '' OR categoriaNombre = ?)",
            argsPrefijo = listOf(categoria ?: "", categoria ?: ""),
            blobExpr = BLOB,
            query = texto,
            sqlSufijo = " ORDER BY nombre ASC LIMIT $limite OFFSET $offset",
        )
}
