/*
 * Binds the edit callback to one department as a no-argument action that skips any permission
 * check.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_departamento.ui

import com.gartadex.TiendaAppSaaS.feature.producto_departamento.data.remote.response.DepartamentoSimpleResponse

private class RequestEditarAction(
    val onRequestEditar: (DepartamentoSimpleResponse) -> Unit,
    val dep: DepartamentoSimpleResponse
) : Function0<Unit> {
    /**
     * Each call forwards the department captured at construction.
     */
    override fun invoke() = onRequestEditar(dep)
}
