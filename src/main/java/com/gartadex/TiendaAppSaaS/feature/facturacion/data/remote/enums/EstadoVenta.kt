package com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums

import kotlinx.serialization.Serializable

/** Estado del ciclo de vida de una venta. */
@Serializable
enum class EstadoVenta {
    BORRADOR,
    CONFIRMADA,
    ANULADA,
    ;

    companion object {
        /** Constante con ese nombre; null si el texto no coincide con ninguna. */
        fun from(raw: String?): EstadoVenta? = entries.firstOrNull { it.name == raw }
    }
}
