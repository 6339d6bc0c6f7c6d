package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.OverlayMessages
import com.gartadex.TiendaAppSaaS.feature.producto.domain.ProductoSyncRepository
import java.util.concurrent.CancellationException

/**
 * Flujo "crear": busca el producto por el código escaneado. Encontrado → se agrega la
 * tarjeta a la lista (o aviso si ya estaba); no encontrado → tostada sin cambiar nada.
 */
internal suspend fun ConteosViewModel.escanearProductoCrear(sync: ProductoSyncRepository, codigo: String) {
    // Cualquier fallo de la búsqueda (salvo la cancelación) cuenta como no encontrado.
    val encontrado = try {
        sync.buscarPorCodigoBarras(codigo)
    } catch (e: CancellationException) {
        // Rethrown so that cancelling the coroutine stops here instead of showing the not-found
        // message.
        throw e
    } catch (e: Exception) {
        null
    }
    if (encontrado == null) {
        avisar(OverlayMessages.errorOperacion("Ningún producto con el código $codigo"))
        return
    }
    val p = encontrado.first
    // Solo productos que controlan stock se pueden auditar. Aviso antes de agregar.
    if (!p.controlaStock) {
        avisar(OverlayMessages.errorOperacion("'${p.nombre}' no controla stock: no se puede auditar"))
        return
    }
    // Duplicates are matched by product id, so another barcode of the same product still lands
    // here.
    if (_uiState.value.form.estaSeleccionado(p.id)) {
        avisar(OverlayMessages.exitoOperacion("'${p.nombre}' ya estaba en la lista"))
        return
    }
    // La tarjeta lleva el código INTERNO del producto, no el código de barras escaneado.
    updateForm {
        // A successful add also clears any earlier form error.
        it.copy(
            seleccionados = it.seleccionados + ConteoProductoUi(
                productoId = p.id,
                nombre = p.nombre,
                codigo = p.codigoInterno,
            ),
            error = null,
        )
    }
    avisar(OverlayMessages.exitoOperacion("Agregado: ${p.nombre}"))
}
