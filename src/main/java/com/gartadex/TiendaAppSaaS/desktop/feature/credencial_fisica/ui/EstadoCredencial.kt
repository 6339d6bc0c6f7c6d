/*
 * States of a credential operation: idle, working, or finished with a success or error message.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.credencial_fisica.ui

sealed class EstadoCredencial {
    data object Idle : EstadoCredencial()
    data object Trabajando : EstadoCredencial()
    data class Exito(val mensaje: String) : EstadoCredencial()
    data class Error(val mensaje: String) : EstadoCredencial()
}
