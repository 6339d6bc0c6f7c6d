package com.gartadex.TiendaAppSaaS.feature.apertura_caja.domain

import com.gartadex.TiendaAppSaaS.core.util.Decimal

/**
 * Transferencia de efectivo del cierre de caja: destino y monto.
 */
data class TransferenciaCierre(val destino: String, val monto: Decimal)
