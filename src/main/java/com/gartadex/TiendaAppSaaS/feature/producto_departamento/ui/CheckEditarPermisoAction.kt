/*
 * Wraps the edit request for one department in a no-argument action that first passes the view
 * model's edit flag and the request to the permission check.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_departamento.ui

import com.gartadex.TiendaAppSaaS.feature.producto_departamento.data.remote.response.DepartamentoSimpleResponse

private class CheckEditarPermisoAction(
    val conPermiso: (Boolean, () -> Unit) -> Unit,
    val viewModel: DepartamentoViewModel,
    val onRequestEditar: (DepartamentoSimpleResponse) -> Unit,
    val dep: DepartamentoSimpleResponse
) : Function0<Unit> {
    override fun invoke() {
        // puedeEditar is read at click time, so permission changes after the action is built still
        // apply.
        conPermiso(viewModel.puedeEditar, {
            onRequestEditar(dep)
        })
    }
}
