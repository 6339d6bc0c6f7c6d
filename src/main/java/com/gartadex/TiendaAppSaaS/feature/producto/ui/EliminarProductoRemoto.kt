/*
 * Removes or deactivates a product on the server, depending on fisico.
 */
package com.gartadex.TiendaAppSaaS.feature.producto.ui

import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.ProductoDetalleBasicoResponse

internal suspend fun ProductoViewModel.eliminarProductoRemoto(fisico: Boolean, p: ProductoDetalleBasicoResponse) {
    // The deactivation call always sends this same fixed reason text.
    if (fisico) repository.eliminarFisico(p.id) else repository.darDeBaja(p.id, "BAJA DE PRODUCTO")
}
