package com.gartadex.TiendaAppSaaS.feature.compra.ui

import androidx.compose.runtime.MutableState

import com.gartadex.TiendaAppSaaS.feature.producto.domain.ProductoConPresentacionesLocal

/**
 * Acción de elegir la fila [index] con [item]: sincroniza el foco del teclado y delega
 * en el `onSelect` del padre. Usada por `ItemProductoLista`.
 */
internal class SeleccionarProducto(
    private val index: Int,
    private val onSelect: (ProductoConPresentacionesLocal) -> Unit,
    private val item: ProductoConPresentacionesLocal,
    private val foco: MutableState<Int>,
) : () -> Unit {
    override fun invoke() {
        // Focus moves to the clicked row before delegating, so a later Enter picks this same row.
        foco.value = index
        onSelect(item)
    }
}
