package com.gartadex.TiendaAppSaaS.feature.empleados.ui

import com.gartadex.TiendaAppSaaS.feature.empleados.data.remote.response.EmpleadoResumenResponse

/** Clave de cada fila, obtenida de la función key con el índice y el elemento. */
internal class ClaveFilaEmpleado(
    private val key: (Int, EmpleadoResumenResponse) -> Any,
    private val items: List<EmpleadoResumenResponse>
) : (Int) -> Any {
    /**
     * Throws for an index outside items; the lazy list rejects duplicate keys.
     */
    override fun invoke(index: Int): Any = key(index, items[index])
}
