/*
 * Renders the history of cash-drawer openings for one station: a header with back and reload
 * actions, then one of four bodies chosen from the loading, error and list fields of
 * CajasFisicasUiState. Small helpers turn an opening's state string into a label and a color, pick
 * a color for the closing difference by its sign, and prefix amounts with an explicit sign. The
 * per-entry card uses all of these helpers. The panel keeps no state of its own: it reads the UI
 * state passed in and reports back, reload and selection through HistorialAperturaCallbacks.
 * Sample data and a preview exercise three differently shaped entries.
 */
package com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.designsystem.warningAccent
import com.gartadex.TiendaAppSaaS.core.designsystem.warningContainer
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.response.AperturaCajaResponse
import com.gartadex.TiendaAppSaaS.feature.cliente.ui.InfoFila
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.SubtleTag
import com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.data.remote.response.CajaFisicaResponse
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.formatFechaLarga
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppLinearProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip
import com.gartadex.TiendaAppSaaS.ui.common.components.AppToolbarButton
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import com.gartadex.TiendaAppSaaS.ui.common.components.desktopPointer
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.EmptyStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorSeccionView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.ShimmerBlock

// ═════════════════════════════════════════════════════════════════════════════
// Historial de aperturas de una estación.
// ═════════════════════════════════════════════════════════════════════════════

// ── Formato / semántica ──────────────────────────────────────────────────────

internal fun etiquetaTurno(estado: String?): String = when (estado) {
    "ABIERTA" -> "En operación"
    "PAUSADA" -> "Pausada"
    else -> "Cerrada"
}

/** Color semántico del estado del turno. */
@Composable
internal fun colorTurno(estado: String?): Color = when (estado) {
    "ABIERTA" -> AppTheme.colorScheme.primary
    "PAUSADA" -> AppTheme.colorScheme.tertiary
    else -> AppTheme.colorScheme.onSurfaceVariant
}

/** Color de la diferencia: neutro si es nula o cero, error si es negativa, primario si es positiva. */
@Composable
internal fun colorDiferencia(d: Decimal?): Color = when {
    // A null difference gets the same neutral color as an exact zero, so only the sign picks a
    // stronger color.
    d == null -> AppTheme.colorScheme.onSurfaceVariant
    // Only signum is compared, so -15.50 yields the error color and 96.00 the primary color,
    // whatever their magnitude.
    d.signum() < 0 -> AppTheme.colorScheme.error
    d.signum() > 0 -> AppTheme.colorScheme.primary
    else -> AppTheme.colorScheme.onSurfaceVariant
}

/** Importe con signo explícito: "-Q 96.00", "+Q 0.00". */
internal fun Decimal.firmado(): String = if (signum() < 0) {
    "-" + formatCurrencyWithSymbol().replace("Q -", "Q ")
} else {
    "+" + formatCurrencyWithSymbol()
}

// ═════════════════════════════════════════════════════════════════════════════
// Renderer
// ═════════════════════════════════════════════════════════════════════════════

