/*
 * Renders the detail side panel for one selected employee. The panel has a toolbar with the
 * header, reload, an options menu and close, then shows one of three bodies: a full error view,
 * shimmer placeholders, or the scrollable record. EmpleadoDetalleContent reads EmpleadosUiState,
 * gates actions by PermisosEmpleados, and forwards every user action to EmpleadoDetalleCallbacks,
 * so no state is changed here. FichaEmpleado lays out the record sections and offers status
 * buttons that call onCambiarEstado, and CambioEstadoEmpleadoDialog appears whenever
 * state.cambioEstado is non-null. The private scope helpers build rows and buttons from the same
 * response type, and the previews run sample data through the panel and the dialog.
 */
package com.gartadex.TiendaAppSaaS.feature.empleados.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.ThemeMode
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.getSuccessGreen
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.cliente.ui.InfoFila
import com.gartadex.TiendaAppSaaS.feature.cliente.ui.SeccionCliente
import com.gartadex.TiendaAppSaaS.feature.empleados.data.remote.response.EmpleadoDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.empleados.model.EstadoEmpleado
import com.gartadex.TiendaAppSaaS.feature.empleados.model.TipoContrato
import com.gartadex.TiendaAppSaaS.feature.empleados.model.TipoEmpleado
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.fechaSoloDia
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.formatFechaLarga
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDestructiveButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDropdownMenu
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppLinearProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMenuOption
import com.gartadex.TiendaAppSaaS.ui.common.components.AppOutlinedButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppToolbarButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorSeccionView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.ShimmerBlock

/**
 * Chooses among three bodies from two inputs: whether a detail matching the selection exists, and
 * whether errorDetalle is set. A missing detail with an error gives a full-screen error with
 * retry. A missing detail alone gives shimmer. A present detail always shows the record, and any
 * error is demoted to an inline banner above it.
 */
