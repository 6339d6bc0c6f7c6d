package com.gartadex.TiendaAppSaaS.feature.combo.ui

import com.gartadex.TiendaAppSaaS.core.imagen.Encuadre

/**
 * Imagen pendiente de un combo: sus bytes más los parámetros con que se
 * generaron ([fondoArgb], [giro] y [encuadre]).
 */
class ImagenComboPendiente(
    val bytes: ByteArray,
    val fondoArgb: Int?,
    val giro: Int,
    val encuadre: Encuadre,
)
