/*
 * Models a PDF notice: either ready with a file name, or an error message.
 */
package com.gartadex.TiendaAppSaaS.feature.consolidado_dia.ui

sealed interface AvisoPdf {
    data class Listo(val nombre: String) : AvisoPdf
    data class Error(val mensaje: String) : AvisoPdf
}
