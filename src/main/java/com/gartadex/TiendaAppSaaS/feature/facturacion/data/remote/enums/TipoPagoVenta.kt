package com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums

import kotlinx.serialization.Serializable

/** Forma de un pago de venta, tal como viaja al backend. */
@Serializable
enum class TipoPagoVenta {
    EFECTIVO,
    TARJETA,
    TRANSFERENCIA,
    ;

    companion object {
        /** Constante con ese nombre; null si el texto no coincide con ninguna. */
        fun from(raw: String?): TipoPagoVenta? = entries.firstOrNull { it.name == raw }
    }
}
