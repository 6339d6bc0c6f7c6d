/*
 * Reads viewModel.puedeEliminar on each invoke and hands it to conPermiso along with a
 * ConfirmarEliminar action for this unit, so the delete confirmation is set only if conPermiso
 * calls that action.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.ui

import androidx.compose.runtime.MutableState

import com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.data.remote.dto.UnidadMedidaComboResponse

internal class ComprobarPermisoEliminar(
    private val conPermiso: (Boolean, () -> Unit) -> Unit,
    private val viewModel: UnidadMedidaViewModel,
    private val u: UnidadMedidaComboResponse,
    private val confirmar: MutableState<Pair<ConfirmacionUnidad, UnidadMedidaComboResponse>>
) : Function0<Unit> {
    public override fun invoke() {
        conPermiso.`invoke`(viewModel.puedeEliminar, ConfirmarEliminar(u, confirmar))
    }
}
