package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.OverlayMessages
import com.gartadex.TiendaAppSaaS.feature.producto.domain.ProductoSyncRepository
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.update

/**
 * Flujo "registrados": busca el producto por el código escaneado. Encontrado → se
 * refiltra la lista por su CÓDIGO INTERNO (o por su nombre si no tiene) y se recarga
 * desde el inicio. No encontrado → tostada SIN cambiar nada.
 */
internal suspend fun ConteosViewModel.escanearProductoRegistrado(
    sync: ProductoSyncRepository,
    limpio: String,
    generacion: Int,
) {
    val encontrado = try {
        sync.buscarPorCodigoBarras(limpio)
    } catch (e: CancellationException) {
        // Cancellation is rethrown before the generation check, so a cancelled search shows
        // nothing.
        throw e
    } catch (e: Exception) {
        null
    }
    // Generación obsoleta: la búsqueda ya no corresponde a la vista actual.
    // Silencio total (sin tostada, sin recarga).
    if (generacion != productosRegGeneracion) return
    if (encontrado == null) {
        avisar(OverlayMessages.errorOperacion("Ningún producto con el código $limpio"))
        return
    }
    val producto = encontrado.first
    // A blank internal code, empty or only spaces, falls back to the name: "" filters by nombre.
    val filtroPorInterno = producto.codigoInterno.ifBlank { null } ?: producto.nombre
    // filtradoPorEscaneo and nombreEscaneado record that this filter came from a scan.
    _uiState.update {
        it.copy(
            productosRegistrados = it.productosRegistrados.copy(
                filtro = filtroPorInterno,
                filtradoPorEscaneo = true,
                nombreEscaneado = producto.nombre,
            ),
        )
    }
    // The filter changed, so earlier pages no longer apply and reloading starts at 0.
    recargarProductosRegistrados(0)
}
