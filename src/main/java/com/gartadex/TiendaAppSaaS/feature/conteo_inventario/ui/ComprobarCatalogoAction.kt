/*
 * Stores in the form whether the product sync repository reports a catalog synchronization.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import com.gartadex.TiendaAppSaaS.feature.producto.domain.ProductoSyncRepository
import java.util.concurrent.CancellationException

internal suspend fun ConteosViewModel.comprobarCatalogoAction(sync: ProductoSyncRepository) {
    val hay = try {
        sync.haySincronizacion()
    } catch (e: CancellationException) {
        // Cancellation is rethrown so the coroutine still stops, and any other failure counts as
        // not synchronized.
        throw e
    } catch (e: Exception) {
        false
    }
    updateForm { it.copy(catalogoSincronizado = hay) }
}
