package com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums

import kotlinx.serialization.Serializable

/** Motivo de una devolución de venta. */
@Serializable
enum class MotivoDevolucion {
    ERROR_STOCK,
    ERROR_CAPTURA,
    PRODUCTO_DANADO,
    INSATISFACCION,
    CAMBIO,
    OTRO,
    ;

    companion object {
        /** Constante con ese nombre; null si el texto no coincide con ninguna. */
        fun from(raw: String?): MotivoDevolucion? = entries.firstOrNull { it.name == raw }
    }
}
