/*
 * Holds the GENERAL channel tags as compile-time constants, each string equal to its constant's
 * name.
 */
package com.gartadex.TiendaAppSaaS.feature.general_stream.domain

/**
 * Tags del canal GENERAL.
 */
object TagGeneral {
    const val COTIZACION_CAMBIOS = "COTIZACION_CAMBIOS"

    const val HORARIO_EXTENSION_SOLICITADA = "HORARIO_EXTENSION_SOLICITADA"
    const val HORARIO_EXTENSION_APROBADA = "HORARIO_EXTENSION_APROBADA"
}