@Composable
fun HistorialAperturaPanel(
    state: CajasFisicasUiState, callbacks: HistorialAperturaCallbacks, modifier: Modifier = Modifier
) {
    // Color scheme and typography are read once into short locals because the header and the list
    // below use them many times.
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    Column(modifier) {
        Row(
            Modifier
                .fillMaxWidth()
                .padding(start = Dimens.spaceMedium, top = Dimens.spaceLarge, end = Dimens.spaceMedium, bottom = Dimens.spaceMedium),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)
        ) {
            // The tooltip mentions Esc, but this composable only wires the button click to
            // onVolver; no key handling is attached here.
            AppTooltip("Volver (Esc)") { AppIconButton(callbacks.onVolver) { AppIcon(AppIcons.arrowBack, "Volver", tint = cs.onSurface) } }
            AppIcon(AppIcons.history, null, modifier = Modifier.size(20.dp), tint = cs.primary)
            // weight(1f) gives the title column the remaining width, which keeps the reload button
            // at the right edge while long station names are cut to one line.
            Column(Modifier.weight(1f)) {
                AppText("Historial de aperturas", style = ty.titleMedium, fontWeight = FontWeight.SemiBold, color = cs.onSurface, maxLines = 1)
                // With no detalle the subtitle renders an empty string rather than removing the
                // line.
                AppText(state.detalle?.nombre.orEmpty(), style = ty.bodySmall, color = cs.onSurfaceVariant, maxLines = 1)
            }
            // Reload is disabled while a history request is in flight, so the button cannot fire
            // onRecargar again until isHistorialLoading turns false.
            AppToolbarButton(onClick = callbacks.onRecargar, label = "Recargar", icon = AppIcons.refresh, enabled = !state.isHistorialLoading)
        }
        // The thin progress bar appears only when reloading over already loaded data; the first
        // load shows shimmer placeholders instead.
        if (state.historialCargado && state.isHistorialLoading) AppLinearProgressIndicator(Modifier.fillMaxWidth())

        // Branch order matters: the first two cases apply only before any history has loaded, so
        // once historialCargado is true an error no longer replaces the content and is shown as a
        // row at the top of the list instead.
        when {
            // Full-screen error only while nothing has loaded yet; its retry uses the same
            // onRecargar as the toolbar button.
            !state.historialCargado && state.historialError != null -> ErrorStateView(description = state.historialError, onRefresh = callbacks.onRecargar, modifier = Modifier.fillMaxSize())
            // Not loaded and no error means the first request is pending: three 150 dp shimmer
            // blocks stand in for cards.
            !state.historialCargado -> Column(
                Modifier.fillMaxWidth().padding(horizontal = Dimens.spaceExtraLarge, vertical = Dimens.spaceMedium),
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)
            ) { repeat(3) { ShimmerBlock(150.dp) } }
            // Once loaded with an empty list this view wins even if historialError is set, since
            // the error row exists only inside the list branch.
            state.historial.isEmpty() -> EmptyStateView(icon = AppIcons.history, title = "Sin historial", description = "Esta estación no tiene aperturas registradas.", modifier = Modifier.fillMaxSize())
            else -> LazyColumn(
                Modifier.fillMaxSize(),
                contentPadding = PaddingValues(start = Dimens.spaceExtraLarge, top = Dimens.spaceMedium, end = Dimens.spaceExtraLarge, bottom = Dimens.spaceExtraLarge),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // An error from a later reload sits above the still-visible entries with its own
                // retry, and the loading flag is passed along with it.
                state.historialError?.let { err -> item(key = "error") { ErrorSeccionView(err, callbacks.onRecargar, state.isHistorialLoading) } }
                // The fixed String keys "error" and "total" cannot equal the Long ids used as
                // entry keys below.
                item(key = "total") { AppText("${state.historial.size} registros", style = ty.labelMedium, color = cs.onSurfaceVariant) }
                // Keys come from the opening id, so ids must be unique within historial;
                // LazyColumn throws on duplicate keys.
                items(state.historial, key = { it.id }) { item ->
                    AperturaHistorialItemCard(item) { callbacks.onSeleccionar(item) }
                }
            }
        }
    }
}

/**
 * Card for one opening: a header row with cashier, optional review tag and state label, then
 * apertura date, cierre date, declared initial amount and signed closing difference. The cierre
 * and difference rows are omitted when their fields are null, and a click anywhere calls onClick.
 */
