package com.gartadex.TiendaAppSaaS.feature.empleados.ui

import com.gartadex.TiendaAppSaaS.feature.empleados.model.EstadoEmpleado

/**
 * Los callbacks de acción del detalle de empleado, agrupados en un objeto.
 * Los valores por defecto son no-op.
 */
data class EmpleadoDetalleCallbacks(
    val onCerrar: () -> Unit = {},
    val onRecargar: () -> Unit = {},
    val onEditar: (Long) -> Unit = {},
    val onDarAcceso: (Long) -> Unit = {},
    val onCambiarEstado: (EstadoEmpleado) -> Unit = {},
    val onMotivo: (String) -> Unit = {},
    val onConfirmarEstado: () -> Unit = {},
    val onCerrarEstado: () -> Unit = {},
)
