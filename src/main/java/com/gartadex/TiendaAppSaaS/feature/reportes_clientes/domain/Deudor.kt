/*
 * Holds one client's debt snapshot for the debtor report: balance owed and still available, days
 * overdue, and blocked status.
 */
package com.gartadex.TiendaAppSaaS.feature.reportes_clientes.domain

import com.gartadex.TiendaAppSaaS.core.util.Decimal

data class Deudor(
    val clienteId: Long,
    val nombre: String,
    val negocio: String?,
    val saldoPendiente: Decimal,
    val saldoDisponible: Decimal,
    val diasVencido: Int,
    val bloqueado: Boolean,
)
