/*
 * Passes clipboard image bytes to the callback, and does nothing when the read returns null.
 */
package com.gartadex.TiendaAppSaaS.feature.perfil.ui

import com.gartadex.TiendaAppSaaS.core.imagen.imagenDelPortapapeles

private suspend fun aplicarImagenDelPortapapeles(onElegida: (ByteArray) -> Unit) {
    imagenDelPortapapeles()?.let(onElegida)
}
