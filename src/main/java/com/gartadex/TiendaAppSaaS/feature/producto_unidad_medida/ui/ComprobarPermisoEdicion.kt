/*
 * Reads viewModel.puedeEditar at each invoke and passes it to conPermiso with an AbrirEdicion
 * action for this unit, so the edit callback runs only if conPermiso calls that action.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.ui

import com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.data.remote.dto.UnidadMedidaComboResponse

internal class ComprobarPermisoEdicion(
    private val conPermiso: (Boolean, () -> Unit) -> Unit,
    private val viewModel: UnidadMedidaViewModel,
    private val onRequestEditar: (UnidadMedidaComboResponse) -> Unit,
    private val u: UnidadMedidaComboResponse
) : Function0<Unit> {
    public override fun invoke() {
        conPermiso.`invoke`(viewModel.puedeEditar, AbrirEdicion(onRequestEditar, u))
    }
}