@Composable
fun EmpleadoDetalleContent(state: EmpleadosUiState, callbacks: EmpleadoDetalleCallbacks, permisos: PermisosEmpleados, modifier: Modifier = Modifier) {
    val cs = AppTheme.colorScheme

    // A detail whose id differs from selectedId is treated as absent, so the old record is never
    // shown under a new selection. For example, selectedId 5 with a cached detail for id 1 renders
    // the shimmer until the detail for id 5 arrives.
    val detalle = state.detalle?.takeIf { it.id == state.selectedId }

    Column(modifier = modifier) {
        // Barra: título/acciones a la izquierda, cerrar a la derecha.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = Dimens.spaceExtraLarge,
                    top = Dimens.spaceLarge,
                    end = Dimens.spaceMedium,
                    bottom = Dimens.spaceLarge,
                ),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
        ) {
            // Weight 1 lets the header take all the remaining width, which pushes the reload,
            // options and close buttons to the right edge.
            Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                if (detalle != null) {
                    Encabezado(detalle)
                } else {
                    AppText("Detalle del empleado", style = AppTheme.typography.titleLarge, fontWeight = FontWeight.Bold, color = cs.onSurface)
                }
            }

            // Disabled while isDetalleLoading is true, so this button cannot start another reload
            // until the current one finishes.
            AppToolbarButton(
                icon = AppIcons.refresh,
                description = "Recargar",
                onClick = callbacks.onRecargar,
                enabled = !state.isDetalleLoading,
            )

            // Opciones secundarias: editar ficha y dar acceso al sistema, según los permisos;
            // "dar acceso" solo si el empleado aún no lo tiene.
            val opciones = if (detalle == null) emptyList() else buildList {
                // detalle is smart-cast to non-null here, and the lambdas capture it, so each menu
                // action targets the employee the list was built for.
                if (permisos.editar) add(AppMenuOption(label = "Editar", icon = AppIcons.edit, onClick = { callbacks.onEditar(detalle.id) }))
                if (permisos.darAcceso && !detalle.tieneAccesoSistema) add(AppMenuOption(label = "Dar acceso al sistema", icon = AppIcons.personAdd, onClick = { callbacks.onDarAcceso(detalle.id) }))
            }

            // With no permitted option, or no detail at all, the overflow button is not rendered,
            // so an empty menu is never shown.
            if (opciones.isNotEmpty()) {
                Box(contentAlignment = Alignment.TopStart) {
                    // The open flag lives only inside this branch. If the options list becomes
                    // empty, the Box leaves composition and the flag is dropped, so the menu
                    // starts closed the next time it appears.
                    var abierto by remember { mutableStateOf(false) }
                    AppTooltip(text = "Más opciones") {
                        IconButton(onClick = { abierto = true }) {
                            AppIcon(imageVector = AppIcons.moreVert, contentDescription = null, tint = cs.onSurfaceVariant)
                        }
                    }
                    // Dismissal resets the local flag to false; the menu is anchored in the same
                    // Box as its trigger button.
                    AppDropdownMenu(expanded = abierto, onDismiss = { abierto = false }, options = opciones)
                }
            }

            AppTooltip(text = "Cerrar (Esc)") {
                IconButton(onClick = { callbacks.onCerrar() }) {
                    AppIcon(imageVector = AppIcons.close, contentDescription = "Cerrar", tint = cs.onSurfaceVariant)
                }
            }
        }

        // The linear bar appears only for a reload over data that is already visible. The first
        // load is shown by the shimmer instead, so the two indicators never appear together.
        if (detalle != null && state.isDetalleLoading) AppLinearProgressIndicator(Modifier.fillMaxWidth())

        when {
            // The order of branches matters: the error check must come before the plain null
            // check, or a failed first load would show shimmer instead of the error view.
            detalle == null && state.errorDetalle != null -> ErrorStateView(
                description = state.errorDetalle,
                onRefresh = callbacks.onRecargar,
                modifier = Modifier.fillMaxSize(),
            )
            detalle == null -> Column(
                modifier = Modifier.fillMaxWidth().padding(horizontal = Dimens.spaceExtraLarge),
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
            ) {
                // isDetalleLoading is not checked here, so the shimmer covers any missing detail
                // without an error, whether a load is running or none has been requested yet.
                ShimmerBlock(height = 180.dp)
                ShimmerBlock(height = 240.dp)
                ShimmerBlock(height = 140.dp)
            }
            else -> Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(
                        start = Dimens.spaceExtraLarge,
                        end = Dimens.spaceExtraLarge,
                        bottom = Dimens.spaceExtraLarge * 2,
                    ),
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
            ) {
                // Banner de error cuando ya hay datos cargados.
                state.errorDetalle?.let {
                    // The banner sits above the loaded record, which stays visible, and it
                    // receives the loading flag together with the retry callback.
                    ErrorSeccionView(it, callbacks.onRecargar, state.isDetalleLoading)
                }
                // Only the edit permission reaches the record, where it gates the status-change
                // buttons; darAcceso is used only in the toolbar menu.
                FichaEmpleado(detalle, permisos.editar, callbacks.onCambiarEstado)
            }
        }
    }

    // Diálogo de cambio de estado.
    state.cambioEstado?.let {
        // Drawn outside the Column and independent of detalle, so the dialog shows whenever
        // cambioEstado is set, even while the panel shows shimmer or an error.
        CambioEstadoEmpleadoDialog(
            state = it,
            onMotivoChange = callbacks.onMotivo,
            onConfirmar = callbacks.onConfirmarEstado,
            onDismiss = callbacks.onCerrarEstado,
        )
    }
}

// Header section of the employee detail view: the avatar beside a column with the
// full name, the employee code and the status pill.
@Composable
private fun Encabezado(data: EmpleadoDetalleResponse) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
    ) {
        // credencialActiva is true only when the employee has system access and also an active
        // credential; if either flag is false, the avatar gets false.
        EmpleadoAvatar(
            nombres = data.nombres,
            apellidos = data.apellidos,
            credencialActiva = data.tieneAccesoSistema && data.tieneCredencialActiva,
            false,
            size = 56.dp,
        )
        Column(
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // Long names wrap to two lines and then end in an ellipsis, which keeps the header
            // height bounded beside the 56 dp avatar.
            AppText(
                text = data.nombreCompleto,
                style = AppTheme.typography.titleLarge,
                color = AppTheme.colorScheme.onSurface,
                fontWeight = FontWeight.Bold,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            AppText(
                text = data.codigoEmpleado,
                style = AppTheme.typography.bodySmall,
                color = AppTheme.colorScheme.onSurfaceVariant,
                maxLines = 1,
            )
            // The raw estado string goes to the pill without parsing, whereas FichaEmpleado
            // converts it with EstadoEmpleado.from.
            EmpleadoEstadoPill(estado = data.estado)
        }
    }
}

