package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

/**
 * Aplica el cambio al diálogo de captura SOLO si pertenece a la sesión vigente; si la
 * sesión ya no es la actual, se descarta sin tocar nada.
 */
internal fun ConteosViewModel.aplicarSesionCaptura(sesion: Int) {
    if (sesion != capturaSesion) return
    // A stale session must not clear guardando for the capture now in progress.
    updateDialogo { it.copy(guardando = false) }
}
