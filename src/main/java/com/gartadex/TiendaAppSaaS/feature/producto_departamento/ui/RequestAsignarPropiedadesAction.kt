/*
 * Turns the assign-properties callback plus one department into a no-argument action, with no
 * permission check.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_departamento.ui

import com.gartadex.TiendaAppSaaS.feature.producto_departamento.data.remote.response.DepartamentoSimpleResponse

private class RequestAsignarPropiedadesAction(
    val onRequestAsignarPropiedades: (DepartamentoSimpleResponse) -> Unit,
    val dep: DepartamentoSimpleResponse
) : Function0<Unit> {
    /**
     * The department was fixed when the action was built, so every call passes the same instance.
     */
    override fun invoke() = onRequestAsignarPropiedades(dep)
}
