/*
 * Holds a custom-size label template the user saved. toLayout turns it into a PlantillaLayout
 * whose id is "guardada_" plus the uuid and whose size is a TamanoEtiqueta flagged as
 * personalizado with the saved label text. The margin is narrowed from Double to Float.
 */
package com.gartadex.TiendaAppSaaS.feature.etiquetas.domain

import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.editor.ElementoEtiqueta
import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.editor.PlantillaLayout

/** Plantilla de tamaño personalizado guardada por el usuario. */
data class PlantillaEtiquetaGuardada(
    val uuid: String,
    val nombre: String,
    val anchoMm: Double,
    val altoMm: Double,
    val etiquetaTamano: String,
    val margen: Double,
    val elementos: List<ElementoEtiqueta>
) {
    fun toLayout(): PlantillaLayout = PlantillaLayout(
        "guardada_$uuid",
        nombre,
        TamanoEtiqueta(
            anchoMm          = anchoMm,
            altoMm           = altoMm,
            etiqueta         = etiquetaTamano,
            esPersonalizado  = true
        ),
        elementos,
        true,
        margen.toFloat()
    )
}
