/*
 * Bundles the callbacks a customer report screen invokes: changing the date range, refreshing,
 * filtering and paging debtors, paging top customers, retrying each section, and opening a
 * customer.
 */
package com.gartadex.TiendaAppSaaS.feature.reportes_clientes.ui

import com.gartadex.TiendaAppSaaS.core.util.RangoFecha

/**
 * Every callback defaults to a no-op except abrirCliente, which defaults to null, so its absence
 * differs from a no-op.
 */
data class ReporteClientesActions(
    val cambiarRango: (RangoFecha) -> Unit = {},
    val refresh: () -> Unit = {},
    // Deudores.
    val cambiarEstadoDeudor: (EstadoDeudor) -> Unit = {},
    val paginaDeudores: (Int) -> Unit = {},
    // Top clientes.
    val paginaTop: (Int) -> Unit = {},
    // Reintentos por sección.
    val reintentarCartera: () -> Unit = {},
    val reintentarDeudores: () -> Unit = {},
    val reintentarSegmentacion: () -> Unit = {},
    val reintentarTop: () -> Unit = {},
    // Navegación al detalle del cliente.
    val abrirCliente: ((Long) -> Unit)? = null,
)
