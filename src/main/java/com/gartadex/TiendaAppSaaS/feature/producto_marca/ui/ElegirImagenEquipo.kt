/*
 * Passes the bytes of a picked device image to onElegida, skipping the callback if none is picked.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_marca.ui

import com.gartadex.TiendaAppSaaS.core.imagen.elegirImagenDelEquipo

internal suspend fun elegirImagenEquipo(onElegida: (ByteArray) -> Unit) {
    elegirImagenDelEquipo()?.let(onElegida)
}
