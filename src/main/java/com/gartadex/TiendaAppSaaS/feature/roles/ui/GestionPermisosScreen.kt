package com.gartadex.TiendaAppSaaS.feature.roles.ui

import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isCtrlPressed
import androidx.compose.ui.input.key.isMetaPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

@Composable
fun GestionPermisosContent(
    state: GestionPermisosUiState,
    callbacks: GestionPermisosCallbacks,
) {
    val cs = AppTheme.colorScheme
    val foco = remember { FocusRequester() }
    // requestFocus throws if the requester is not yet attached to a node; runCatching keeps that
    // from crashing the screen. Focus is needed so key events reach onPreviewKeyEvent.
    LaunchedEffect(Unit) { runCatching { foco.requestFocus() } }

    // focusRequester must come before focusable so the requester points at this focusable node.
    AppSurface(
        modifier =
            Modifier
                .fillMaxSize()
                .onPreviewKeyEvent { e ->
                    // Con el diálogo de descarte abierto no se procesan atajos.
                    if (e.type != KeyEventType.KeyDown || state.confirmarDescarte) {
                        // Only KeyDown is handled so each press fires once, not again on KeyUp;
                        // false lets the event continue to the dialog.
                        false
                    } else {
                        when {
                            e.key == Key.Escape -> {
                                callbacks.onSalir()
                                // Returning true consumes the event so no other handler reacts to
                                // it as well.
                                true
                            }
                            // CTRL/CMD+S guarda.
                            e.key == Key.S && (e.isCtrlPressed || e.isMetaPressed) -> {
                                callbacks.onGuardar()
                                true
                            }
                            else -> false
                        }
                    }
                }
                .focusRequester(foco)
                .focusable(),
        color = cs.background,
    ) { GestionPermisosContentLambda3(state, callbacks, cs) }

    if (state.confirmarDescarte) {
        DescartarCambiosDialog(onDescartar = callbacks.onConfirmarDescarte, onDismiss = callbacks.onCancelarDescarte)
    }
}

/** Sección de roles asignados: selección de roles, aviso de ADMIN, error y resumen de permisos base. */
@Composable
private fun SeccionRoles(
    state: GestionPermisosUiState,
    onToggleRol: (Long) -> Unit,
) {
    val cs = AppTheme.colorScheme
    Encabezado(AppIcons.ManageAccounts, "Roles asignados", "Toca para agregar o quitar. ADMIN no puede asignarse.")
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
    ) { SeccionRolesLambda0(state, onToggleRol, this) }
    if (state.esAdmin) {
        AppText(
            "Este usuario tiene el rol ADMIN: acceso total al sistema. El rol se asigna " +
                "automáticamente y no se modifica desde aquí.",
            style = AppTheme.typography.bodySmall,
            color = cs.onSurfaceVariant,
        )
    }
    state.rolesError?.let {
        AppText(it, style = AppTheme.typography.bodySmall, color = cs.error)
    }

    // && binds tighter than ||, so the summary is skipped when no role is selected on a non-admin
    // user, or when permisosBase is empty; an admin with no selected roles still sees it if
    // permisosBase has entries.
    if (state.rolesSeleccionados.isEmpty() && !state.esAdmin || state.permisosBase.isEmpty()) return
    ResumenPermisosBase(state)
}
