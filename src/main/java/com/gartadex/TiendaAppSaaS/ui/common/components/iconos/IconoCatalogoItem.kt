package com.gartadex.TiendaAppSaaS.ui.common.components.iconos

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Ícono del catálogo: [clave] con la que se guarda, [etiqueta] visible, el vector [icon] y
 * las [tags] con que lo encuentran la búsqueda y los similares.
 */
data class IconoCatalogoItem(
    val clave: String,
    val etiqueta: String,
    val icon: ImageVector,
    val tags: List<String>
)
