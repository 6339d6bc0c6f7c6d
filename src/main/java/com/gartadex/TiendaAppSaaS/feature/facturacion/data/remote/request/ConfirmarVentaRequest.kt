package com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.request

import kotlinx.serialization.Serializable

/**
 * Cuerpo de `ventas/{id}/confirmar` (y parte de `ventas/cobrar`). Solo los pagos reales viajan;
 * una venta a crédito no lleva pagos.
 */
@Serializable
data class ConfirmarVentaRequest(
    val aperturaCajaId: Long? = null,
    val pagos: List<PagoVentaItemRequest>? = null,
    val observacion: String? = null,
    val comentario: String? = null,
    val nombreReferencia: String? = null,
    val abonoAEntregaPedido: Boolean = false,
    val emitirFel: Boolean = false,
    val felReceptorEmail: String? = null,
)
