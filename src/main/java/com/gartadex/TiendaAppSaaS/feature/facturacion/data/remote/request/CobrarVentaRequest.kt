package com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.request

import kotlinx.serialization.Serializable

/** Cuerpo de `ventas/cobrar`: crea y confirma la venta en una sola operación. */
@Serializable
data class CobrarVentaRequest(
    val venta: CrearVentaRequest,
    val confirmacionPago: ConfirmarVentaRequest,
)
