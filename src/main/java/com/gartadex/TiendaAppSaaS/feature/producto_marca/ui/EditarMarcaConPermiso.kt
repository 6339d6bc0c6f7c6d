/*
 * Routes the edit request for one brand through conPermiso with the viewModel's puedeEditar flag;
 * the deferred action, if run, calls onRequestEditar through EditarMarca.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_marca.ui

import com.gartadex.TiendaAppSaaS.feature.producto_marca.data.remote.response.MarcaComboResponse

internal class EditarMarcaConPermiso(
    private val conPermiso: (Boolean, () -> Unit) -> Unit,
    private val viewModel: MarcaViewModel,
    private val onRequestEditar: (MarcaComboResponse) -> Unit,
    private val marca: MarcaComboResponse
) {
    operator fun invoke() {
        conPermiso(viewModel.puedeEditar) { EditarMarca(onRequestEditar, marca)() }
    }
}
