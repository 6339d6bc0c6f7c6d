/*
 * A file notice is either ready, with a name, or an error message.
 */
package com.gartadex.TiendaAppSaaS.feature.ventas.ui

sealed interface AvisoArchivo {
    data class Listo(val nombre: String) : AvisoArchivo
    data class Error(val mensaje: String) : AvisoArchivo
}
