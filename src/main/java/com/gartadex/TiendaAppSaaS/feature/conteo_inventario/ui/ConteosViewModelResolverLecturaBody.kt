/*
 * Turns a scanned or typed text into a product to count. It first tries an exact barcode lookup,
 * then a small search of stock-controlled products for text that doesn't look like a barcode.
 * After each suspending lookup the session is checked again, so a result that arrives late is
 * dropped. A single match clears the selector and opens the capture; anything else ends in
 * lecturaFallida or a selector error.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import com.gartadex.TiendaAppSaaS.feature.producto.domain.ProductoSyncRepository

import java.util.concurrent.CancellationException

internal suspend fun ConteosViewModel.resolverLecturaBody(
    sync: ProductoSyncRepository,
    texto: String,
    sesion: Int,
) {
    val exacto =
        try {
            sync.buscarPorCodigoBarras(texto)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            null
        }
    // La captura cambió mientras se buscaba: el resultado ya no aplica
    if (sesion != capturaSesion) return
    when {
        exacto != null -> {
            val (producto, presentacion) = exacto
            // An exact barcode hit can still be a product without stock control, so it is rejected
            // here; the name search below filters those out itself.
            if (!producto.controlaStock) {
                lecturaFallida("'${producto.nombre}' no controla stock: no se puede sembrar")
                return
            }
            limpiarSelector()
            // The scanned text goes in as the barcode, together with the matched presentation's
            // id; the search path at the end passes null for both.
            abrirCaptura(producto.id, producto.nombre, producto.codigoInterno, texto, presentacion.id)
        }
        pareceCodigoBarras(texto) ->
            lecturaFallida("Ningún producto con el código $texto")
        else -> {
            val coincidencias =
                try {
                    // A limit of 2 is enough to tell no match, one match and several apart; with
                    // two results no branch below applies and the state stays unchanged.
                    sync.buscarParaSelector(texto, limite = 2, soloControlaStock = true)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    null
                }
            // The second lookup also suspended, so the session is checked again.
            if (sesion != capturaSesion) return
            when {
                coincidencias == null -> updateCaptura {
                    it.copy(selectorError = "No se pudo leer el catálogo local")
                }
                coincidencias.isEmpty() -> lecturaFallida("Ningún producto con el código $texto")
                coincidencias.size == 1 -> {
                    val p = coincidencias.first().producto
                    limpiarSelector()
                    abrirCaptura(p.id, p.nombre, p.codigoInterno, null, null)
                }
            }
        }
    }
}
