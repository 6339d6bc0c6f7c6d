package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pedidos

import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type

import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.EstadoVenta
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.TipoVenta
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.VentaDetalleEvento
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.VentaDetalleViewModel
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.VentaDetallePanel
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSegmentedTabs
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.dialogs.DialogResponseBackend
import com.gartadex.TiendaAppSaaS.ui.common.components.dialogs.DialogResponseBackendState

/**
 * Pedidos screen. It composes the micro-tabs `Seguimiento` (delivery tracking
 * + the embedded sale-detail panel) and `Locales` (local sales list); only the
 * selected section is composed. The header holds only Back + the sub-nav.
 */
@Composable
fun PedidosScreen(
    tracking: TrackingViewModel,
    locales: VentasLocalesViewModel,
    detalle: VentaDetalleViewModel,
    onVolver: () -> Unit,
    onEditarVenta: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    val trackingState by tracking.uiState.collectAsState()
    val localesState by locales.uiState.collectAsState()

    // This is plain remember, not saveable, so each new composition starts on Seguimiento.
    var sub by remember { mutableStateOf(PedidosSub.SEGUIMIENTO) }
    val foco = remember { FocusRequester() }

    // Whether a sale detail is currently open.
    val abierta = trackingState.ventaAbiertaId != null
    // Both view models must be closed together, or the open id and the detail panel drift apart.
    // The lambda is keyed on both so it never holds a stale instance.
    val cerrarVenta = remember(tracking, detalle) {
        { tracking.cerrarVenta(); detalle.cerrar() }
    }

    LaunchedEffect(tracking) {
        // On entry: start clean (no detail panel) and reload the ledger.
        detalle.cerrar()
        tracking.entrar()
    }
    // The column must hold focus for onPreviewKeyEvent to see F5 and Escape. A failed focus
    // request is swallowed instead of thrown.
    LaunchedEffect(Unit) { runCatching { foco.requestFocus() } }
    // Closing on dispose and again on entry means the detail never carries over between visits.
    DisposableEffect(detalle) { onDispose { detalle.cerrar() } }
    // Forwards each edit request of the local sales to the caller.
    LaunchedEffect(locales) { locales.eventoEditarVenta.collect { onEditarVenta(it) } }
    // A discarded sale closes the detail; every detail event refetches the ledger.
    LaunchedEffect(tracking, detalle) {
        detalle.evento.collect {
            // A discarded sale is closed before the refresh below, so the refetched ledger is not
            // shown with a dead sale still open.
            if (it == VentaDetalleEvento.Descartada) cerrarVenta()
            // This runs for every detail event, Descartada included.
            tracking.refresh()
        }
    }

    // Handlers are remembered so they stay stable across recompositions.
    val acciones = remember(tracking, detalle) {
        // Keyed like cerrarVenta, so the handlers are rebuilt only when a view model instance
        // changes.
        TrackingAcciones(
            onRefresh = tracking::refresh,
            onFecha = tracking::setFecha,
            onSoloMiUsuario = tracking::setSoloMiUsuario,
            onEstado = tracking::setEstadoFiltro,
            onPagina = tracking::cargarPagina,
            onAbrir = { item ->
                tracking.abrirVenta(item.id)
                // A confirmed, non-direct sale opens its seguimiento right away.
                detalle.abrir(item.id)
                if (TipoVenta.from(item.tipoVenta) != TipoVenta.DIRECTA &&
                    EstadoVenta.from(item.estadoVenta) == EstadoVenta.CONFIRMADA
                ) detalle.abrirSeguimiento()
            },
            onAvanzar = tracking::avanzarEstado,
        )
    }

    Column(
        modifier = modifier
            .fillMaxSize()
            .onPreviewKeyEvent { e ->
                if (e.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                // Returning true consumes the key. False lets it reach the focused child, so F5 on
                // Locales is not handled here.
                when {
                    // F5 refreshes the ledger (tracking section).
                    e.key == Key.F5 && sub == PedidosSub.SEGUIMIENTO -> {
                        tracking.refresh(); true
                    }
                    // Escape: step back within / close the open detail first,
                    // else leave the screen.
                    e.key == Key.Escape -> {
                        // Escape only closes a sale on the Seguimiento tab. On Locales it leaves
                        // the screen even if a sale is still open in the tracking state.
                        if (sub == PedidosSub.SEGUIMIENTO && abierta) {
                            // atras() returning false means the detail has no inner step to go
                            // back from, so the whole sale is closed instead.
                            if (!detalle.atras()) cerrarVenta()
                        } else onVolver()
                        true
                    }

                    else -> false
                }
            }
            .focusRequester(foco)
            .focusable(),
        verticalArrangement = Arrangement.spacedBy(Dimens.SpaceMedium),
    ) {
        // Header: back + the micro-tab sub-nav (Locales shows its count).
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceLarge),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            AppTextButton(onClick = onVolver) { Text("‹ Volver") }
            AppSegmentedTabs(
                options = PedidosSub.entries,
                selected = sub,
                onSelect = { sub = it },
                label = {
                    when (it) {
                        PedidosSub.SEGUIMIENTO -> "Seguimiento"
                        PedidosSub.LOCALES -> {
                            val n = localesState.ventas.size
                            // The count only appears when there is at least one local sale.
                            if (n > 0) "Locales ($n)" else "Locales"
                        }
                    }
                },
            )
        }

        // Only the selected section is composed.
        Box(modifier = Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.TopStart) {
            when (sub) {
                // Switching tabs disposes the other section's UI. The open sale stays in the view
                // models.
                PedidosSub.SEGUIMIENTO -> TrackingContent(
                    state = trackingState,
                    acciones = acciones,
                    detalle = { mod ->
                        VentaDetallePanel(
                            vm = detalle,
                            cerrarVenta,
                            modifier = mod,
                        )
                    },
                )

                PedidosSub.LOCALES -> VentasLocalesSection(
                    viewModel = locales,
                )
            }
        }
    }

    // Backend response / confirm dialog of the tracking view model.
    DialogResponseBackend(
        dialogState = tracking.dialogState,
        onDismiss = tracking::cerrarDialogo,
    )
}
