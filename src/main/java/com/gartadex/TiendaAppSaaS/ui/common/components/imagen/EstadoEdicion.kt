package com.gartadex.TiendaAppSaaS.ui.common.components.imagen

import com.gartadex.TiendaAppSaaS.core.imagen.Encuadre

/** Estado de edición en un solo valor: fondo, giro y encuadre. */
private data class EstadoEdicion(
    val fondo: Int? = null,
    val giro: Int = 0,
    val encuadre: Encuadre = Encuadre(),
)
