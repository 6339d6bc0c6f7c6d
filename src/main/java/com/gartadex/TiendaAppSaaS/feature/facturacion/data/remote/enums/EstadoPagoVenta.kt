package com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums

import kotlinx.serialization.Serializable

/** Estado del cobro de una venta. */
@Serializable
enum class EstadoPagoVenta {
    PENDIENTE,
    PARCIAL,
    PAGADO,
    INCOBRABLE,
    ;

    companion object {
        /** Constante con ese nombre; null si el texto no coincide con ninguna. */
        fun from(raw: String?): EstadoPagoVenta? = entries.firstOrNull { it.name == raw }
    }
}
