/*
 * Wraps one supplier and the selection callback into a no-argument action that calls onSelect with
 * that supplier.
 */
package com.gartadex.TiendaAppSaaS.feature.compra.ui

import com.gartadex.TiendaAppSaaS.feature.proveedor.data.remote.response.ProveedorSelectorResponse

private class ProveedorSeleccionAction(
    private val onSelect: (ProveedorSelectorResponse) -> Unit,
    private val proveedor: ProveedorSelectorResponse
) : () -> Unit {
    override fun invoke() {
        onSelect(proveedor)
    }
}
