/*
 * Builds the screen for one cash-register shift. It derives an active shift id from the apertura
 * and uses effects to drive the history view model's loading and live-event subscription. The body
 * switches between empty states and the four sections. The caller owns the selected section and
 * receives every change through onSeccion, including the jump to VENTA when history asks to edit a
 * sale. Key handling sits on the outer Column and reads the current section plus the detail state
 * collected from resumen and historial.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.caja_principal.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type

import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.NuevoPedidoContent
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.FacturacionViewModel
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago.PagoOrigen
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago.PagoViewModel
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.response.AperturaCajaResponse
import com.gartadex.TiendaAppSaaS.feature.avisos.ui.AvisosTablero
import com.gartadex.TiendaAppSaaS.feature.avisos.ui.AvisosViewModel
import com.gartadex.TiendaAppSaaS.ui.common.components.AppBreadcrumb
import com.gartadex.TiendaAppSaaS.ui.common.components.AppBreadcrumbEntry
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSegmentedTabs
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.EmptyStateView

/**
 * Pantalla unificada al hacer clic en una caja activa: cabecera propia con miga de pan y 4
 * secciones (Venta · Historial · Resumen · Notas). [seccion] queda elevado arriba
 * ([CajaPrincipalSeccion]).
 *
 * Atajos de teclado: **F5** refresca la sección activa (Historial, Resumen o Notas); **Esc**
 * cierra el detalle abierto en Resumen o Historial y, si no hay ninguno, vuelve a Mi caja.
 */
