/*
 * Groups the employee form's event handlers, each defaulting to a no-op; onUpdate receives a
 * state-transforming function.
 */
package com.gartadex.TiendaAppSaaS.feature.empleados.ui

data class EmpleadoFormCallbacks(
    val onUpdate: ((EmpleadoFormState) -> EmpleadoFormState) -> Unit = {},
    val onGuardar: () -> Unit = {},
    val onCancelar: () -> Unit = {},
    val onReintentar: () -> Unit = {},
)