// --- Loaded detail ---

@Composable
private fun FichaEmpleado(
    data: EmpleadoDetalleResponse,
    puedeEditar: Boolean,
    onCambiarEstado: (EstadoEmpleado) -> Unit
) {
    // Lays out the record as cards. The personal and audit cards appear only when at least one of
    // their fields is non-null, the labour card always appears, and the status-change block comes
    // last. Type and contract codes become labels through TipoEmpleado.from and TipoContrato.from.
    // Audit timestamps go through formatFechaLarga, while birth and hire dates are shown as
    // received.
    val cs = AppTheme.colorScheme
    // The status string is parsed once here and reused for both the terminal check and the choice
    // of transition buttons.
    val estado = EstadoEmpleado.from(data.estado)

    // ── Datos personales (optional — key fields only) ────────────
    if (listOf(data.dpi, data.fechaNacimiento, data.telefono, data.email, data.direccion).any { it != null }) {
        SeccionCliente(
            icon = AppIcons.person,
            titulo = "Datos personales",
            subtitulo = "Identificación y datos de contacto"
        ) {
            // The DPI is rendered in a monospace font, unlike the other fields.
            if (data.dpi != null) {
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
        // These five rows are drawn unconditionally, whatever their values.
        CampoSolo(label = "Puesto", value = data.cargo, icon = AppIcons.badge)
        CampoSolo(label = "Tipo de empleado", value = TipoEmpleado.from(data.tipoEmpleado).label, icon = AppIcons.category)
        CampoSolo(label = "Departamento", value = data.departamento, icon = AppIcons.business)
        CampoSolo(label = "Tipo de contrato", value = TipoContrato.from(data.tipoContrato).label, icon = AppIcons.description)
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
        SeccionCliente(
            icon = AppIcons.adminPanelSettings,
            titulo = "Auditoría",
            subtitulo = "Registro de creación y modificación"
        ) {
            if (data.creadoPor != null) CampoSolo(label = "Registrado por", value = data.creadoPor, icon = AppIcons.person)
            // Only the two timestamps are reformatted; the creator and updater names are shown as
            // stored.
            if (data.fechaCreacion != null) CampoSolo(label = "Fecha de registro", value = formatFechaLarga(data.fechaCreacion), icon = AppIcons.calendarToday)
            if (data.actualizadoPor != null) CampoSolo(label = "Actualizado por", value = data.actualizadoPor, icon = AppIcons.person)
            if (data.fechaActualizacion != null) CampoSolo(
                label = "Última actualización",
                value = formatFechaLarga(data.fechaActualizacion),
                icon = AppIcons.calendarToday
            )
        }
    }

    // ── Cambiar estado ───────────────────────────────────────────
    // Se muestra si el usuario tiene permiso de editar y el estado actual no es terminal.
    if (puedeEditar && !estado.esTerminal) {
        // The whole block is skipped when the user cannot edit or the current state is terminal,
        // so no transition can be started from the record in those cases.
        Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                verticalAlignment = Alignment.CenterVertically
            ) {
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
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)
            ) {
                // Each of the three states gets a button except the current one, so exactly two
                // buttons appear. An ACTIVO employee sees Desactivar and Dar de baja, and a
                // SUSPENDIDO one sees Activar and Dar de baja. Desactivar sends SUSPENDIDO, not a
                // separate state.
                if (estado != EstadoEmpleado.SUSPENDIDO) {
                    FilledTonalButton(onClick = { onCambiarEstado(EstadoEmpleado.SUSPENDIDO) }) {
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
                if (estado != EstadoEmpleado.DADO_DE_BAJA) {
                    // Dar de baja uses the destructive style, and the dialog also marks this
                    // target as destructive.
                    AppDestructiveButton("Dar de baja", onClick = { onCambiarEstado(EstadoEmpleado.DADO_DE_BAJA) })
                }
            }
        }
    }
}

// Status-change dialog: the description, the optional reason field, the error text and the
// button row.
@Composable
internal fun CambioEstadoEmpleadoDialog(
    state: CambioEstadoDialogState,
    onMotivoChange: (String) -> Unit,
    onConfirmar: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Without a target there is nothing to confirm, so the dialog returns early and draws nothing.
    val target = state.target ?: return
    val colorScheme = MaterialTheme.colorScheme

    // While submitting, outside taps and back presses go to an empty lambda. Together with the
    // disabled buttons, this means the dialog cannot be closed or confirmed again until
    // isSubmitting clears.
    AppDialog(onDismissRequest = if (state.isSubmitting) { {} } else onDismiss) {
        Column(
            modifier = Modifier.padding(Dimens.dialogContentPadding),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
        ) {
            AppText(
                text = "Cambiar estado a: ${target.label}",
                style = AppTheme.typography.titleLarge,
                color = colorScheme.onSurface,
            )

            // The when has no else branch, so adding a value to EstadoEmpleado stops compilation
            // here until that value gets a description.
            val descripcion = when (target) {
                EstadoEmpleado.ACTIVO -> "El empleado volverá a estar activo en el sistema."
                EstadoEmpleado.SUSPENDIDO -> "El empleado será suspendido temporalmente."
                EstadoEmpleado.DADO_DE_BAJA -> "Esta acción es permanente. El empleado no podrá ser reactivado."
            }
            AppText(
                text = descripcion,
                style = AppTheme.typography.bodyMedium,
                color = colorScheme.onSurfaceVariant,
            )

            // The reason field appears only for targets with requiereMotivo set. Its error text
            // comes from motivoError in the state, since nothing here checks the text.
            if (target.requiereMotivo) {
                AppTextField(
                    value = state.motivo,
                    onValueChange = onMotivoChange,
                    label = "Motivo *",
                    placeholder = "Describe el motivo...",
                    error = state.motivoError,
                    enabled = !state.isSubmitting,
                    isError = state.motivoError != null,
                    minLines = 2,
                    maxLines = 4,
                    modifier = Modifier.fillMaxWidth(),
                )
            }

            // A general error, separate from the field-level motivoError, is shown above the
            // buttons.
            state.error?.let {
                AppText(text = it, style = AppTheme.typography.bodySmall, color = colorScheme.error)
            }

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium, Alignment.End),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Cancel calls onDismiss directly, the same callback the dismiss request uses when
                // no submit is in progress.
                AppTextButton(onClick = onDismiss, enabled = !state.isSubmitting) { AppText("Cancelar") }
                AppButton(
                    onClick = onConfirmar,
                    enabled = !state.isSubmitting,
                    isDestructive = target == EstadoEmpleado.DADO_DE_BAJA,
                ) {
                    if (state.isSubmitting) {
                        // The spinner color follows the button style, onError on the destructive
                        // Dar de baja button and onPrimary otherwise, so it contrasts with the
                        // filled background.
                        AppCircularProgressIndicator(
                            modifier = Modifier.size(18.dp),
                            strokeWidth = Dimens.progressStroke,
                            color = if (target == EstadoEmpleado.DADO_DE_BAJA)
                                colorScheme.onError else colorScheme.onPrimary,
                        )
                    } else {
                        AppText("Confirmar")
                    }
                }
            }
        }
    }
}

