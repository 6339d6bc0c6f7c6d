package com.gartadex.TiendaAppSaaS.feature.transferencia.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.FilledIconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButtonDefaults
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
import com.gartadex.TiendaAppSaaS.ui.common.components.AppLinearProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppToolbarButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorSeccionView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.ShimmerBlock

@Composable
fun TransferenciaDetalleContent(
    state: TransferenciasUiState,
    callbacks: TransferenciaDetalleCallbacks,
    puedeTransferir: Boolean,
    modifier: Modifier = Modifier,
) {
    val cs = AppTheme.colorScheme
    // The loaded detail only counts while it belongs to the current selection.
    val d = state.detalle?.takeIf { it.id == state.selectedId }

    Column(modifier) {
        Row(
            Modifier.fillMaxWidth()
                .padding(
                    start = Dimens.spaceExtraLarge,
                    top = Dimens.spaceLarge,
                    end = Dimens.spaceMedium,
                    bottom = Dimens.spaceLarge,
                ),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
        ) {
            // The title takes all remaining width, so the buttons stay pushed to the end of the
            // row.
            Box(Modifier.weight(1f)) {
                if (d != null) {
                    Encabezado(d)
                } else {
                    AppText(
                        "Detalle de la transferencia",
                        style = AppTheme.typography.titleLarge,
                        fontWeight = FontWeight.Bold,
                        color = cs.onSurface,
                    )
                }
            }
            // Reloading is blocked while a detail load is already running.
            AppToolbarButton(
                onClick = callbacks.onRecargar,
                tooltip = "Recargar",
                icon = AppIcons.refresh,
                enabled = !state.isDetalleLoading,
            )
            val opciones = run {
                // There are no menu options when there is no detail, the user cannot transfer, or
                // the transfer is not active. The empty list hides the menu button entirely.
                if (d == null || !puedeTransferir || !esTransferenciaActiva(d.estado)) emptyList()
                else listOf(
                    AppMenuOption(label = "Editar datos", icon = AppIcons.edit, onClick = callbacks.onEditar),
                    AppMenuOption(label = "Anular", icon = AppIcons.block, onClick = callbacks.onAnular),
                )
            }
            if (opciones.isNotEmpty()) {
                Box {
                    // The open flag lives inside this Box. It is dropped whenever the menu button
                    // leaves composition, so the menu starts closed when it comes back.
                    var abierto by remember { mutableStateOf(false) }
                    AppTooltip(tooltip = "Más opciones") {
                        FilledIconButton(
                            onClick = { abierto = true },
                            colors = IconButtonDefaults.filledIconButtonColors(
                                containerColor = cs.surfaceVariant,
                                contentColor = cs.onSurfaceVariant,
                            ),
                        ) {
                            Icon(
                                AppIcons.moreVert,
                                contentDescription = null,
                                tint =  cs.onSurfaceVariant,
                              )
                        }
                    }
                    AppDropdownMenu(abierto, { abierto = false }, opciones)
                }
            }
            AppTooltip("Cerrar (Esc)") {
                FilledIconButton(
                    onClick = callbacks.onCerrar,
                    colors = IconButtonDefaults.filledIconButtonColors(
                        containerColor = cs.surfaceVariant,
                        contentColor = cs.onSurfaceVariant,
                    ),
                ) {
                    Icon(
                        AppIcons.close,
                        contentDescription = null,
                        tint =  cs.onSurfaceVariant,
                      )
                }
            }
        }
        // The progress bar shows only while a displayed detail is refreshing. With no detail, the
        // shimmer placeholders show loading instead.
        if (d != null && state.isDetalleLoading) {
            AppLinearProgressIndicator(Modifier.fillMaxWidth())
        }

        // With no matching detail, an error takes the whole panel. Once a detail is shown, a later
        // error appears inline above it instead, so the old data stays visible.
        if (d == null && state.detalleError != null) {
            ErrorStateView(
                message = state.detalleError,
                onRetry = callbacks.onRecargar,
                modifier = Modifier.fillMaxSize(),
            )
        } else if (d == null) {
            // No detail and no error means the first load is still running.
            Column(
                Modifier.fillMaxWidth().padding(horizontal = Dimens.spaceExtraLarge),
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
            ) {
                ShimmerBlock(160.dp)
                ShimmerBlock(110.dp)
                ShimmerBlock(110.dp)
            }
        } else {
            Column(
                Modifier.fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(start = Dimens.spaceExtraLarge, end = Dimens.spaceExtraLarge,
                        bottom = Dimens.spaceExtraLarge * 2),
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
            ) {
                // This error sits on top of a detail that is still shown. Its retry spinner
                // follows the same loading flag as the toolbar.
                val err = state.detalleError
                if (err != null) {
                    ErrorSeccionView(
                        message = err,
                        onRetry = callbacks.onRecargar,
                        loading = state.isDetalleLoading,
                    )
                }
                // The responsible person's name comes from the selected list item only when that
                // item is this same transfer. Otherwise it falls back to "#" plus the creator id,
                // e.g. "#42".
                val desde = state.itemSeleccionado
                    ?.takeIf { it.id == d.id }
                    ?.let { nombreResponsable(it) }
                    ?: "#${d.creadoPor}"
                FichaTransferencia(d, state.thumbs, desde)
            }
        }
   }

    // The dialogs are drawn outside the Column and depend only on state. They still appear while
    // the detail is loading or has failed.
    state.anular?.let {
        AnularTransferenciaDialog(it, callbacks.onMotivoAnulacion, callbacks.onConfirmarAnulacion, callbacks.onCerrarAnular)
    }
    state.editar?.let {
        EditarMetadatosDialog(it, callbacks.onUpdateEditar, callbacks.onConfirmarEditar, callbacks.onCerrarEditar)
    }
}
