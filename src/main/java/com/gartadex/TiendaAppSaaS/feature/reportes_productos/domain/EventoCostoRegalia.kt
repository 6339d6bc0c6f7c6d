/*
 * Holds one purchase-line record as plain data: purchase identifiers, supplier, date, presentation
 * and factor, quantity, and the Decimal cost and value figures, plus two Boolean flags.
 */
package com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import kotlinx.datetime.LocalDate

/**
 * As a data class, equal field values make equal instances, and copy() changes single fields; only
 * compraId among the identifiers is non-null.
 */
data class EventoCostoRegalia(
    val compraId: Long,
    val numeroCompra: Long?,
    val proveedorNombre: String?,
    val fecha: LocalDate?,
    val esCruzada: Boolean,
    val presentacion: String?,
    val factor: Decimal,
    val cantidad: Decimal,
    val costoUnitario: Decimal,
    val valorLinea: Decimal,
    val costoCorrecto: Decimal,
    val costoEscrito: Decimal,
    val variacionPct: Decimal,
    val unidadesAfectadas: Decimal,
    val utilidadInfladaQ: Decimal,
    val arrastrado: Boolean
)
