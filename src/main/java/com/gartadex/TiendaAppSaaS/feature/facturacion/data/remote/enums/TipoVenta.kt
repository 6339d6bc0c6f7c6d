package com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums

import kotlinx.serialization.Serializable

/** Tipo de venta tal como viaja al backend. */
@Serializable
enum class TipoVenta {
    DIRECTA,
    CON_PREPARACION,
    CON_PREP_Y_ENTREGA,
    ;

    companion object {
        /** Constante con ese nombre; null si el texto no coincide con ninguna. */
        fun from(raw: String?): TipoVenta? = entries.firstOrNull { it.name == raw }
    }
}
