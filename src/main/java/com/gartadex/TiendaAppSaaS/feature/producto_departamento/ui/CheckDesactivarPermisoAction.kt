/*
 * Builds a no-argument action that asks to deactivate one department, gated on the view model's
 * delete flag, by publishing a pending confirmation instead of acting at once.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_departamento.ui

import androidx.compose.runtime.MutableState
import com.gartadex.TiendaAppSaaS.feature.producto_departamento.data.remote.response.DepartamentoSimpleResponse

private class CheckDesactivarPermisoAction(
    val conPermiso: (Boolean, () -> Unit) -> Unit,
    val viewModel: DepartamentoViewModel,
    val dep: DepartamentoSimpleResponse,
    val confirmar: MutableState<
        Pair<ConfirmacionDepartamento, DepartamentoSimpleResponse>?
        >
) : Function0<Unit> {
    override fun invoke() {
        // Only the deferred callback writes the state, so if conPermiso never calls it, no
        // confirmation appears.
        conPermiso(viewModel.puedeEliminar, {
            confirmar.value = ConfirmacionDepartamento.DESACTIVAR to dep
        })
    }
}
