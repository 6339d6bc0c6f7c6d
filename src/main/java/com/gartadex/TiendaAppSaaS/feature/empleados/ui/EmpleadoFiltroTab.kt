package com.gartadex.TiendaAppSaaS.feature.empleados.ui

import com.gartadex.TiendaAppSaaS.feature.empleados.model.EstadoEmpleado

/**
 * Pestañas de filtro por estado; un estado nulo no filtra por estado concreto.
 */
enum class EmpleadoFiltroTab(val label: String, val estado: EstadoEmpleado?) {
    /**
     * Null estado means this tab does not filter by one specific state.
     */
    ACTIVOS("Activos", null),
    BAJAS("Dados de baja", EstadoEmpleado.DADO_DE_BAJA),
}
