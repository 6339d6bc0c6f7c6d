/*
 * Defines the closed set of GENERAL channel events, so a `when` over them can handle every case
 * without an else branch.
 */
package com.gartadex.TiendaAppSaaS.feature.general_stream.domain

import kotlinx.serialization.json.JsonObject

/**
 * Evento del canal GENERAL.
 */
sealed interface EventoGeneral {
    data object Conectado : EventoGeneral

    /**
     * Only tag is required; the reference, payload and message may each be null.
     */
    data class Cambio(
        val tag: String,
        val referenciaId: Long?,
        val datos: JsonObject?,
        val mensaje: String? = null,
    ) : EventoGeneral

    data object Cerrado : EventoGeneral

    data class Error(val sinPermiso: Boolean) : EventoGeneral
}
