package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Refresh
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
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDropdownMenu
import com.gartadex.TiendaAppSaaS.ui.common.components.AppLinearProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorSeccionView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.ShimmerBlock

// Panel de detalle de un conteo: barra con acciones y opciones, estados del contenido
// (carga, error, shimmer) y los diálogos del panel.
@Composable
fun ConteoDetalleContent(
    state: ConteosUiState,
    callbacks: ConteoDetalleCallbacks,
    permisos: ConteoDetallePermisos,
    modifier: Modifier = Modifier,
) {
    val cs = AppTheme.colorScheme
    // A detail whose id no longer matches the selection is treated as absent, so after switching
    // conteos the panel shows shimmer or the error view instead of the previous conteo's data.
    val detalle = state.detalle?.takeIf { it.id == state.selectedId }
    val puedeVolver = state.puedeVolver

    Box(modifier = modifier) {
        Column(modifier = Modifier.fillMaxSize()) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(
                    start = if (puedeVolver) Dimens.SpaceMedium else Dimens.SpaceExtraLarge,
                    end = Dimens.SpaceMedium, top = Dimens.SpaceLarge, bottom = Dimens.SpaceLarge,
                ),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceSmall),
            ) {
                if (puedeVolver) {
                    AppTooltip(tooltip = "Volver (Esc)") {
                        AppIconButton(icon = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Volver a la lista",
                            onClick = callbacks.onVolver, contentColor = cs.onSurfaceVariant, iconSize = 20.dp, size = 36.dp)
                    }
                }
                // Taking the remaining width pushes the pill and action buttons to the end of the
                // row.
                Box(modifier = Modifier.weight(1f)) {
                    if (detalle != null) Encabezado(detalle)
                    else AppText("Detalle del conteo", style = AppTheme.typography.titleLarge,
                        color = cs.onSurface, fontWeight = FontWeight.Bold)
                }
                if (detalle != null) ConteoEstadoPill(estado = detalle.estado, grande = true)

                // Recargar va afuera; el resto de acciones va agrupado en un menú contextual.
                AppTooltip(tooltip = "Recargar") {
                    AppIconButton(
                        icon = Icons.Filled.Refresh,
                        contentDescription = "Recargar detalle del conteo",
                        onClick = callbacks.onRecargar,
                        contentColor = cs.onSurfaceVariant,
                        iconSize = 18.dp,
                        size = 36.dp,
                    )
                }
                // Options exist only once a detail is loaded. An empty list hides the "more
                // options" button entirely.
                val opciones = detalle?.opcionesDetalle(state, callbacks, permisos).orEmpty()
                if (opciones.isNotEmpty()) {
                    Box {
                        // This menu state lives inside the conditional block, so it is dropped
                        // when the options become empty and starts closed again when they return.
                        var menuAbierto by remember { mutableStateOf(false) }
                        AppTooltip(tooltip = "Más opciones") {
                            AppIconButton(
                                icon = Icons.Filled.MoreVert,
                                contentDescription = "Más opciones del conteo",
                                onClick = { menuAbierto = true },
                                contentColor = cs.onSurfaceVariant,
                                iconSize = 20.dp,
                                size = 36.dp,
                            )
                        }
                        AppDropdownMenu(
                            expanded = menuAbierto,
                            onDismissRequest = { menuAbierto = false },
                            options = opciones.map { op -> op.copy(onClick = { menuAbierto = false; op.onClick() }) },
                        )
                    }
                }

                // Botón Cerrar explícito solo cuando no hay "Volver".
                if (!puedeVolver) {
                    AppTooltip(tooltip = "Cerrar (Esc)") {
                        AppIconButton(icon = Icons.Default.Close, contentDescription = "Cerrar detalle del conteo",
                            onClick = callbacks.onCerrar, contentColor = cs.onSurfaceVariant, iconSize = 20.dp, size = 36.dp)
                    }
                }
            }

            // The progress bar appears only while an already visible detail reloads. A first load
            // with no detail shows the shimmer placeholders instead.
            if (detalle != null && state.isDetalleLoading) {
                AppLinearProgressIndicator(modifier = Modifier.fillMaxWidth())
            }

            when {
                // The full-panel error appears only when there is no detail to show. If a detail
                // is already loaded, the error is shown as a section inside the scroll (see
                // below), so the existing data stays visible.
                detalle == null && state.detalleError != null ->
                    ErrorStateView(message = state.detalleError, onRetry = callbacks.onRecargar, modifier = Modifier.weight(1f))
                detalle == null -> Column(
                    modifier = Modifier.weight(1f).fillMaxWidth().padding(horizontal = Dimens.SpaceExtraLarge),
                    verticalArrangement = Arrangement.spacedBy(Dimens.SpaceLarge), horizontalAlignment = Alignment.Start,
                ) { ShimmerBlock(height = 110.dp); ShimmerBlock(height = 110.dp); ShimmerBlock(height = 160.dp) }
                else -> {
                    // weight(1f) makes the scrollable body take the remaining height. This keeps
                    // PieDetalle, placed after it, fixed at the bottom.
                    Column(
                        modifier = Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(
                            start = Dimens.SpaceExtraLarge, end = Dimens.SpaceExtraLarge, bottom = Dimens.SpaceExtraLarge,
                        ),
                        verticalArrangement = Arrangement.spacedBy(Dimens.SpaceLarge), horizontalAlignment = Alignment.Start,
                    ) {
                        state.detalleError?.let {
                            ErrorSeccionView(message = it, onRetry = callbacks.onRecargar, isRetrying = state.isDetalleLoading)
                        }
                        FichaConteo(detalle, state, callbacks, permisos)
                    }
                    // Pie fijo afuera del scroll.
                    PieDetalle(detalle, state, callbacks, permisos)
                }
            }
        }
    }

    // Diálogos del panel.
    state.confirmar?.let { ConfirmarConteoDialog(it, callbacks.onConfirmarConteo, callbacks.onCerrarConfirmar) }
    if (state.siembra.mostrarConfirmar) {
        SembrarDialog(
            siembra = state.siembra,
            totalSembrar = detalle?.totalItems ?: 0,
            onConfirmar = callbacks.onConfirmarSiembra,
            onDismiss = callbacks.onCerrarSembrar,
        )
    }
    state.registro?.let { registro ->
        // En un conteo normal (no inicial/general) acota el registro a la bodega asignada.
        val bodegaAsignada = detalle
            ?.takeIf { it.tipo != "INICIAL" && it.conteoGeneral != true }
            ?.let { it.bodegaNombre ?: "la bodega principal" }
        // bodegaAsignada is null when there is no detail, for INICIAL conteos, and when
        // conteoGeneral is true. A null conteoGeneral counts as a normal conteo. A missing
        // bodegaNombre falls back to the principal-bodega text.
        ConteoRegistroDialog(
            state = registro,
            onCantidadChange = callbacks.onCantidadRegistro,
            onPresentacionChange = callbacks.onPresentacionRegistro,
            onReintentarPresentaciones = callbacks.onReintentarPresentaciones,
            onConfirmar = callbacks.onConfirmarRegistro,
            onDismiss = callbacks.onCerrarRegistro,
            bodegaAsignadaNombre = bodegaAsignada,
        )
    }
    // Confirmación de una acción individual sobre un item.
    state.confirmarItem?.let {
        ConfirmarAccionItemDialog(it, callbacks.onConfirmarAccionItem, callbacks.onCerrarAccionItem)
    }
    // Anulación de conteo con motivo.
    state.anular?.let {
        // Both flags are false when no detail is loaded.
        AnularConteoDialog(it,
            esConfirmadoAjusto = detalle?.estado == "CONFIRMADO",
            esInicial = detalle?.tipo == "INICIAL",
            onMotivoChange = callbacks.onMotivoAnulacion,
            onConfirmar = callbacks.onConfirmarAnulacion, onDismiss = callbacks.onCerrarAnular)
    }
}
