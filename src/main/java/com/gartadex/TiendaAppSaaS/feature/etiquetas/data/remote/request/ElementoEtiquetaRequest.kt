/*
 * Carries one label element to the remote side as a kotlinx-serializable request built from the
 * editor's ElementoEtiqueta, copying position, size, visibility, text style and rotation
 * unchanged, while type, font and alignment travel as their name strings.
 */
package com.gartadex.TiendaAppSaaS.feature.etiquetas.data.remote.request

import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.editor.ElementoEtiqueta
import kotlinx.serialization.Serializable

/**
 * Request remoto con los datos de un elemento de la etiqueta.
 */
@Serializable
data class ElementoEtiquetaRequest(
    val tipo: String,
    val x: Float,
    val y: Float,
    val ancho: Float,
    val alto: Float,
    val visible: Boolean,
    val fuente: String,
    val negrita: Boolean,
    val alineacion: String,
    val escalaTexto: Float,
    val rotacion: Int,
) {
    companion object {
        /**
         * Maps field by field; since tipo, fuente and alineacion are sent through name, renaming
         * those values changes what the server receives.
         */
        fun from(e: ElementoEtiqueta) = ElementoEtiquetaRequest(
            tipo = e.tipo.name,
            x = e.x,
            y = e.y,
            ancho = e.ancho,
            alto = e.alto,
            visible = e.visible,
            fuente = e.fuente.name,
            negrita = e.negrita,
            alineacion = e.alineacion.name,
            escalaTexto = e.escalaTexto,
            rotacion = e.rotacion,
        )
    }
}