// ── Datos de ejemplo y Previews ───────────────────────────────────────────────

/** Empleado ficticio para las vistas previas. */
internal fun empleadoDetalleEjemplo(): EmpleadoDetalleResponse = EmpleadoDetalleResponse(
    id = 1,
    codigoEmpleado = "EMP-0001",
    usuarioId = 7,
    usuarioEmpresaId = 12,
    username = "aruiz",
    tieneAccesoSistema = true,
    tieneCredencialActiva = true,
    credencialEstado = "ACTIVA",
    nombres = "Ana Lucía",
    apellidos = "Ruiz Méndez",
    dpi = "1234567890101",
    fechaNacimiento = "1995-04-12",
    telefono = "5555-1234",
    email = "aruiz@tienda.example",
    direccion = "4a. calle 5-20, zona 1",
    cargo = "Cajera",
    departamento = "Ventas",
    tipoEmpleado = "FORMAL",
    tipoContrato = "COMPLETO",
    fechaIngreso = "2024-01-15",
    estado = "ACTIVO",
    creadoPor = "Jorge Ramírez",
    actualizadoPor = "Jorge Ramírez",
    fechaCreacion = "2024-01-15T09:30:00",
    fechaActualizacion = "2026-10-20T16:05:00",
)

/**
 * selectedId 1 matches the sample's id 1. Any other id would make the panel treat the detail as
 * stale and show only shimmer.
 */
