package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.runtime.State

import com.gartadex.TiendaAppSaaS.core.imagen.imagenDelPortapapeles

/**
 * Lee una imagen del portapapeles y la pasa a [FotosCallbacks.onPreparar]. Si no hay ninguna,
 * avisa al usuario.
 */
suspend fun pegarImagen(destino: DestinoFoto, cb: State<FotosCallbacks>) {
    val bytes = imagenDelPortapapeles()
    // cb.value is read after the clipboard read, so the current callbacks get the bytes or the
    // notice.
    if (bytes != null) cb.value.onPreparar(bytes, destino)
    else cb.value.onAviso("No hay una imagen copiada. Copia una imagen o un archivo de imagen e intenta de nuevo.")
}
