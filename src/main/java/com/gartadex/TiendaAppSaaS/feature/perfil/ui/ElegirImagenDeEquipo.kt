/*
 * Passes the picked image bytes to the callback, and does nothing when the pick returns null.
 */
package com.gartadex.TiendaAppSaaS.feature.perfil.ui

import com.gartadex.TiendaAppSaaS.core.imagen.elegirImagenDelEquipo

private suspend fun elegirImagenDeEquipo(onElegida: (ByteArray) -> Unit) {
    elegirImagenDelEquipo()?.let(onElegida)
}
