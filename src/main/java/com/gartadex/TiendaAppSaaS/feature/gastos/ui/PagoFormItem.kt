/*
 * Holds one payment row of an expense form as immutable values, defaulting to EFECTIVO with no
 * source and zero cents.
 */
package com.gartadex.TiendaAppSaaS.feature.gastos.ui

import com.gartadex.TiendaAppSaaS.feature.gastos.model.MetodoPagoGasto

/**
 * Amounts stay in whole cents; the error texts are null until a caller sets them.
 */
data class PagoFormItem(
    val fuenteDineroId: Long? = null,
    val fuenteDineroNombre: String = "",
    val metodoPago: MetodoPagoGasto = MetodoPagoGasto.EFECTIVO,
    val montoCents: Long = 0L,
    val referenciaPago: String = "",
    val observacion: String = "",
    val fuenteError: String? = null,
    val montoError: String? = null,
)
