package com.gartadex.TiendaAppSaaS.feature.empleados.ui

import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.empleados.model.TipoContrato
import com.gartadex.TiendaAppSaaS.feature.empleados.model.TipoEmpleado
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon

// Small helpers that update the form state with capitalised text (at most 50 characters)
// or a chosen contract or employee type, and two icon builders for the panel.
@Composable
private fun businessCenterIcon(cs: ColorScheme) {
    // A null description marks the icon as decorative, so screen readers skip it.
    AppIcon(AppIcons.businessCenter, contentDescription = null, tint = cs.onSurfaceVariant)
}

/**
 * Passes a transform rather than a new state, so the change applies to whatever state the caller
 * holds when it runs.
 */
private fun updateNombre(update: ((EmpleadoFormState) -> EmpleadoFormState)->Unit, v: String) {
    // Truncation runs before capitalising, so the 50-character cap applies to the typed text. The
    // copy keeps every other field unchanged.
    update { it.copy(nombre = v.take(50).let(::mayusculaPorPalabraEmpleado)) }
}

@Composable
private fun businessIcon(cs: ColorScheme) {
    AppIcon(AppIcons.business, contentDescription = null, tint = cs.onSurfaceVariant)
}

private fun updateApellido(update: ((EmpleadoFormState) -> EmpleadoFormState)->Unit, v: String) {
    update { it.copy(apellido = v.take(50).let(::mayusculaPorPalabraEmpleado)) }
}

private fun updateTipoContrato(update: ((EmpleadoFormState) -> EmpleadoFormState)->Unit, tipo: TipoContrato) {
    update { it.copy(contrato = tipo) }
}

private fun updateTipoEmpleado(update: ((EmpleadoFormState) -> EmpleadoFormState)->Unit, tipo: TipoEmpleado) {
    update { it.copy(tipo = tipo) }
}
