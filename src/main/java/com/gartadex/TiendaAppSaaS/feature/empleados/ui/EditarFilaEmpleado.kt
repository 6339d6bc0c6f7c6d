/*
 * Binds one row's EmpleadoResumenResponse to onEditar as a no-argument action, so the row's edit
 * control passes exactly that item.
 */
package com.gartadex.TiendaAppSaaS.feature.empleados.ui

import com.gartadex.TiendaAppSaaS.feature.empleados.data.remote.response.EmpleadoResumenResponse

/** Acción de edición sobre la fila. */
internal class EditarFilaEmpleado(
    private val onEditar: (EmpleadoResumenResponse) -> Unit,
    private val item: EmpleadoResumenResponse
) : () -> Unit {
    override fun invoke() { onEditar(item) }
}
