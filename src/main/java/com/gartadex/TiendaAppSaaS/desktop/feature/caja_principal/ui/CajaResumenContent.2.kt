package com.gartadex.TiendaAppSaaS.desktop.feature.caja_principal.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.outlined.CashRegister
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.feature.cotizacion.ui.CotizacionDetallePanel
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard

/** Acciones del submódulo Resumen (callbacks de UI). */
data class CajaResumenAcciones(
    val onAccion: (AccionCaja) -> Unit,
    val onCerrarCaja: () -> Unit,
    val onCerrarDetalle: () -> Unit,
    val onVerSinSubir: () -> Unit,
    val onAccionRegistrada: (AccionCaja) -> Unit,
    val onPedidoConfirmado: (CompraResponse) -> Unit,
    val onReintentarDetalleCotizacion: () -> Unit,
)

/** Secciones de detalle que se muestran en el panel derecho. */
data class CajaResumenDetalles(
    val consumoDisponible: Boolean,
    val accion: @Composable (
        accion: AccionCaja,
        cajaFisicaId: Long,
        aperturaId: Long,
        onCerrar: () -> Unit,
        onAccionRegistrada: () -> Unit,
        modifier: Modifier,
    ) -> Unit,
    val pedido: @Composable (
        pedidoId: Long,
        aperturaActivaId: Long?,
        avisoVentaProcesada: String?,
        onCerrar: () -> Unit,
        onPedidoConfirmado: (CompraResponse) -> Unit,
        modifier: Modifier,
    ) -> Unit,
    val gasto: @Composable (gastoId: Long, onCerrar: () -> Unit, modifier: Modifier) -> Unit,
    val compra: @Composable (compraId: Long, onCerrar: () -> Unit, modifier: Modifier) -> Unit,
    val cierre: @Composable (onCerrar: () -> Unit, modifier: Modifier) -> Unit,
)

/**
 * Submódulo Resumen de la pantalla principal de caja de escritorio.
 * Layout de 2 columnas: interacción a la izquierda y detalle a la derecha.
 */
