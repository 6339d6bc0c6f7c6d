package com.gartadex.TiendaAppSaaS.feature.empleados.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMenuOption
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDropdownMenu
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppLinearProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppToolbarButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorSeccionView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.ShimmerBlock

@Composable
fun EmpleadoDetalleContent(state: EmpleadosUiState, callbacks: EmpleadoDetalleCallbacks, permisos: PermisosEmpleados, modifier: Modifier = Modifier) {
    val cs = AppTheme.colorScheme

    // A detail whose id differs from selectedId is treated as absent, so after a selection change
    // the previous employee's data is never shown; the shimmer or the error appears until the
    // matching detail arrives.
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
            Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                if (detalle != null) {
                    Encabezado(detalle)
                } else {
                    AppText("Detalle del empleado", style = AppTheme.typography.titleLarge, fontWeight = FontWeight.Bold, color = cs.onSurface)
                }
            }

            // Disabled while the detail is loading, so a reload cannot be requested twice at once.
            AppToolbarButton(
                icon = AppIcons.refresh,
                contentDescription = "Recargar",
                onClick = callbacks.onRecargar,
                enabled = !state.isDetalleLoading,
            )

            // Opciones secundarias: editar ficha y dar acceso al sistema, según los permisos;
            // "dar acceso" solo si el empleado aún no lo tiene.
            val opciones = if (detalle == null) emptyList() else buildList {
                if (permisos.editar) add(AppMenuOption(text = "Editar", icon = AppIcons.edit, onClick = { callbacks.onEditar(detalle.id) }))
                if (permisos.darAcceso && !detalle.tieneAccesoSistema) add(AppMenuOption(text = "Dar acceso al sistema", icon = AppIcons.personAdd, onClick = { callbacks.onDarAcceso(detalle.id) }))
            }

            // With no detail, or with no edit or grant-access permission, the overflow button is
            // hidden.
            if (opciones.isNotEmpty()) {
                Box(contentAlignment = Alignment.TopStart) {
                    // This state lives inside the conditional block, so it is discarded whenever
                    // the options become empty. When the button returns, the menu starts closed.
                    var abierto by remember { mutableStateOf(false) }
                    AppTooltip(text = "Más opciones") {
                        IconButton(onClick = { abierto = true }) {
                            AppIcon(imageVector = AppIcons.moreVert, contentDescription = null, tint = cs.onSurfaceVariant)
                        }
                    }
                    AppDropdownMenu(expanded = abierto, onDismiss = { abierto = false }, options = opciones)
                }
            }

            AppTooltip(text = "Cerrar (Esc)") {
                // Clears the selection and also closes the editor, so neither is left open for an
                // employee that is no longer selected.
                IconButton(onClick = { callbacks.onSelect(null); callbacks.onCerrarEditor() }) {
                    AppIcon(imageVector = AppIcons.close, contentDescription = "Cerrar", tint = cs.onSurfaceVariant)
                }
            }
        }

        // The progress bar shows only while reloading an employee that is already displayed. A
        // first load with no detail shows the shimmer placeholders instead.
        if (detalle != null && state.isDetalleLoading) AppLinearProgressIndicator(Modifier.fillMaxWidth())

        when {
            // An error replaces the whole body only when there is no matching detail. When data is
            // already loaded, the error shows as a banner above the existing record instead.
            detalle == null && state.detalleError != null -> ErrorStateView(
                message = state.detalleError,
                onRetry = callbacks.onRecargar,
                modifier = Modifier.fillMaxSize(),
            )
            // No detail and no error means the first load is still pending.
            detalle == null -> Column(
                modifier = Modifier.fillMaxWidth().padding(horizontal = Dimens.spaceExtraLarge),
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
            ) {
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
                state.detalleError?.let {
                    ErrorSeccionView(it, callbacks.onRecargar, state.isDetalleLoading)
                }
                FichaEmpleado(detalle, permisos.editar, callbacks.onCambiarEstado)
            }
        }
    }

    // Diálogo de cambio de estado.
    state.cambioEstado?.let {
        // Rendered outside the column, so the dialog shows whenever cambioEstado is set, whether
        // the body is loaded, loading or in error.
        CambioEstadoEmpleadoDialog(
            state = it,
            onMotivoChange = callbacks.onMotivo,
            onConfirmar = callbacks.onConfirmarEstado,
            onDismiss = callbacks.onCerrarEstado,
        )
    }
}
