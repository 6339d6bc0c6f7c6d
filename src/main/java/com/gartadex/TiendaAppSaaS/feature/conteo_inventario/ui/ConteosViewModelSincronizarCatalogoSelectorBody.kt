/*
 * Runs a catalog sync started from the capture selector. A failure only shows an error notice. In
 * both cases, if the session is unchanged, it clears sincronizandoCatalogo and reruns the selector
 * search with the current query.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.OverlayMessages
import com.gartadex.TiendaAppSaaS.feature.producto.domain.ProductoSyncRepository

import java.util.concurrent.CancellationException

internal suspend fun ConteosViewModel.sincronizarCatalogoSelectorBody(
    sync: ProductoSyncRepository,
    sesion: Int,
) {
    try {
        sync.sincronizar()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        avisar(OverlayMessages.errorOperacion(e.message ?: "No se pudo descargar el catálogo"))
    }
    // The error notice above is shown even if the session changed.
    if (sesion != capturaSesion) return
    updateCaptura {
        it.copy(sincronizandoCatalogo = false)
    }
    setSelectorQuery(_uiState.value.captura.selectorQuery)
}
