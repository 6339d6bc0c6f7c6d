/*
 * Wraps the assign-properties request for one department in a no-argument action that first goes
 * through a permission check keyed on the view model's edit flag.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_departamento.ui

import com.gartadex.TiendaAppSaaS.feature.producto_departamento.data.remote.response.DepartamentoSimpleResponse

private class CheckAsignarPropiedadesPermisoAction(
    val conPermiso: (Boolean, () -> Unit) -> Unit,
    val viewModel: DepartamentoViewModel,
    val onRequestAsignarPropiedades: (DepartamentoSimpleResponse) -> Unit,
    val dep: DepartamentoSimpleResponse
) : Function0<Unit> {
    override fun invoke() {
        // The flag is read each time the action runs, not when it is built, and conPermiso alone
        // decides whether the callback runs.
        conPermiso(viewModel.puedeEditar, {
            onRequestAsignarPropiedades(dep)
        })
    }
}
