/*
 * Sets the shared confirmation state to an ELIMINAR request for one department directly, without
 * any permission check.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_departamento.ui

import androidx.compose.runtime.MutableState
import com.gartadex.TiendaAppSaaS.feature.producto_departamento.data.remote.response.DepartamentoSimpleResponse

private class ConfirmarEliminarAction(
    val dep: DepartamentoSimpleResponse,
    val confirmar: MutableState<
        Pair<ConfirmacionDepartamento, DepartamentoSimpleResponse>?
        >
) : Function0<Unit> {
    override fun invoke() {
        // Any confirmation already pending, DESACTIVAR included, is overwritten.
        confirmar.value = ConfirmacionDepartamento.ELIMINAR to dep
    }
}
