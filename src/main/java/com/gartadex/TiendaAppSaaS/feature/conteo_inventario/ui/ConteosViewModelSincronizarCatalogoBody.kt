/*
 * Downloads the product catalog for the creation form. On success it marks the catalog as
 * downloaded, shows a notice and reruns the product search with the current busqueda. On failure
 * it clears sincronizando and shows the exception message or a fallback.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.OverlayMessages
import com.gartadex.TiendaAppSaaS.feature.producto.domain.ProductoSyncRepository

import java.util.concurrent.CancellationException

internal suspend fun ConteosViewModel.sincronizarCatalogoBody(sync: ProductoSyncRepository) {
    try {
        sync.sincronizar()
        // The downloaded flag is set only after sincronizar returns; both branches clear
        // sincronizando.
        updateForm { it.copy(catalogoSincronizado = true, sincronizando = false) }
        avisar(OverlayMessages.exitoOperacion("Catálogo descargado"))
        // The search reads busqueda from the state after the update, so its results come from the
        // freshly downloaded catalog.
        buscarProductoCrear(_uiState.value.form.busqueda)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        updateForm { it.copy(sincronizando = false) }
        avisar(OverlayMessages.errorOperacion(e.message ?: "No se pudo descargar el catálogo"))
    }
}
