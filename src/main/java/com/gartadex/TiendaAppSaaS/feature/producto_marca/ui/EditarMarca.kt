/*
 * Forwards one brand, fixed when the object is built, to the onRequestEditar callback each time it
 * is invoked.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_marca.ui

import com.gartadex.TiendaAppSaaS.feature.producto_marca.data.remote.response.MarcaComboResponse

internal class EditarMarca(
    private val onRequestEditar: (MarcaComboResponse) -> Unit,
    private val marca: MarcaComboResponse
) {
    operator fun invoke() {
        onRequestEditar(marca)
    }
}
