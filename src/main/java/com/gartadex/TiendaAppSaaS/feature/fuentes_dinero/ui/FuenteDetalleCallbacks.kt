/*
 * Bundles the actions a fuente detail view can trigger into one value.
 */
package com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.ui

/**
 * Every handler defaults to a no-op, so callers supply only those they use.
 */
data class FuenteDetalleCallbacks(
    val onCerrar: () -> Unit = {},
    val onRecargar: () -> Unit = {},
    val onEditar: () -> Unit = {},
    val onActivar: () -> Unit = {},
    val onDesactivar: () -> Unit = {},
    val onHistorial: () -> Unit = {},
    val onMovimiento: () -> Unit = {},
    val onCierre: () -> Unit = {},
    val onCrearCajaFisica: () -> Unit = {},
)
