/*
 * Groups the event handlers that a payment-collection screen calls, each defaulting to a no-op
 * lambda so a caller supplies only the ones it needs.
 */
package com.gartadex.TiendaAppSaaS.feature.cliente.ui

import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.TipoPagoVenta
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.FuenteCobroItemResponse

/**
 * Amount handlers take cents as a nullable Long, so an absent amount can be passed as null instead
 * of zero; source selection passes the chosen FuenteCobroItemResponse itself.
 */
data class CobroCuentaCallbacks(
    val onTipoPago: (TipoPagoVenta) -> Unit = {},
    val onMontoCents: (Long?) -> Unit = {},
    val onMontoRecibidoCents: (Long?) -> Unit = {},
    val onReferencia: (String) -> Unit = {},
    val onAbrirSelectorFuente: () -> Unit = {},
    val onCerrarSelectorFuente: () -> Unit = {},
    val onSeleccionarFuente: (FuenteCobroItemResponse) -> Unit = {},
    val onConfirmar: () -> Unit = {},
    val onCancelarError: () -> Unit = {},
    val onBack: () -> Unit = {},
)
