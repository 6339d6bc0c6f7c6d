package com.gartadex.TiendaAppSaaS.feature.transferencia.ui

import com.gartadex.TiendaAppSaaS.feature.transferencia.data.remote.response.TransferenciaResumenResponse

/**
 * Maximum lengths for the transfer's text fields.
 */
const val MAX_MOTIVO_TRASLADO = 40
const val MAX_REFERENCIA_EXTERNA = 80
const val MAX_OBSERVACION_TRASLADO = 255

/**
 * Case-insensitive, so "activa" and "Activa" also count as active; any other status returns false.
 */
fun String.esTransferenciaActiva(): Boolean {
    return equals("ACTIVA", ignoreCase = true)
}

// Falls back to the creator id when the responsible person has no name.
fun TransferenciaResumenResponse.nombreResponsable(): String =
    listOfNotNull(responsableNombres, responsableApellidos)
        .joinToString(" ") { it.trim() }
        .trim()
        .ifBlank { "#$creadoPor" }
