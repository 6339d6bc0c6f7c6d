package com.gartadex.TiendaAppSaaS.feature.etiquetas.data.remote.response

import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.editor.AlineacionTexto
import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.editor.ElementoEtiqueta
import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.editor.FuenteEtiqueta
import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.editor.TipoElementoEtiqueta
import kotlinx.serialization.Serializable

/** Un elemento de la etiqueta. Todos los campos son opcionales. */
@Serializable
data class ElementoEtiquetaJson(
    val tipo: String? = null,
    val x: Double? = null,
    val y: Double? = null,
    val ancho: Double? = null,
    val alto: Double? = null,
    val visible: Boolean? = null,
    val fuente: String? = null,
    val negrita: Boolean? = null,
    val alineacion: String? = null,
    val escalaTexto: Double? = null,
    val rotacion: Double? = null
) {
    /**
     * Convierte a [ElementoEtiqueta] del dominio. Devuelve null si el `tipo` es
     * desconocido. El resto de campos, si faltan o no se reconocen, caen a un
     * valor por defecto.
     */
    fun toDomain(): ElementoEtiqueta? {
        // Matches the exact, case-sensitive enum constant name. A null or unknown tipo returns
        // null before any other field is read.
        val t = TipoElementoEtiqueta.entries.find { it.name == tipo } ?: return null
        // Built only to read ElementoEtiqueta's own defaults for visible, fuente, negrita,
        // alineacion and escalaTexto; its zero geometry is never used.
        val defecto = ElementoEtiqueta(tipo = t, x = 0f, y = 0f, ancho = 0f, alto = 0f)
        // Missing ancho and alto become 0.5 and 0.2, not the template's zeros. rotacion truncates
        // toward zero, so 45.9 becomes 45.
        return ElementoEtiqueta(
            tipo = t,
            x = x?.toFloat() ?: 0f,
            y = y?.toFloat() ?: 0f,
            ancho = ancho?.toFloat() ?: 0.5f,
            alto = alto?.toFloat() ?: 0.2f,
            visible = visible ?: defecto.visible,
            fuente = FuenteEtiqueta.entries.find { it.name == fuente } ?: defecto.fuente,
            negrita = negrita ?: defecto.negrita,
            alineacion = AlineacionTexto.entries.find { it.name == alineacion }
                ?: defecto.alineacion,
            escalaTexto = escalaTexto?.toFloat() ?: defecto.escalaTexto,
            rotacion = rotacion?.toInt() ?: 0
        )
    }
}
