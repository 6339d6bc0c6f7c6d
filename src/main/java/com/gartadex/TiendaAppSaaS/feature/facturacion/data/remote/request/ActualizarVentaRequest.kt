package com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.request

import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.TipoVenta
import kotlinx.serialization.Serializable

/** Cabeceras editables de un borrador (`PUT ventas/{id}`). */
@Serializable
data class ActualizarVentaRequest(
    val clienteId: Long? = null,
    val tipoVenta: TipoVenta? = null,
    val modalidadPago: String? = null,
    val pagosSugeridos: List<PagoVentaItemRequest>? = null,
    val nombreReferencia: String? = null,
    val direccionEntrega: String? = null,
    val observacion: String? = null,
    val comentario: String? = null,
    val fechaVencimiento: String? = null,
)
