package com.gartadex.TiendaAppSaaS.feature.combo.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.combo.data.remote.response.ComboDetalleResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDropdownMenu
import com.gartadex.TiendaAppSaaS.ui.common.components.AppLinearProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMenuOption
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppToolbarButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorSeccionView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.ShimmerBlock

// Card content of the combo detail panel: either the change history, or a header row
// with the combo name, code and toolbar actions followed by the loading, error or body states.
@Composable
private fun comboDetalleCardContent(
    state: CombosUiState,
    combo: ComboDetalleResponse?,
    callbacks: ComboDetalleCallbacks,
    permisos: PermisosCombo,
    cs: ColorScheme,
): Unit {
    // History mode replaces the whole card; the name falls back to an empty string while the combo
    // is null.
    if (state.panelMode == ComboPanelMode.HISTORIAL) {
        HistorialCombo(
            state,
            combo?.nombre.orEmpty(),
            callbacks,
        )
    } else {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = Dimens.spaceExtraLarge,
                    top = Dimens.spaceLarge,
                    end = Dimens.spaceMedium,
                    bottom = Dimens.spaceMedium,
                ),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(
                modifier = Modifier.Companion.weight(1f),
            ) {
                AppText(
                    text = combo?.nombre ?: "Combo",
                    style = AppTheme.typography.titleLarge,
                    color = cs.onSurface,
                    fontWeight = FontWeight.Companion.Bold,
                    maxLines = 1,
                    overflow = TextOverflow.Companion.Ellipsis,
                )
                if (combo != null) {
                    AppText(
                        text = "Cód. " + combo.codigoInterno,
                        style = AppTheme.typography.bodySmall,
                        color = cs.onSurfaceVariant,
                        maxLines = 1,
                    )
                }
            }
            // History needs a loaded combo as well as the historial permission.
            if (combo != null && permisos.historial) {
                AppTooltip(tooltip = "Historial de cambios") {
                    comboDetalleHistorialTooltip(callbacks = callbacks, cs = cs)
                }
            }
            // Disabled while a detail load is running.
            AppToolbarButton(
                onClick = callbacks.onRecargar,
                icon = AppIcons.refresh,
                contentDescription = "Recargar",
                enabled = !state.isDetalleLoading,
            )
            // Without a loaded combo there is nothing to act on, so the list stays empty and the
            // actions button at the emptiness check is not drawn.
            val opciones = if (combo == null) {
                emptyList()
            } else {
                buildList {
                    if (permisos.editar) {
                        add(
                            AppMenuOption(
                                label = "Editar",
                                onClick = callbacks.onEditar,
                                icon = AppIcons.edit,
                            ),
                        )
                    }
                    if (combo.estado && permisos.eliminar) {
                        // Remembered per callbacks instance, so recomposition reuses the same
                        // onClick until a new callbacks object arrives.
                        val onBaja = remember(callbacks) {
                            { callbacks.onCambioEstado(CambioEstadoCombo.BAJA) }
                        }
                        add(
                            AppMenuOption(
                                label = "Dar de baja",
                                onClick = onBaja,
                                icon = AppIcons.block,
                            ),
                        )
                    }
                    // Reactivating is gated by the editar permission, not eliminar.
                    if (!combo.estado && permisos.editar) {
                        // Same reasoning as the baja action: one lambda per callbacks instance.
                        // Since combo.estado is either true or false, at most one of baja or
                        // reactivar is offered.
                        val onReactivar = remember(callbacks) {
                            { callbacks.onCambioEstado(CambioEstadoCombo.REACTIVAR) }
                        }
                        add(
                            AppMenuOption(
                                label = "Reactivar",
                                onClick = onReactivar,
                                icon = AppIcons.restore,
                            ),
                        )
                    }
                }
            }
            // The open flag lives inside this Box, so it is dropped and starts closed again
            // whenever the options become empty and the Box leaves composition.
            if (opciones.isNotEmpty()) {
                Box(contentAlignment = Alignment.Companion.TopStart) {
                    val abiertoState = remember { mutableStateOf(false) }
                    AppTooltip(tooltip = "Acciones") {
                        comboDetalleAccionesTooltip(abiertoState = abiertoState, cs = cs)
                    }
                    val abierto = abiertoState.value
                    // Remembered once because abiertoState is the same object for the life of this
                    // Box.
                    val onDismissMenu = remember {
                        { abiertoState.value = false }
                    }
                    AppDropdownMenu(
                        expanded = abierto,
                        onDismissRequest = onDismissMenu,
                        options = opciones,
                    )
                }
            }
            AppTooltip(tooltip = "Cerrar (Esc)") {
                comboDetalleCerrarTooltip(callbacks = callbacks, cs = cs)
            }
        }
        // The bar appears only for reloads over data already shown; the first load uses the
        // shimmer placeholders instead.
        if (combo != null && state.isDetalleLoading) {
            AppLinearProgressIndicator(modifier = Modifier.Companion.fillMaxWidth())
        }
        // The full-panel error replaces everything only when there is no combo to show. Once a
        // combo is loaded, a failed reload appears as the section error below and the existing
        // data stays visible.
        if (combo == null && state.detalleError != null) {
            ErrorStateView(
                modifier = Modifier.Companion.fillMaxSize(),
                message = state.detalleError,
                onRetry = callbacks.onRecargar,
            )
        } else {
            // No combo and no error means the first load is still pending, so placeholders stand
            // in for the body.
            if (combo == null) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = Dimens.spaceExtraLarge),
                    verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
                ) {
                    ShimmerBlock(200.dp)
                    ShimmerBlock(120.dp)
                    ShimmerBlock(160.dp)
                }
            } else {
                Column(
                    modifier = Modifier.Companion.fillMaxSize(),
                ) {
                    Column(
                        modifier = Modifier
                            .padding(horizontal = Dimens.spaceExtraLarge)
                            .padding(bottom = Dimens.spaceLarge),
                        verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
                    ) {
                        val detalleError = state.detalleError
                        // Copied to a local so the smart cast to non-null works on a property
                        // read.
                        if (detalleError != null) {
                            ErrorSeccionView(
                                message = detalleError,
                                onRetry = callbacks.onRecargar,
                                isLoading = state.isDetalleLoading,
                            )
                        }
                        ComboImagen(combo = combo)
                    }
                    // Weight lets the body take the remaining height and scroll on its own, while
                    // the header row and image above stay fixed.
                    Column(
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxWidth()
                            .verticalScroll(rememberScrollState())
                            .padding(
                                start = Dimens.spaceExtraLarge,
                                end = Dimens.spaceExtraLarge,
                                bottom = Dimens.spaceExtraLarge * 2,
                            ),
                        verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
                    ) {
                        ComboDetalleBody(combo = combo, thumbs = state.thumbs)
                    }
                }
            }
        }
    }
}
