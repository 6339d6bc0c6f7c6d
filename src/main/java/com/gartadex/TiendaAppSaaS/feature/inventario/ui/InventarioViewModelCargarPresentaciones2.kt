/*
 * Accepts a BackendException and discards it: no state changes and nothing is rethrown.
 */
package com.gartadex.TiendaAppSaaS.feature.inventario.ui

import com.gartadex.TiendaAppSaaS.core.network.BackendException

private class InventarioViewModelCargarPresentaciones2 {
    suspend operator fun invoke(e: BackendException) {
        // El error se ignora.
    }
}
