/*
 * Builds a no-argument action that, gated on the view model's physical-delete flag, publishes an
 * ELIMINAR confirmation for one department into shared state.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_departamento.ui

import androidx.compose.runtime.MutableState
import com.gartadex.TiendaAppSaaS.feature.producto_departamento.data.remote.response.DepartamentoSimpleResponse

private class CheckEliminarFisicoPermisoAction(
    val conPermiso: (Boolean, () -> Unit) -> Unit,
    val viewModel: DepartamentoViewModel,
    val dep: DepartamentoSimpleResponse,
    val confirmar: MutableState<
        Pair<ConfirmacionDepartamento, DepartamentoSimpleResponse>?
        >
) : Function0<Unit> {
    override fun invoke() {
        // This uses puedeEliminarFisico, not the puedeEliminar flag that gates deactivation, so
        // the two confirmations can be allowed independently.
        conPermiso(viewModel.puedeEliminarFisico, {
            confirmar.value = ConfirmacionDepartamento.ELIMINAR to dep
        })
    }
}
