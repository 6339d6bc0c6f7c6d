package com.gartadex.TiendaAppSaaS.ui.common.components.imagen

import com.gartadex.TiendaAppSaaS.core.imagen.Encuadre

/** Estado de edición en un solo valor: fondo, giro y encuadre. */
internal data class EstadoEdicion(
    val fondo: Int? = null,
    val giro: Int = 0,
    val encuadre: Encuadre = Encuadre(),
    val esSvg: Boolean = false,
)
