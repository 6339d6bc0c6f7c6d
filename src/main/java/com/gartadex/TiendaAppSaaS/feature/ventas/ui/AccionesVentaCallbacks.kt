package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaPagoDetalleItemResponse

/**
 * Callbacks de las acciones posibles sobre una venta. Cada acción no indicada
 * queda como una operación vacía.
 */
data class AccionesVentaCallbacks(
    val compartirDocumento: () -> Unit = {},
    val anular: () -> Unit = {},
    val descartar: () -> Unit = {},
    val incobrable: () -> Unit = {},
    val cambiarCliente: () -> Unit = {},
    val devolucion: () -> Unit = {},
    val historialPagos: () -> Unit = {},
    val seguimiento: () -> Unit = {},
    val compartirSeguimiento: () -> Unit = {},
    val certificarFel: () -> Unit = {},
    // Recibe la línea del pago sobre la que se pide información.
    val infoPago: (VentaPagoDetalleItemResponse) -> Unit = {},
)