@Preview(name = "Detalle de empleado", widthDp = 520, heightDp = 1000)
@Composable
private fun EmpleadoDetallePreview() {
    TiendaAppSaaSTheme {
        EmpleadoDetalleContent(EmpleadosUiState(selectedId = 1, detalle = empleadoDetalleEjemplo()), EmpleadoDetalleCallbacks(), PermisosEmpleados(true, true, true))
    }
}

/**
 * Shows the dark theme with a DADO_DE_BAJA record. FichaEmpleado parses that estado, and if it
 * counts as terminal, the status-change block is hidden.
 */
@Preview(name = "Empleado dado de baja", widthDp = 520, heightDp = 800)
@Composable
private fun EmpleadoBajaPreview() {
    TiendaAppSaaSTheme(mode = ThemeMode.DARK) {
        EmpleadoDetalleContent(
            state = EmpleadosUiState(selectedId = 1, detalle = empleadoDetalleEjemplo().copy(
                fechaBaja = "2026-01-31",
                estado = "DADO_DE_BAJA",
            )),
            callbacks = EmpleadoDetalleCallbacks(),
            permisos = PermisosEmpleados(true, true, true),
        )
    }
}

/**
 * Previews the dialog for a SUSPENDIDO target with a reason already filled in; the text field
 * shows only if that target requires a reason.
 */
