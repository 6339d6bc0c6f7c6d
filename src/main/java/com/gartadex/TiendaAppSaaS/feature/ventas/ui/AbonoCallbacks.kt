/*
 * Bundles thirteen event handlers for an abono flow into one value that can be passed as a single
 * parameter; each defaults to a no-op, so callers supply only the handlers they need.
 */
package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.TipoPagoVenta
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.FuenteCobroItemResponse

data class AbonoCallbacks(
    val onTipoPago: (TipoPagoVenta) -> Unit = {},
    val onMontoCents: (Long?) -> Unit = {},
    val onMontoRecibidoCents: (Long?) -> Unit = {},
    val onReferencia: (String) -> Unit = {},
    val onAbrirSelectorFuente: () -> Unit = {},
    val onCerrarSelectorFuente: () -> Unit = {},
    val onSeleccionarFuente: (FuenteCobroItemResponse) -> Unit = {},
    val onConfirmar: () -> Unit = {},
    val onBack: () -> Unit = {},
    val onCancelarTrasError: () -> Unit = {},
    val onImprimirComprobante: (Boolean) -> Unit = {},
    val onReintentarComprobante: () -> Unit = {},
    val onListoComprobante: () -> Unit = {}
)
