/*
 * Print attempt states; only Error carries data, a message plus an optional connection type.
 */
package com.gartadex.TiendaAppSaaS.feature.ventas.ui

sealed interface EstadoImpresion {
    data object Idle : EstadoImpresion
    data object Imprimiendo : EstadoImpresion
    data object Exito : EstadoImpresion
    data class Error(val mensaje: String, val tipoConexion: String?) : EstadoImpresion
}
