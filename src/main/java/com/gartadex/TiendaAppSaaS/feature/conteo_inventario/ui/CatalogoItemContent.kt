/*
 * Emits a lazy-list row per catalog product, taking its thumbnail from the screen state and its
 * checked flag from the form, and disables every row while blocked.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

// Filas del catálogo de productos; la fila cuyo índice coincide con `foco` se muestra enfocada.
internal fun LazyListScope.catalogoItems(
    items: List<ConteoProductoUi>,
    key: (index: Int, producto: ConteoProductoUi) -> Any,
    state: ConteosUiState,
    form: ConteoCrearFormState,
    bloqueado: Boolean,
    callbacks: ConteoCrearCallbacks,
    foco: MutableState<Int>,
) {
    // Focus compares list positions, not product ids; the toggle lambda is remembered per
    // callbacks and product so recompositions reuse it.
    itemsIndexed(items, key = key) { index, producto ->
        FilaCatalogo(
            producto = producto,
            thumbSerie = state.thumbs[producto.productoId],
            seleccionado = form.estaSeleccionado(producto.productoId),
            enfocado = index == foco.value,
            habilitado = !bloqueado,
            onAlternar = remember(callbacks, producto) { { callbacks.onAlternar(producto) } },
        )
    }
}
