/*
 * Runs a debounced product search for the selector. After a 200 ms pause it searches up to 300
 * stock-controlled products matching the trimmed query. The results are published only if
 * selectorGeneracion still equals the ticket this call received. On success it then loads
 * thumbnails for the listed product ids.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import com.gartadex.TiendaAppSaaS.feature.producto.domain.ProductoSyncRepository

import java.util.concurrent.CancellationException

import kotlinx.coroutines.delay

internal suspend fun ConteosViewModel.setSelectorQueryBody(
    query: String,
    sync: ProductoSyncRepository,
    ticket: Int,
) {
    // Espera breve para no buscar en cada pulsación
    delay(200)
    val texto = query.trim()
    val res =
        try {
            sync.buscarParaSelector(texto, limite = 300, soloControlaStock = true)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            null
        }
    // Una consulta más reciente ya reemplazó a esta
    if (ticket != selectorGeneracion) return
    // On failure the list is emptied and selectorBuscado still records the text, so the error
    // belongs to that query.
    if (res == null) {
        updateCaptura {
            it.copy(
                selectorItems = emptyList(),
                selectorLoading = false,
                selectorBuscado = texto,
                selectorError = "No se pudo leer el catálogo local",
            )
        }
        return
    }
    val resultados =
        res.map { p ->
            ConteoProductoUi(
                p.producto.id,
                p.producto.nombre,
                p.producto.codigoInterno,
            )
        }
    updateCaptura {
        it.copy(selectorItems = resultados, selectorLoading = false, selectorBuscado = texto)
    }
    // Thumbnails are requested only after the list has been published, and only on the success
    // path.
    cargarThumbsDe(resultados.map { c: ConteoProductoUi -> c.productoId })
}