@Preview(name = "Suspender empleado", widthDp = 560, heightDp = 400)
@Composable
private fun CambioEstadoPreview() {
    TiendaAppSaaSTheme {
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
    // Calls onCerrar directly, without the tooltip and Esc hint of the toolbar close button.
    AppIconButton(
        onClick = callbacks.onCerrar,
        iconContent = {
            AppIcon(icon = AppIcons.close, contentDescription = "Cerrar detalle", tint = cs.onSurfaceVariant)
        },
    )
}

/**
 * Only ever reports true; storing the open flag and closing the menu are left to the caller.
 */
@Composable
private fun moreOptionsButton(onAbiertoChange: (Boolean) -> Unit, cs: ColorScheme) {
    AppIconButton(
        onClick = { onAbiertoChange(true) },
        iconContent = {
            AppIcon(icon = AppIcons.moreVert, contentDescription = "Más opciones", tint = cs.onSurfaceVariant)
        },
    )
}

/* ─── Datos personales (condicionales — omitidos si null) ───────────────── */

@Composable
private fun ColumnScope.datosPersonales(data: EmpleadoDetalleResponse) {
    // Each row is emitted only for a non-null field, and the birth date is cut to a day-only form
    // with fechaSoloDia. The ColumnScope receiver means these rows are called inside a Column.
    data.dpi?.let { InfoFila(AppIcons.badge, "DPI / Cédula", it) }
    data.fechaNacimiento?.let { InfoFila(AppIcons.cake, "Fecha de nacimiento", fechaSoloDia(it)) }
    data.telefono?.let { InfoFila(AppIcons.phone, "Teléfono", it) }
    data.email?.let { InfoFila(AppIcons.email, "Correo electrónico", it) }
    data.direccion?.let { InfoFila(AppIcons.locationOn, "Dirección", it) }
}

/* ─── Datos laborales (condicionales internos) ──────────────────────────── */

@Composable
private fun ColumnScope.datosLaborales(data: EmpleadoDetalleResponse, cs: ColorScheme) {
    // Cargo and departamento are skipped when null. Type, contract, hire date and access are
    // always listed, while the username and credential rows appear only with system access.
    data.cargo?.let { InfoFila(AppIcons.work, "Cargo", it) }
    data.departamento?.let { InfoFila(AppIcons.business, "Departamento", it) }
    InfoFila(AppIcons.person, "Tipo de empleado", TipoEmpleado.from(data.tipoEmpleado).label)
    InfoFila(AppIcons.description, "Tipo de contrato", TipoContrato.from(data.tipoContrato).label)
    InfoFila(AppIcons.dateRange, "Fecha de ingreso", fechaSoloDia(data.fechaIngreso))
    InfoFila(AppIcons.manageAccounts, "Acceso al sistema", if (data.tieneAccesoSistema) "Sí" else "No")
    if (data.tieneAccesoSistema) {
        data.username?.let { InfoFila(AppIcons.accountCircle, "Usuario del sistema", it) }
        // Maps the credential status string to a label and a color. For example, "SUSPENDIDA"
        // gives the tertiary color, and both "REVOCADA" and "EXPIRADA" give the error color. Null
        // or any unlisted value falls through to "Sin credencial activa" with a null color passed
        // to InfoFila.
        val (credEstado, credColor) = when (data.credencialEstado) {
            "ACTIVA" -> "Credencial activa" to getSuccessGreen(cs)
            "SUSPENDIDA" -> "Credencial suspendida" to cs.tertiary
            "REVOCADA" -> "Credencial revocada" to cs.error
            "EXPIRADA" -> "Credencial expirada" to cs.error
            else -> "Sin credencial activa" to null
        }
        InfoFila(AppIcons.key, "Credencial", credEstado, credColor)
    }
    // A discharge date, when present, is shown day-only and highlighted in the error color.
    data.fechaBaja?.let { InfoFila(AppIcons.eventBusy, "Fecha de baja", fechaSoloDia(it), cs.error) }
}

/* ─── Datos de auditoría ────────────────────────────────────────────────── */

@Composable
private fun ColumnScope.datosAuditoria(data: EmpleadoDetalleResponse) {
    // Timestamps use the long format here, unlike the day-only format used for the personal and
    // labour dates.
    data.creadoPor?.let { InfoFila(AppIcons.personAdd, "Creado por", it) }
    data.fechaCreacion?.let { InfoFila(AppIcons.calendarToday, "Fecha de creación", formatFechaLarga(it)) }
    data.actualizadoPor?.let { InfoFila(AppIcons.manageAccounts, "Actualizado por", it) }
    data.fechaActualizacion?.let { InfoFila(AppIcons.update, "Última actualización", formatFechaLarga(it)) }
}

/* ─── Botón de cambio de estado ─────────────────────────────────────────── */

@Composable
private fun RowScope.estadoButtonContent(target: EstadoEmpleado) {
    // Picks an icon for each target state. The when is exhaustive, so a new state needs its own
    // icon here. The RowScope receiver places the icon, a small spacer and the label side by side
    // inside a button.
    val icon = when (target) {
        EstadoEmpleado.ACTIVO -> AppIcons.checkCircle
        EstadoEmpleado.SUSPENDIDO -> AppIcons.pauseCircle
        EstadoEmpleado.DADO_DE_BAJA -> AppIcons.block
    }
    AppIcon(icon, null, Modifier.size(Dimens.smallIconSize))
    Spacer(Modifier.width(Dimens.spaceSmall))
    AppText(target.label)
}

/**
 * Builds one outlined button for each allowed transition from estado.transicionesValidas(),
 * whereas FichaEmpleado hard-codes its buttons.
 */
@Composable
private fun FlowRowScope.transicionesEstado(
    estado: EstadoEmpleado,
    onCambiarEstado: (EstadoEmpleado) -> Unit,
) {
    // remember is keyed on the callback and the target, which keeps each click lambda stable
    // across recompositions and rebuilds it only when either key changes.
    estado.transicionesValidas().forEach { target ->
        AppOutlinedButton(onClick = remember(onCambiarEstado, target) { { onCambiarEstado(target) } }) {
            estadoButtonContent(target)
        }
    }
}
