/*
 * Binds one row's EmpleadoResumenResponse to onDarAcceso as a no-argument action, so the row
 * triggers it without holding the item.
 */
package com.gartadex.TiendaAppSaaS.feature.empleados.ui

import com.gartadex.TiendaAppSaaS.feature.empleados.data.remote.response.EmpleadoResumenResponse

/** Acción de dar acceso a la fila. */
internal class DarAccesoFilaEmpleado(
    private val onDarAcceso: (EmpleadoResumenResponse) -> Unit,
    private val item: EmpleadoResumenResponse
) : () -> Unit {
    override fun invoke() { onDarAcceso(item) }
}
