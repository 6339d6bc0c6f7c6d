package com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums

import kotlinx.serialization.Serializable

/** Modalidad de pago de una venta. */
@Serializable
enum class ModalidadPago {
    CONTADO,
    ABONADO,
    CREDITO,
    ;

    companion object {
        /** Constante con ese nombre; null si el texto no coincide con ninguna. */
        fun from(raw: String?): ModalidadPago? = entries.firstOrNull { it.name == raw }
    }
}
