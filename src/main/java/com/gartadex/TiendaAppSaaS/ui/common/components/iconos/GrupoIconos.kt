package com.gartadex.TiendaAppSaaS.ui.common.components.iconos

/**
 * Agrupación de íconos por categoría para el selector.
 */
data class GrupoIconos(
    val titulo: String,
    val iconos: List<IconoCatalogoItem>
)
