package com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.ui

// Estados de resolución disponibles según el estado actual.
fun estadosResolucionPara(estadoActual: String?): List<Pair<String, String>> =
    when (estadoActual) {
        "PENDIENTE_REVISION" -> listOf(
            "JUSTIFICADA"     to "Justificada",
            "ASUMIDA_CAJERO"  to "La asume el cajero",
            "ASUMIDA_EMPRESA" to "La asume la empresa"
        )
        "JUSTIFICADA" -> listOf(
            "ASUMIDA_CAJERO"  to "La asume el cajero",
            "ASUMIDA_EMPRESA" to "La asume la empresa"
        )
        else -> emptyList()
    }

/**
 * Limits for the justification; MIN_JUSTIFICACION must stay below MAX_JUSTIFICACION or no
 * justification can satisfy both.
 */
const val MIN_JUSTIFICACION = 10
const val MAX_JUSTIFICACION = 1000
