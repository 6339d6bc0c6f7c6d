/*
 * Carries a customer's credit limit, pending and available balances, and credit status flags to
 * the payment screen as one immutable value.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago

import androidx.compose.runtime.Immutable

@Immutable
data class ClienteInfoPagoUiModel(
    val limiteCredito: Long,
    val saldoPendiente: Long,
    val saldoDisponible: Long,
    val permiteCredito: Boolean,
    val bloqueado: Boolean,
    val sinLineaCredito: Boolean,
    val observacion: String?
)
