/*
 * Groups the screen's callbacks into one value that is passed to UI code, which calls them on user
 * events.
 */
package com.gartadex.TiendaAppSaaS.feature.empleados.ui

/**
 * Each callback defaults to an empty lambda, so callers can set only some of them and the rest do
 * nothing.
 */
data class EmpleadosActions(
    val updateBusqueda: (String) -> Unit = {},
    val cambiarTab: (EmpleadoFiltroTab) -> Unit = {},
    val refresh: () -> Unit = {},
    val abrirEmpleado: (Long) -> Unit = {},
    val refreshDetalle: () -> Unit = {},
    val cerrarPanel: () -> Unit = {},
    val nuevoEmpleado: () -> Unit = {},
    val editar: (Long) -> Unit = {},
    val darAcceso: (Long) -> Unit = {},
    val cancelarFormulario: () -> Unit = {}
)
