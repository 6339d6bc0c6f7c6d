package com.gartadex.TiendaAppSaaS.feature.etiquetas.ui.components

import androidx.compose.ui.graphics.ImageBitmap

import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.EtiquetaContenido
import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.editor.PlantillaLayout

/**
 * Genera el bitmap de **una** etiqueta a partir de su contenido y su layout editable.
 */
fun interface RenderizadorEtiqueta {
    /**
     * Renderiza la etiqueta a un bitmap de [anchoPx] × [altoPx] píxeles.
     */
    fun renderizar(
        contenido: EtiquetaContenido,
        layout: PlantillaLayout,
        anchoPx: Int,
        altoPx: Int,
    ): ImageBitmap
}
