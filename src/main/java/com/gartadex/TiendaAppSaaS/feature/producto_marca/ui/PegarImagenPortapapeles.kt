/*
 * Reads an image from the clipboard and hands its bytes to onElegida, or sends the user a warning
 * through onAviso when there is none.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_marca.ui

import com.gartadex.TiendaAppSaaS.core.imagen.imagenDelPortapapeles

internal suspend fun pegarImagenPortapapeles(
    onElegida: (ByteArray) -> Unit,
    onAviso: (String) -> Unit,
) {
    val bytes = imagenDelPortapapeles()
    if (bytes != null) {
        onElegida(bytes)
    } else {
        onAviso("No hay una imagen copiada. Copia una imagen o un archivo de imagen e intenta de nuevo.")
    }
}
