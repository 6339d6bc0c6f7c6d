/*
 * Fixed string reasons for a rejection, each equal to its constant name, so a value compares
 * directly against one of these constants.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.domain

/** Motivos de rechazo (RECHAZADO). */
internal object MotivoRechazo {
    const val CODIGO_INVALIDO = "CODIGO_INVALIDO"
    const val CODIGO_VENCIDO = "CODIGO_VENCIDO"
    const val TOKEN_INVALIDO = "TOKEN_INVALIDO"
    const val VERSION_NO_SOPORTADA = "VERSION_NO_SOPORTADA"
    const val PANTALLA_NO_VINCULADA = "PANTALLA_NO_VINCULADA"
}
