package com.gartadex.TiendaAppSaaS.feature.producto_marca.ui

import com.gartadex.TiendaAppSaaS.core.imagen.Encuadre

/**
 * Imagen de marca elegida, con su fondo, giro y encuadre. [bytes] son los originales; la vista
 * previa se calcula siempre a partir de ellos.
 */
data class ImagenMarcaPendiente(
    val bytes: ByteArray,
    val fondoArgb: Int?,
    val giro: Int,
    val encuadre: Encuadre,
)
