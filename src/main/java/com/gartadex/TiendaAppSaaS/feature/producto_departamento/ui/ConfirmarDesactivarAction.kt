/*
 * Sets the shared confirmation state to a DESACTIVAR request for one department directly, with no
 * permission check in between.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_departamento.ui

import androidx.compose.runtime.MutableState
import com.gartadex.TiendaAppSaaS.feature.producto_departamento.data.remote.response.DepartamentoSimpleResponse

private class ConfirmarDesactivarAction(
    val dep: DepartamentoSimpleResponse,
    val confirmar: MutableState<
        Pair<ConfirmacionDepartamento, DepartamentoSimpleResponse>?
        >
) : Function0<Unit> {
    override fun invoke() {
        // Assigning replaces any pair already pending, so the state holds at most one confirmation
        // at a time.
        confirmar.value = ConfirmacionDepartamento.DESACTIVAR to dep
    }
}