@Composable
fun CajaResumenContent(
    state: CajaResumenUiState,
    acciones: CajaResumenAcciones,
    detalles: CajaResumenDetalles,
    modifier: Modifier = Modifier,
) {
    /**
     * The top summary row measures at `IntrinsicSize.Max`, so every card filling its height
     * matches the tallest card. Its weights give 1.5 to the balance, 1 to each KPI and 1.2 to the
     * close card.
     */
    Row(
        modifier = modifier
            .fillMaxSize()
            .padding(horizontal = Dimens.SpaceExtraLarge, vertical = Dimens.SpaceLarge),
        horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceLarge),
    ) {
        // ── LEFT: Interaction Column ──
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight(),
            verticalArrangement = Arrangement.spacedBy(Dimens.SpaceMedium),
        ) {
            // 1. Top Summary Row (Summary + KPIs + Close Cash)
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(IntrinsicSize.Max),
                horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceMedium),
            ) {
                // Turno y saldo
                TurnoSaldoCard(
                    state = state,
                    acciones = acciones,
                    modifier = Modifier.weight(1.5f).fillMaxHeight(),
                )
                // KPIs
                Kpis(
                    state = state,
                    onShowConfirmation = acciones.onVerSinSubir,
                ).forEach { (kpi, onClick) ->
                    KpiCard(
                        kpi = kpi,
                        habilitado = state.tieneApertura,
                        onClick = onClick,
                        modifier = Modifier.weight(1f).fillMaxHeight(),
                    )
                }
                // Cerrar caja
                CerrarCajaCard(
                    tieneApertura = state.tieneApertura,
                    onCerrarCaja = acciones.onCerrarCaja,
                    modifier = Modifier.weight(1.2f).fillMaxHeight(),
                )
            }

            // 2. Action Buttons Row
            AccionesRow(
                state = state,
                consumoDisponible = detalles.consumoDisponible,
                onAccion = acciones.onAccion,
            )

            // 3. Estado Insights Strip
            EstadoSistemaStrip(state = state)

            // 4. Movimientos List Card
            AppElevatedCard(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth(),
            ) {
                // The movements card has weight 1 in the column, so it gets whatever height is
                // left after the fixed-height rows above it.
                MovimientosCard(
                    state = state,
                    acciones = acciones,
                )
            }
        }

        // ── RIGHT: Detail Panel ──
        val detalle = state.detalle
        // The detail panel is composed only while a detail is selected. Otherwise the left
        // column's weight of 1 takes the whole row width. When the panel is shown, the width left
        // after spacing splits 1 : 0.62, so 1620dp becomes 1000dp on the left and 620dp for the
        // panel.
        if (detalle != null) {
            Box(
                modifier = Modifier
                    .weight(0.62f)
                    .fillMaxHeight(),
                contentAlignment = Alignment.TopStart,
            ) {
                when (detalle) {
                    is DetalleResumen.Accion -> {
                        val apertura = state.apertura
                        // The action detail needs the physical register and opening ids, so
                        // without an opening nothing is drawn. The empty Box still keeps its 0.62
                        // weight.
                        if (apertura != null) {
                            // The registered callback captures `detalle.accion`, so the action
                            // reported is always the one this panel was opened for.
                            detalles.accion(
                                detalle.accion,
                                apertura.cajaFisicaId,
                                apertura.id,
                                acciones.onCerrarDetalle,
                                { acciones.onAccionRegistrada(detalle.accion) },
                                Modifier.fillMaxSize(),
                            )
                        }
                    }
                    is DetalleResumen.Venta -> {
                        // An active opening id is passed only when `tieneApertura` is true. An
                        // `apertura` object present while `tieneApertura` is false still yields
                        // null here.
                        detalles.pedido(
                            detalle.id,
                            state.apertura?.takeIf { state.tieneApertura }?.id,
                            state.avisoVentaProcesada,
                            acciones.onCerrarDetalle,
                            acciones.onPedidoConfirmado,
                            Modifier.fillMaxSize(),
                        )
                    }
                    is DetalleResumen.Cotizacion -> {
                        // The quote comes from the loaded list and is null if its id is not there.
                        // The loaded detail is used only when its id matches the selection, so a
                        // detail still held from an earlier quote is never shown under a new one
                        // while it loads.
                        CotizacionDetallePanel(
                            cotizacion = state.cotizaciones.find { cotizacion -> cotizacion.id == detalle.id },
                            detalle = state.cotizacionDetalle
                                ?.takeIf { cotizacion -> cotizacion.id == detalle.id },
                            isLoading = state.isLoadingCotizacionDetalle,
                            errorNegocio = state.errorCotizacionDetalle,
                            onReintentar = acciones.onReintentarDetalleCotizacion,
                            onClose = acciones.onCerrarDetalle,
                            modifier = Modifier.fillMaxSize(),
                        )
                    }
                    is DetalleResumen.Gasto -> {
                        detalles.gasto(detalle.id, acciones.onCerrarDetalle, Modifier.fillMaxSize())
                    }
                    is DetalleResumen.Compra -> {
                        detalles.compra(detalle.id, acciones.onCerrarDetalle, Modifier.fillMaxSize())
                    }
                    // `Cierre` is matched by equality because it carries no id, unlike the `is`
                    // checks on the other cases.
                    DetalleResumen.Cierre -> {
                        detalles.cierre(acciones.onCerrarDetalle, Modifier.fillMaxSize())
                    }
                    is DetalleResumen.Movimiento -> {
                        // The other branches hand `Modifier.fillMaxSize()` to a supplied
                        // composable. This one wraps `DetalleMovimiento` in a card here instead.
                        AppElevatedCard(modifier = Modifier.fillMaxSize()) {
                            DetalleMovimiento(
                                movimiento = detalle.movimiento,
                                onClose = acciones.onCerrarDetalle,
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Shows the balance, shift start and cashier. When there is no opening it shows placeholders
 * instead of values.
 */
@Composable
private fun TurnoSaldoCard(
    state: CajaResumenUiState,
    acciones: CajaResumenAcciones,
    modifier: Modifier = Modifier,
) {
    // The whole card opens the same unsynced-items view as the KPI cards.
    com.gartadex.TiendaAppSaaS.ui.common.components.AppPrimaryCard(
        modifier = modifier,
        onClick = acciones.onVerSinSubir,
    ) {
        Column(
            modifier = Modifier.fillMaxHeight(),
            verticalArrangement = Arrangement.SpaceBetween,
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(
                    imageVector = Icons.Outlined.CashRegister,
                    contentDescription = null,
                    tint = MaterialTheme.colorScheme.onPrimary,
                    modifier = Modifier.size(Dimens.IconSize),
                )
                Spacer(Modifier.width(Dimens.SpaceMedium))
                Text(
                    text = CajaResumenStrings.TURNO_Y_SALDO,
                    style = MaterialTheme.typography.labelMedium,
                    color = MaterialTheme.colorScheme.onPrimary.copy(alpha = 0.8f),
                )
            }

            Column {
                // The balance is formatted only with an opening. Otherwise an em dash replaces it,
                // so a stale or zero balance is never shown as real.
                Text(
                    text = if (state.tieneApertura) state.saldoEnCaja.formatPesos() else "—",
                    style = MaterialTheme.typography.headlineSmall,
                    fontWeight = FontWeight.ExtraBold,
                    color = MaterialTheme.colorScheme.onPrimary,
                    fontSize = 24.sp,
                )
                Spacer(Modifier.height(Dimens.SpaceExtraSmall))
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceSmall),
                ) {
                    Icon(
                        imageVector = Icons.Default.History,
                        contentDescription = null,
                        tint = MaterialTheme.colorScheme.onPrimary.copy(alpha = 0.7f),
                        modifier = Modifier.size(12.dp),
                    )
                    // Without an opening, the shift start time is replaced by the no-opening
                    // label.
                    Text(
                        text = if (state.tieneApertura) state.inicioTurno else CajaResumenStrings.SIN_APERTURA,
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onPrimary.copy(alpha = 0.7f),
                    )
                }
            }

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(
                        Color.Black.copy(alpha = 0.1f),
                        RoundedCornerShape(Dimens.BadgeCornerRadius),
                    )
                    .padding(horizontal = Dimens.SpaceSmall, vertical = Dimens.SpaceExtraSmall),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Weight 1 with a single ellipsized line lets a long cashier name shrink instead
                // of pushing the amounts text off the card.
                Text(
                    text = state.cajeroActivo.takeIf { it != "—" } ?: "—",
                    style = MaterialTheme.typography.labelSmall,
                    fontWeight = FontWeight.Medium,
                    color = MaterialTheme.colorScheme.onPrimary,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f),
                )
                // The initial amount reads from the opening and falls back to an em dash when
                // there is no opening or no amount. The text is drawn at 0.6 of the labelSmall
                // size.
                Text(
                    text = "In ${state.apertura?.montoInicial?.formatPesos() ?: "—"} / Out -$02.5k",
                    style = MaterialTheme.typography.labelSmall,
                    color = Color(0xFFFCA5A5),
                    fontSize = MaterialTheme.typography.labelSmall.fontSize * 0.6f,
                )
            }
        }
    }
}

/**
 * Taps are ignored without an opening rather than the card being disabled. `isSelected` mirrors
 * the same flag.
 */
@Composable
private fun CerrarCajaCard(
    tieneApertura: Boolean,
    onCerrarCaja: () -> Unit,
    modifier: Modifier = Modifier,
) {
    com.gartadex.TiendaAppSaaS.ui.common.components.AppPrimaryCard(
        modifier = modifier,
        onClick = { if (tieneApertura) onCerrarCaja() },
        colors = androidx.compose.material3.CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.onSurface,
            contentColor = MaterialTheme.colorScheme.surface,
        ),
        isSelected = tieneApertura,
    ) {
        Row(
            modifier = Modifier.fillMaxSize(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Center,
        ) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Icon(
                    imageVector = Icons.Outlined.Lock,
                    contentDescription = null,
                    tint = MaterialTheme.colorScheme.surface.copy(alpha = 0.8f),
                    modifier = Modifier.size(24.dp),
                )
                Spacer(Modifier.height(Dimens.SpaceExtraSmall))
                Text(
                    text = CajaResumenStrings.BTN_CERRAR_CAJA,
                    style = MaterialTheme.typography.labelMedium,
                    fontWeight = FontWeight.ExtraBold,
                    color = MaterialTheme.colorScheme.surface,
                )
                // The count subtitle appears only when there is an open register to close.
                if (tieneApertura) {
                    Text(
                        text = CajaResumenStrings.ARQUEO,
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.surface.copy(alpha = 0.7f),
                    )
                }
            }

            // The status dot is shown only with an opening.
            if (tieneApertura) {
                Spacer(Modifier.width(Dimens.SpaceMedium))
                Box(
                    modifier = Modifier
                        .size(12.dp)
                        .background(
                            MaterialTheme.colorScheme.surface.copy(alpha = 0.8f),
                            RoundedCornerShape(6.dp),
                        )
                        .padding(2.dp),
                ) {
                    // The outer box is 12dp with 2dp padding, so this inner dot is 8dp. Its 4dp
                    // corners make it a circle.
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(Color(0xFF059669), RoundedCornerShape(4.dp)),
                    )
                }
            }
        }
    }
}

/**
 * Each KPI is paired with its click handler, and the pairs are destructured by the caller. All
 * three share the same handler. List order fixes both the left-to-right order and `accentIndex` 0,
 * 1, 2.
 */
@Composable
private fun Kpis(
    state: CajaResumenUiState,
    onShowConfirmation: () -> Unit,
) = listOf(
    Pair(Kpi(KpiKind.VENTAS_LABEL, state.ventasHoy, accentIndex = 0), onShowConfirmation),
    Pair(Kpi(KpiKind.MARGEN_LABEL, state.margenTotal, accentIndex = 1), onShowConfirmation),
    Pair(Kpi(KpiKind.TICKET_LABEL, state.ticketProm, accentIndex = 2), onShowConfirmation),
)
