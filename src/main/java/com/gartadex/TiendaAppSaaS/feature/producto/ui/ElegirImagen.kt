package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.runtime.State

import com.gartadex.TiendaAppSaaS.core.imagen.elegirImagenDelEquipo

/** Pide una imagen del equipo; si hay una, la pasa a [FotosCallbacks.onPreparar]. */
suspend fun elegirImagen(destino: DestinoFoto, cb: State<FotosCallbacks>) {
    // A null result returns without calling onPreparar or onAviso.
    val bytes = elegirImagenDelEquipo() ?: return
    cb.value.onPreparar(bytes, destino)
}
