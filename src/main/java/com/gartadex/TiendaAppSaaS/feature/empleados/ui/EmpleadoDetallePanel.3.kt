package com.gartadex.TiendaAppSaaS.feature.empleados.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material3.FilledTonalButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.cliente.ui.SeccionCliente
import com.gartadex.TiendaAppSaaS.feature.empleados.data.remote.response.EmpleadoDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.empleados.model.EstadoEmpleado
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDestructiveButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// --- Loaded detail ---

@Composable
private fun FichaEmpleado(
    data: EmpleadoDetalleResponse,
    puedeEditar: Boolean,
    onCambiarEstado: (EstadoEmpleado) -> Unit
) {
    val cs = AppTheme.colorScheme
    // The raw estado from the response is mapped once here and drives both the visibility of the
    // whole block and which buttons appear.
    val estado = EstadoEmpleado.from(data.estado)

    // ── Datos personales (optional — key fields only) ────────────
    if (listOf(data.dpi, data.fechaNacimiento, data.telefono, data.email, data.direccion).any { it != null }) {
        // The section is only emitted when at least one personal field is non-null, so no empty
        // header with a blank body is ever shown.
        SeccionCliente(
            icon = AppIcons.person,
            titulo = "Datos personales",
            subtitulo = "Identificación y datos de contacto"
        ) {
            // Each personal field is checked on its own, so the section lists only the values
            // present in the response.
            if (data.dpi != null) {
                // Monospace keeps the characters of the identifier evenly spaced, which makes it
                // easier to read and compare.
                CampoSolo(
                    label = "DPI",
                    value = data.dpi,
                    icon = AppIcons.idCard,
                    valueFontFamily = androidx.compose.ui.text.font.FontFamily.Monospace
                )
            }
            if (data.fechaNacimiento != null) CampoSolo(label = "Fecha de nacimiento", value = data.fechaNacimiento, icon = AppIcons.calendarToday)
            if (data.telefono != null) CampoSolo(label = "Teléfono móvil", value = data.telefono, icon = AppIcons.smartphone)
            if (data.email != null) CampoSolo(label = "Correo electrónico", value = data.email, icon = AppIcons.email)
            // The address is the one field allowed a second line, since it tends to be longer than
            // the others.
            if (data.direccion != null) CampoSolo(
                label = "Dirección",
                value = data.direccion,
                icon = AppIcons.navigation,
                maxLines = 2
            )
        }
    }

    // ── Datos laborales ──────────────────────────────────────────
    SeccionCliente(
        icon = AppIcons.work,
        titulo = "Datos laborales",
        subtitulo = "Puesto, tipo de empleado, contrato e ingreso"
    ) {
        // Unlike the other sections, the labor data is rendered unconditionally with no null
        // checks.
        CampoSolo(label = "Puesto", value = data.puesto, icon = AppIcons.badge)
        CampoSolo(label = "Tipo de empleado", value = data.tipoEmpleado, icon = AppIcons.category)
        CampoSolo(label = "Salario de referencia", value = formatearQ(data.salarioBase), icon = AppIcons.payments)
        CampoSolo(label = "Tipo de contrato", value = data.tipoContrato, icon = AppIcons.description)
        CampoSolo(label = "Fecha de ingreso", value = data.fechaIngreso, icon = AppIcons.calendarToday)
    }

    // ── Auditoría ────────────────────────────────────────────────
    if (listOf(
            data.creadoPor,
            data.fechaCreacion,
            data.actualizadoPor,
            data.fechaActualizacion
        ).any { it != null }
    ) {
        // Same rule as the personal data: the audit section appears only if some audit field is
        // present.
        SeccionCliente(
            icon = AppIcons.adminPanelSettings,
            titulo = "Auditoría",
            subtitulo = "Registro de creación y modificación"
        ) {
            if (data.creadoPor != null) CampoSolo(label = "Registrado por", value = data.creadoPor, icon = AppIcons.person)
            if (data.fechaCreacion != null) CampoSolo(label = "Fecha de registro", value = data.fechaCreacion, icon = AppIcons.calendarToday)
            if (data.actualizadoPor != null) CampoSolo(label = "Actualizado por", value = data.actualizadoPor, icon = AppIcons.person)
            if (data.fechaActualizacion != null) CampoSolo(
                label = "Última actualización",
                value = data.fechaActualizacion,
                icon = AppIcons.calendarToday
            )
        }
    }

    // ── Cambiar estado ───────────────────────────────────────────
    // Se muestra si el usuario tiene permiso de editar y el estado actual no es terminal.
    if (puedeEditar && !estado.esTerminal) {
        Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The icon has no content description because the "Cambiar estado" text beside it
                // already labels the block.
                AppIcon(AppIcons.swapHoriz, null, tint = cs.primary, modifier = Modifier.size(Dimens.iconSize))
                Column {
                    AppText(
                        "Cambiar estado",
                        style = AppTheme.typography.labelLarge,
                        fontWeight = FontWeight.SemiBold,
                        color = cs.onSurface
                    )
                    AppText(
                        "Transiciones disponibles según el estado actual",
                        style = AppTheme.typography.bodySmall,
                        color = cs.onSurfaceVariant
                    )
                }
            }
            // FlowRow wraps the buttons onto a new line when the width is too narrow to fit them
            // side by side.
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)
            ) {
                // Each button targets a state other than the current one, so onCambiarEstado never
                // receives the state the employee already has.
                if (estado != EstadoEmpleado.INACTIVO) {
                    FilledTonalButton(onClick = { onCambiarEstado(EstadoEmpleado.INACTIVO) }) {
                        AppText(
                            "Desactivar",
                        )
                    }
                }
                if (estado != EstadoEmpleado.ACTIVO) {
                    FilledTonalButton(onClick = { onCambiarEstado(EstadoEmpleado.ACTIVO) }) {
                        AppText(
                            "Activar",
                        )
                    }
                }
                // The termination option uses the destructive button style so it stands apart from
                // the reversible Activar/Desactivar actions.
                if (estado != EstadoEmpleado.TERMINADO) {
                    AppDestructiveButton("Dar de baja", onClick = { onCambiarEstado(EstadoEmpleado.TERMINADO) })
                }
            }
        }
    }
}
