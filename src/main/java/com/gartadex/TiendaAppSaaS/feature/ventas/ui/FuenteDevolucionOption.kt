/*
 * Immutable value with an id, name and TipoFuente, a closed flag, and nullable caja name, cashier
 * name and balance.
 */
package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.model.TipoFuente

data class FuenteDevolucionOption(
    val id: Long,
    val nombre: String,
    val tipoFuente: TipoFuente,
    val nombreCaja: String?,
    val cajaCerrada: Boolean,
    val nombreCajero: String?,
    val saldoActual: Decimal?
)
