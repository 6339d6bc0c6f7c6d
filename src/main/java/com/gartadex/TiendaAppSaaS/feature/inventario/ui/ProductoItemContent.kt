package com.gartadex.TiendaAppSaaS.feature.inventario.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

/** Fila de la lista de productos para transferencia; toma la miniatura del mapa por id de producto. */
private class ProductoItemContent(
    private val items: List<TransProductoUi>,
    private val thumbs: Map<Long, String?>,
    private val callbacks: InventarioFormulariosCallbacks,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val producto = items[index]
        // Null when the product has no map entry or its path is null.
        val rutaFoto = thumbs[producto.productoId]
        // Keyed on callbacks and producto, so the row keeps one lambda instance until either
        // changes.
        val onClick = remember(callbacks, producto) { { callbacks.onElegirProducto(producto) } }
        FilaProductoTransferencia(
            producto = producto,
            rutaFotoThumb = rutaFoto,
            onClick = onClick,
        )
    }
}
