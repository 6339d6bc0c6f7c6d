package com.gartadex.TiendaAppSaaS.feature.empleados.ui

import com.gartadex.TiendaAppSaaS.feature.empleados.data.remote.response.EmpleadoResumenResponse

/** Tipo de contenido de cada fila: siempre null. */
internal class TipoFilaEmpleado(private val items: List<EmpleadoResumenResponse>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Read only to throw on a bad index; null gives every row one type.
        items[index]
        return null
    }
}
