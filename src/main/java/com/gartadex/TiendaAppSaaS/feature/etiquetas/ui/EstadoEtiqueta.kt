/*
 * Holds the label screen's state: idle, working, or a success or error message.
 */
package com.gartadex.TiendaAppSaaS.feature.etiquetas.ui

sealed class EstadoEtiqueta {
    data object Idle : EstadoEtiqueta()
    data object Trabajando : EstadoEtiqueta()
    data class Exito(val mensaje: String) : EstadoEtiqueta()
    data class Error(val mensaje: String) : EstadoEtiqueta()
}
