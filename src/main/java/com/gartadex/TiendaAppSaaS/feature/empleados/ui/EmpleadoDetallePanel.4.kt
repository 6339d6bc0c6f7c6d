package com.gartadex.TiendaAppSaaS.feature.empleados.ui

import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.ThemeMode
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.empleados.data.remote.response.EmpleadoDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.empleados.model.EstadoEmpleado
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton

// ── Cuadro de confirmación de cambio de estado ────────────────────────────────

@Composable
private fun CambioEstadoEmpleadoDialog(
    state: CambioEstadoDialogState,
    onMotivoChange: (String) -> Unit,
    onConfirmar: () -> Unit,
    onDismiss: () -> Unit,
) {
    // The scheme is read once here and handed to the content, which takes it as a parameter.
    val cs = AppTheme.colorScheme
    val target = state.target
    // While the change is being submitted the dialog cannot be dismissed.
    AppDialog(
        onDismiss = { if (!state.isSubmitting) onDismiss() },
        dismissOnClickOutside = !state.isSubmitting,
        dismissOnBackPress = !state.isSubmitting,
    ) {
        // The content gets the caller's onDismiss as is, so only dismissal from outside clicks,
        // back press and the dialog's own dismiss request is blocked by isSubmitting.
        CambioEstadoEmpleadoDialogContent(
            target = target,
            cs = cs,
            state = state,
            onMotivoChange = onMotivoChange,
            onDismiss = onDismiss,
            onConfirmar = onConfirmar,
        )
    }
}

// ── Datos de ejemplo y Previews ───────────────────────────────────────────────

/** Empleado ficticio para las vistas previas. */
internal fun empleadoDetalleEjemplo(): EmpleadoDetalleResponse = EmpleadoDetalleResponse(
    idUsuario = 1,
    codigoUsuario = "EMP-0001",
    idRol = 7,
    idSucursal = 12,
    username = "aruiz",
    passwordCambiado = true,
    requiereRegistroHoras = true,
    estadoUsuario = "ACTIVA",
    primerNombre = "Ana Lucía",
    primerApellido = "Ruiz Méndez",
    dpi = "1234567890101",
    fechaNacimiento = "1995-04-12",
    telefono = "5555-1234",
    correo = "aruiz@tienda.example",
    direccion = "4a. calle 5-20, zona 1",
    puesto = "Cajera",
    area = "Ventas",
    tipoContratacion = "FORMAL",
    estadoLaboral = "COMPLETO",
    fechaIngreso = "2024-01-15",
    estadoEmpleado = "ACTIVO",
    rolNombre = "Jorge Ramírez",
    sucursalNombre = "Jorge Ramírez",
    createdAt = "2024-01-15T09:30:00",
    updatedAt = "2026-10-20T16:05:00",
)

@Preview(name = "Detalle de empleado", widthDp = 520, heightDp = 1000)
@Composable
private fun EmpleadoDetallePreview() {
    TiendaAppSaaSTheme {
        // EmpleadoDetalleCallbacks() is built with no arguments, so the preview supplies no
        // handlers of its own.
        EmpleadoDetallePanel(empleado = empleadoDetalleEjemplo(), callbacks = EmpleadoDetalleCallbacks())
    }
}

/**
 * Only the status fields and fechaBaja are overridden; every other field keeps the sample value.
 */
@Preview(name = "Empleado dado de baja", widthDp = 520, heightDp = 800)
@Composable
private fun EmpleadoBajaPreview() {
    // Rendered in the dark theme so the detail panel's colours are checked in both modes.
    TiendaAppSaaSTheme(mode = ThemeMode.DARK) {
        EmpleadoDetallePanel(
            empleado = empleadoDetalleEjemplo().copy(
                estadoUsuario = "SUSPENDIDA",
                estadoLaboral = "ACTIVO",
                fechaBaja = "2026-01-31",
                estadoEmpleado = "DADO_DE_BAJA",
            ),
            callbacks = EmpleadoDetalleCallbacks(),
        )
    }
}

@Preview(name = "Suspender empleado", widthDp = 560, heightDp = 400)
@Composable
private fun CambioEstadoPreview() {
    TiendaAppSaaSTheme {
        // The dialog is shown directly with SUSPENDIDO as its target and a motivo already filled
        // in, so the preview has text in the reason field.
        CambioEstadoEmpleadoDialog(
            state = CambioEstadoDialogState(
                EstadoEmpleado.SUSPENDIDO,
                motivo = "No se presentó a laborar durante la semana.",
            ),
            onMotivoChange = {},
            onConfirmar = {},
            onDismiss = {},
        )
    }
}

// ── Piezas reutilizables ──────────────────────────────────────────────────────

@Composable
private fun closeButton(callbacks: EmpleadoDetalleCallbacks, cs: ColorScheme) {
    AppIconButton(
        onClick = callbacks.onCerrar,
        iconContent = {
            AppIcon(icon = AppIcons.close, contentDescription = "Cerrar detalle", tint = cs.onSurfaceVariant)
        },
    )
}

@Composable
private fun moreOptionsButton(onAbiertoChange: (Boolean) -> Unit, cs: ColorScheme) {
    // This button only ever requests true; closing the menu is left to whoever owns the open
    // state.
    AppIconButton(
        onClick = { onAbiertoChange(true) },
        iconContent = {
            AppIcon(icon = AppIcons.moreVert, contentDescription = "Más opciones", tint = cs.onSurfaceVariant)
        },
    )
}
