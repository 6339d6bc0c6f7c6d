/*
 * Status-change dialog state: target status, reason text and its error, submitting flag, general
 * error.
 */
package com.gartadex.TiendaAppSaaS.feature.empleados.ui

import com.gartadex.TiendaAppSaaS.feature.empleados.model.EstadoEmpleado

data class CambioEstadoDialogState(
    val target: EstadoEmpleado,
    val motivo: String = "",
    val motivoError: String? = null,
    val isSubmitting: Boolean = false,
    val error: String? = null
)
