package com.gartadex.TiendaAppSaaS.feature.perfil.ui

import com.gartadex.TiendaAppSaaS.core.imagen.FotoPerfilLocal
import com.gartadex.TiendaAppSaaS.core.imagen.nombreArchivoFoto
import kotlin.coroutines.cancellation.CancellationException

/**
 * Every Throwable except cancellation is caught below, so a failed delete or download never reaches the caller; the
 * old file may simply remain.
 */
suspend fun actualizarFotoLocal(url: String?, local: FotoPerfilLocal, usuarioId: Long) {
    try {
        // Sin foto en backend → no dejar un archivo obsoleto ocupando espacio.
        if (url.isNullOrBlank()) {
            local.borrar(usuarioId)
            return
        }
        val nombre = nombreArchivoFoto(url)
        // The file name is derived from the URL, so a match means this photo is already stored and
        // the download is skipped.
        if (local.nombreGuardado(usuarioId) == nombre) return // ya está guardada
        local.descargar(usuarioId, nombre, url)
    } catch (e: CancellationException) {
        throw e
    } catch (_: Throwable) {
        // Los errores se ignoran; no rompen el flujo principal.
    }
}
