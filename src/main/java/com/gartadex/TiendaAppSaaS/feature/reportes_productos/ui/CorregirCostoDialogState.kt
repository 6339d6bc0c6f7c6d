/*
 * Holds a product's id, name, nullable current cost and new Decimal cost; isSubmitting defaults to
 * false and error to null.
 */
package com.gartadex.TiendaAppSaaS.feature.reportes_productos.ui

import com.gartadex.TiendaAppSaaS.core.util.Decimal

data class CorregirCostoDialogState(
    val productoId: Long,
    val nombre: String,
    val costoActual: Decimal?,
    val costoNuevo: Decimal,
    val isSubmitting: Boolean = false,
    val error: String? = null,
)
