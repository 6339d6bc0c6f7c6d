package com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums

import kotlinx.serialization.Serializable

/** Estado logístico (preparación y entrega) de una venta. */
@Serializable
enum class EstadoLogistico {
    NO_APLICA,
    PENDIENTE,
    EN_PREPARACION,
    LISTO,
    EN_ENTREGA,
    ENTREGADO,
    NO_ENTREGADO,
    ;

    companion object {
        /** Constante con ese nombre; null si el texto no coincide con ninguna. */
        fun from(raw: String?): EstadoLogistico? = entries.firstOrNull { it.name == raw }
    }
}