@Composable
fun CajaPrincipalScreen(
    apertura: AperturaCajaResponse?,
    facturacion: FacturacionViewModel,
    pago: PagoViewModel,
    historial: CajaHistorialViewModel,
    resumen: CajaResumenViewModel,
    avisos: AvisosViewModel,
    resumenDetalles: CajaResumenDetalles,
    esCajaDelDispositivo: Boolean,
    onVolver: () -> Unit,
    onReanudar: () -> Unit,
    reanudando: Boolean,
    seccion: CajaPrincipalSeccion,
    onSeccion: (CajaPrincipalSeccion) -> Unit,
    onCerrarCaja: () -> Unit,
    modifier: Modifier = Modifier
) {
    // These two states are collected so the key handler can tell whether a detail is open. Each
    // emission recomposes the screen, so the handler always reads current values.
    val historialUi by historial.uiState.collectAsState()
    val resumenUi by resumen.uiState.collectAsState()

    // Only an ABIERTA or PAUSADA shift yields an id. A null apertura or any other state gives
    // null, and that null is still passed to cargar. For example, an apertura in another state
    // with id 7 produces aperturaId null.
    val aperturaId = apertura?.takeIf { it.estadoApertura == "ABIERTA" || it.estadoApertura == "PAUSADA" }?.id
    // The load reruns whenever the id or the device flag changes. Compose cancels the previous
    // launch when either key changes.
    LaunchedEffect(aperturaId, esCajaDelDispositivo) { historial.cargar(aperturaId, esCajaDelDispositivo) }
    // Live updates are switched on while this screen is in composition and switched off in
    // onDispose. This also happens when a different historial instance replaces this one, so each
    // activarSse is paired with one desactivarSse.
    DisposableEffect(historial) {
        historial.activarSse()
        onDispose { historial.desactivarSse() }
    }
    // Collection lasts as long as the same historial is shown. For each uuid, recargarPedidos is
    // called before the section switches to VENTA.
    LaunchedEffect(historial) {
        historial.eventoEditarVenta.collect { uuid ->
            facturacion.recargarPedidos(uuid)
            onSeccion(CajaPrincipalSeccion.VENTA)
        }
    }

    val estado = apertura?.estadoApertura
    // Only ABIERTA shows the section tabs. PAUSADA, a null apertura or any other state hides them.
    val abierta = estado == "ABIERTA"
    // The name falls back to "Caja" when it is null, empty or only whitespace.
    val nombreCaja = apertura?.nombreCaja.orEmpty().ifBlank { "Caja" }

    Box(modifier = modifier.fillMaxSize()) {
        Column(
            modifier = Modifier.fillMaxSize().onKeyEvent { event ->
                if (event.type != KeyEventType.KeyDown) return@onKeyEvent false
                // Branches are tested in order, so Escape with an open detail closes it and never
                // reaches the last Escape branch that calls onVolver. Returning true consumes the
                // key. F5 in VENTA matches no branch and returns false, so the event is not
                // consumed.
                when {
                    event.key == Key.F5 && seccion == CajaPrincipalSeccion.HISTORIAL -> { historial.refrescarNube(); true }
                    event.key == Key.F5 && seccion == CajaPrincipalSeccion.RESUMEN -> { resumen.refresh(); true }
                    event.key == Key.F5 && seccion == CajaPrincipalSeccion.NOTAS -> { avisos.refrescar(); true }
                    event.key == Key.Escape && seccion == CajaPrincipalSeccion.RESUMEN && resumenUi.detalle != null ->
                        { resumen.cerrarDetalle(); true }
                    event.key == Key.Escape && seccion == CajaPrincipalSeccion.HISTORIAL && historialUi.ventaSeleccionada != null ->
                        { historial.cerrarDetalle(); true }
                    event.key == Key.Escape -> { onVolver(); true }
                    else -> false
                }
            }
        ) {
            // The header row holds the breadcrumb, the tabs when the shift is open, and a weighted
            // spacer.
            Row(
                modifier = Modifier.fillMaxWidth().padding(start = Dimens.spaceExtraLarge, top = Dimens.spaceLarge, end = Dimens.spaceExtraLarge),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge)
            ) {
                // The first crumb calls the same onVolver as Escape. The second crumb only shows
                // the shift's name.
                AppBreadcrumb(
                    entries = listOf(
                        AppBreadcrumbEntry(label = "Mi caja", onClick = onVolver),
                        AppBreadcrumbEntry(label = nombreCaja)
                    )
                )
                if (abierta) {
                    AppSegmentedTabs(
                        options = CajaPrincipalSeccion.entries,
                        selected = seccion,
                        label = { it.label },
                        onSelected = onSeccion,
                        icono = { it.icono }
                    )
                }
                // The spacer takes the remaining width, so the breadcrumb and tabs stay packed to
                // the left.
                Spacer(Modifier.weight(1f))
            }

            // The body takes all vertical space left below the header.
            Box(modifier = Modifier.weight(1f).fillMaxWidth()) {
                when {
                    // The null check comes first, so every later branch can use apertura as
                    // non-null.
                    apertura == null -> EmptyStateView(
                        icon = AppIcons.pauseCircle,
                        title = "Sin turno activo",
                        description = "No hay ningún turno abierto en esta caja.",
                        modifier = Modifier.fillMaxSize()
                    )
                    // While reanudando is true, null is passed instead of onReanudar.
                    estado == "PAUSADA" -> EmptyStateView(
                        icon = AppIcons.pauseCircle,
                        title = "Turno pausado",
                        description = "Este turno está en pausa. Reanuda para continuar vendiendo.",
                        primaryButtonText = "Reanudar turno",
                        onPrimaryClick = onReanudar.takeIf { !reanudando },
                        modifier = Modifier.fillMaxSize()
                    )
                    else -> when (seccion) {
                        // This branch is reached by ABIERTA and by any non-null state other than
                        // PAUSADA. In the latter case the sections still render, although the tabs
                        // are hidden. Smart casting lets apertura.id be read directly.
                        CajaPrincipalSeccion.VENTA -> Box(
                            modifier = Modifier.fillMaxSize().padding(horizontal = Dimens.spaceExtraLarge, vertical = Dimens.spaceLarge)
                        ) {
                            // The payment origin carries this shift's id.
                            NuevoPedidoContent(facturacion, pago, PagoOrigen.DesdeCaja(apertura.id), modifier = Modifier.fillMaxSize())
                        }
                        CajaPrincipalSeccion.HISTORIAL -> CajaHistorialSection(historial)
                        // onVerSinSubir switches to HISTORIAL through the caller's onSeccion.
                        CajaPrincipalSeccion.RESUMEN -> CajaResumenSection(
                            viewModel = resumen,
                            apertura = apertura,
                            detalles = resumenDetalles,
                            onVerSinSubir = { onSeccion(CajaPrincipalSeccion.HISTORIAL) },
                            onCerrarCaja = onCerrarCaja
                        )
                        // Notes render without padding, unlike the VENTA section.
                        CajaPrincipalSeccion.NOTAS -> AvisosTablero(viewModel = avisos, modifier = Modifier.fillMaxSize())
                    }
                }
            }
        }
    }
}
