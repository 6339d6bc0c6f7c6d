package com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums

import kotlinx.serialization.Serializable

/** Motivo por el que lo devuelto no reingresa al stock (consumo del lote). */
@Serializable
enum class MotivoConsumoLote {
    DANO,
    MERMA,
    OTRO,
    CONSUMO_INTERNO,
    MALA_PRACTICA,
    MUESTRA_MEDICA,
    SIN_ESPECIFICAR,
    PROMO_COMPARTIDA,
    ;

    companion object {
        /** Constante con ese nombre; null si el texto no coincide con ninguna. */
        fun from(raw: String?): MotivoConsumoLote? = entries.firstOrNull { it.name == raw }
    }
}
