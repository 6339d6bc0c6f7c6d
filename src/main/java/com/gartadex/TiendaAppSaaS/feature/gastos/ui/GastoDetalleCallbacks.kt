/*
 * Groups the expense detail screen's event handlers; each defaults to a no-op, so callers set only
 * the ones they need.
 */
package com.gartadex.TiendaAppSaaS.feature.gastos.ui

data class GastoDetalleCallbacks(
    val onCerrar: () -> Unit = {},
    val onRecargar: () -> Unit = {},
    val onEditar: () -> Unit = {},
    val onAnular: () -> Unit = {},
    val onMotivoAnulacion: (String) -> Unit = {},
    val onConfirmarAnulacion: () -> Unit = {},
    val onCerrarAnular: () -> Unit = {},
)