@Composable
private fun AperturaHistorialItemCard(apertura: AperturaCajaResponse, onClick: () -> Unit) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // One remembered interaction source feeds both appHover and clickable, so hover and press
    // share it across recompositions; indication = null drops the default click indication.
    val interaction = remember { MutableInteractionSource() }
    Column(
        Modifier.fillMaxWidth().clip(AppTheme.shapes.large).background(cs.surface)
            .border(1.dp, cs.outlineVariant.copy(alpha = 0.6f), AppTheme.shapes.large)
            .appHover(interactionSource = interaction).desktopPointer(enabled = true)
            .clickable(interactionSource = interaction, indication = null, onClick = onClick)
            .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)
    ) {
        // The cashier name takes weight 1f so tag, state label and chevron stay right-aligned; a
        // null name shows an em dash.
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            AppIcon(AppIcons.person, null, modifier = Modifier.size(16.dp), tint = cs.primary)
            AppText(apertura.nombreCajero ?: "—", style = ty.titleSmall, fontWeight = FontWeight.SemiBold, color = cs.onSurface, maxLines = 1, modifier = Modifier.weight(1f))
            // The tag appears only for the exact string "PENDIENTE_REVISION"; other values such as
            // "ACEPTADO_ADMIN" show nothing.
            if (apertura.diferenciaEstado == "PENDIENTE_REVISION") {
                SubtleTag("Pendiente", container = cs.warningContainer, content = cs.warningAccent)
            }
            // Label and color read the same estadoApertura, so any value other than ABIERTA or
            // PAUSADA, null included, reads "Cerrada" in the neutral color.
            AppText(etiquetaTurno(apertura.estadoApertura), style = ty.labelSmall, fontWeight = FontWeight.Medium, color = colorTurno(apertura.estadoApertura))
            AppIcon(AppIcons.chevronRight, null, modifier = Modifier.size(16.dp), tint = cs.onSurfaceVariant)
        }
        AppDivider()
        InfoFila(icon = AppIcons.calendarToday, etiqueta = "Apertura", valor = formatFechaLarga(apertura.fechaHoraApertura))
        // The cierre row shows only when fechaHoraCierre is non-null.
        apertura.fechaHoraCierre?.let { InfoFila(icon = AppIcons.accessTime, etiqueta = "Cierre", valor = formatFechaLarga(it)) }
        // The declared initial amount uses the plain currency format with no forced sign.
        InfoFila(icon = AppIcons.paid, etiqueta = "Monto inicial declarado", valor = apertura.montoInicialDeclarado.formatCurrencyWithSymbol(), mono = true)
        // firmado and colorDiferencia use the same value: -15.50 shows with a leading minus in the
        // error color, 96.00 with "+" in the primary color.
        apertura.diferenciaCierre?.let { InfoFila(icon = AppIcons.paid, etiqueta = "Diferencia cierre", valor = it.firmado(), valorColor = colorDiferencia(it), mono = true) }
    }
}

// ── Previews ─────────────────────────────────────────────────────────────────

internal fun aperturaEjemplo(
    id: Long = 10,
    estado: String = "CERRADA",
    diferencia: String? = "-15.50",
    estadoDif: String? = "PENDIENTE_REVISION"
) = AperturaCajaResponse(
    id = id, cajaFisicaId = 128L, codigoCaja = "CAJA-01",
    nombreCaja = "Mostrador principal", usuarioCajeroId = 3L, nombreCajero = "Ana López",
    fechaHoraApertura = "2026-10-24T08:00:00",
    fechaHoraCierre = if (estado == "CERRADA") "2026-10-24T17:30:00" else null,
    montoInicialDeclarado = Decimal("500.00"), montoInicialEsperado = Decimal("500.00"),
    montoCierreCalculado = diferencia?.let { Decimal("2484.50") },
    montoCierreDeclarado = diferencia?.let { Decimal("2500.00") },
    diferenciaCierre = diferencia?.let { Decimal(it) }, estadoApertura = estado,
    diferenciaEstado = estadoDif,
    fechaOperativa = "2026-10-24", fechaCreacion = "2026-10-24T08:00:00",
    fechaActualizacion = "2026-10-24T17:30:00"
)

/**
 * Three sample entries cover a closed opening with a negative difference pending review, a paused
 * one with no difference and no cierre time, and a closed one with a positive accepted difference.
 * aperturaEjemplo sets the cierre time only for "CERRADA" and the closing amounts only when a
 * difference is given. historialCargado = true skips the shimmer and reaches the list branch.
 */
@Preview(name = "Historial de aperturas", widthDp = 520, heightDp = 860)
@Composable
private fun HistorialAperturaPreview() = TiendaAppSaaSTheme {
    Column(Modifier.fillMaxSize().background(AppTheme.colorScheme.background)) {
        // weight(1f) inside the Column gives the panel the height left in the preview frame, which
        // the LazyColumn then fills.
        HistorialAperturaPanel(
            state = CajasFisicasUiState(detalle = CajaFisicaResponse(id = 128L, nombre = "Mostrador principal"),
                historial = listOf(
                    aperturaEjemplo(113, "CERRADA", "-15.50", "PENDIENTE_REVISION"),
                    aperturaEjemplo(108, "PAUSADA", null, null),
                    aperturaEjemplo(93, "CERRADA", "96.00", "ACEPTADO_ADMIN")
                ), historialCargado = true),
            callbacks = HistorialAperturaCallbacks(onVolver = {}, onRecargar = {}, onSeleccionar = {}),
            modifier = Modifier.fillMaxWidth().weight(1f)
        )
    }
}
