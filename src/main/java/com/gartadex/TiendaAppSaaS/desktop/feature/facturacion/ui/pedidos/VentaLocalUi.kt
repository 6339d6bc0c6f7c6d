package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pedidos

/**
 * Venta pendiente ligera (sin líneas de producto). [uuidSync] identifica la
 * venta de forma estable.
 */
data class VentaLocalUi(
    val idLocal: Long,
    val uuidSync: String,
    val cliente: String,
    val referencia: String?,
    val fecha: String,
    val hora: String,
    val totalCentavos: Long,
    val yaSubida: Boolean,
)
