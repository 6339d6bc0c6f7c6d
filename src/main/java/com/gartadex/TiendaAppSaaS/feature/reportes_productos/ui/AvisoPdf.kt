package com.gartadex.TiendaAppSaaS.feature.reportes_productos.ui

/**
 * A sealed PDF-export outcome: Listo carries a name and Error carries a message.
 */
sealed interface AvisoPdf {
    data class Listo(val nombre: String) : AvisoPdf
    data class Error(val mensaje: String) : AvisoPdf
}
