package com.gartadex.TiendaAppSaaS.feature.producto.ui

import co.touchlab.kermit.Logger

import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.ProductoDetalleBasicoResponse

import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.update

/**
 * Tras un borrado o baja exitosos: quita el producto del catálogo local (solo en borrado físico),
 * cierra detalle y panel, muestra el aviso correspondiente y recarga la página actual.
 */
internal suspend fun ProductoViewModel.eliminarProductoLocal(fisico: Boolean, p: ProductoDetalleBasicoResponse) {
    // A failure to drop the local copy is only logged, so the panel still closes and the list
    // reloads; cancellation is rethrown to stop the coroutine.
    try {
        if (fisico) productoSync?.eliminarProductosLocal(listOf(p.id))
    } catch (e: CancellationException) { throw e } catch (e: Exception) {
        Logger.w(
            tag = "ProductoViewModel",
            messageString = "No se pudo quitar el producto ${p.id} del catálogo local: ${e.message}"
        )
    }
    cerrarDetalleCompleto()
    cerrarPanel()
    _uiState.update {
        it.copy(
            productoAEliminar = null,
            eliminandoProducto = false,
            aviso = AvisoPresentacion(
                true,
                if (fisico) "«${p.nombre}» fue eliminado permanentemente."
                else "«${p.nombre}» quedó inactivo. Puedes reactivarlo más adelante.",
            ),
        )
    }
    // Reloads the page number the list currently shows, keeping the user on that page.
    cargar(_uiState.value.page.number)
}
