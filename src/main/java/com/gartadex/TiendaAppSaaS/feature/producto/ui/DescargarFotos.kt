package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.runtime.MutableState

import coil3.PlatformContext

import com.gartadex.TiendaAppSaaS.core.imagen.descargarImagenesAlEquipo
import com.gartadex.TiendaAppSaaS.core.imagen.imagenesEnEquipo

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Descarga las [urls] al equipo y deja el resultado en [guardadas], [fallo] y [descargando].
 * Si la descarga no tiene éxito, comprueba si las fotos ya están en el equipo.
 */
suspend fun descargarFotos(
    context: PlatformContext,
    urls: List<String>,
    guardadas: MutableState<Boolean>,
    fallo: MutableState<Boolean>,
    descargando: MutableState<Boolean>,
) {
    // A false result does not mean the photos are missing; the else branch checks the device
    // before fallo is set.
    val ok = descargarImagenesAlEquipo(context, urls)
    if (ok) {
        guardadas.value = true
    } else {
        // Puede que las fotos ya estuvieran en el equipo.
        guardadas.value = withContext(Dispatchers.Default) { imagenesEnEquipo(context, urls) }
    }
    // Se avisa si no quedaron guardadas.
    fallo.value = !guardadas.value
    // descargando is cleared last, after guardadas and fallo hold their final values, on both
    // paths.
    descargando.value = false
}
