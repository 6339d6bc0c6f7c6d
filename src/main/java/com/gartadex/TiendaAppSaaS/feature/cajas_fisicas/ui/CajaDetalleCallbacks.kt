/*
 * Bundles register detail actions as no-argument lambdas, each defaulting to a no-op.
 */
package com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.ui

internal data class CajaDetalleCallbacks(
    val onCerrar: () -> Unit = {},
    val onRecargar: () -> Unit = {},
    val onHistorial: () -> Unit = {},
    val onReporte: () -> Unit = {},
    val onCerrarAvisoExportacion: () -> Unit = {},
    val onEditar: () -> Unit = {}
)
