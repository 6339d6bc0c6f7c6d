/*
 * Provides the daily-summary pieces that the sections and charts use. The purchases section, the
 * sales KPI grid and the cash-reconciliation card read a ConsolidadoDia and format its Decimal
 * amounts as currency. dibujarSegmentosCajero paints a stacked bar for one cashier on a DrawScope,
 * and FilaBarra draws a labelled horizontal proportion bar. KpisVentas uses the columnas flag to
 * choose between a single row and a two-by-two grid, and previewConsolidado builds an all-zero
 * summary for previews.
 */
package com.gartadex.TiendaAppSaaS.feature.consolidado_dia.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Typography
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.ChartColors
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreen
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreenContainer
import com.gartadex.TiendaAppSaaS.core.designsystem.warningAccent
import com.gartadex.TiendaAppSaaS.core.designsystem.warningContainer
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.consolidado_dia.domain.ConsolidadoDia
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDatePickerDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.ShimmerBlock
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.ShimmerLine
import kotlinx.coroutines.delay
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime

// Piezas que ConsolidadoSecciones y ConsolidadoGraficas llaman y que no existen con otro nombre.

// ── Secciones ───────────────────────────────────────────────────────────────

@Composable
fun SeccionCompras(data: ConsolidadoDia, columnas: Boolean) {
    // The three cards are passed as lambdas in a fixed order: the summary first, then today's
    // purchases, then earlier ones. columnas is forwarded untouched to SeccionCards.
    SeccionCards(
        columnas = columnas,
        cards = listOf(
            { resumenComprasTarjeta(data) },
            { seccionComprasHoy(data) },
            { seccionComprasAnteriores(data) },
        ),
    )
}

/** Indicadores de ventas del día: total y lo cobrado por cada método. */
@Composable
internal fun KpisVentas(data: ConsolidadoDia, columnas: Boolean) {
    // Four KPIs in display order, with only the first one highlighted. Card sales and transfer
    // sales are combined with mas into one figure, so 100 by card and 50 by transfer show as a
    // single card of 150.
    val kpis = listOf(
        Kpi("Total vendido", data.ventasTotal.formatCurrencyWithSymbol(), "${data.cantidadVentas} ventas", AppIcons.shoppingCart, destacado = true),
        Kpi("Efectivo", data.ventasEfectivo.formatCurrencyWithSymbol(), "Cobrado en efectivo", AppIcons.payments),
        Kpi("Tarjeta y transferencia", data.ventasTarjeta.mas(data.ventasTransferencia).formatCurrencyWithSymbol(), "Cobrado por otros medios", AppIcons.creditCard),
        Kpi("Crédito", data.ventasCredito.formatCurrencyWithSymbol(), "Queda por cobrar", AppIcons.receiptLong),
    )
    // With columnas, all four KPIs sit in one row; otherwise chunked(2) splits them into two rows
    // of two. A fifth KPI would leave a last narrow row holding one card stretched to full width
    // by its weight.
    val filas = if (columnas) listOf(kpis) else kpis.chunked(2)
    Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge)) {
        filas.forEach { fila ->
            Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge)) {
                // weight(1f) on each card gives every card an equal share of its row's width.
                fila.forEach { KpiCard(it, Modifier.weight(1f)) }
            }
        }
    }
}

@Composable
internal fun CuadreEfectivoCard(data: ConsolidadoDia) {
    // Wraps CuadreEfectivoContenido in the shared consolidated card, with the payments icon, a
    // title and a subtitle.
    TarjetaConsolidado(AppIcons.payments, "Cuadre de efectivo", "Lo que debía haber contra lo que declararon los cajeros") {
        CuadreEfectivoContenido(data)
    }
}

// ── Gráficas ────────────────────────────────────────────────────────────────

/** Barra apilada de un cajero: la pista completa y, encima, un tramo por método de cobro. */
internal fun dibujarSegmentosCajero(
    paleta: ChartColors.Paleta,
    valores: List<Float>,
    maxTotal: Float,
    segmentos: List<Pair<Float, Color>>,
    drawScope: DrawScope,
) = with(drawScope) {
    // The track is painted across the whole canvas first, so any width the segments do not cover
    // keeps the track colour.
    drawRect(paleta.track, size = size)
    // x is the left edge of the next segment. Each segment is the canvas width times
    // valor/maxTotal, and segments are laid left to right in list order. For example, with width
    // 200, maxTotal 400 and segments of 100 and 50, the widths are 50 and 25 at x 0 and 50, which
    // leaves 125 of track. A cashier whose total equals maxTotal fills the whole bar.
    var x = 0f
    segmentos.forEach { (valor, color) ->
        val ancho = size.width * (valor / maxTotal)
        drawRect(color, topLeft = Offset(x, 0f), size = Size(ancho, size.height))
        x += ancho
    }
}

/** Producto con su utilidad bruta, para la gráfica de los más rentables. */
internal data class ProductoUtilidad(val nombre: String, val utilidadBruta: Decimal)

/**
 * One row of a horizontal bar chart: the name and the formatted value on top, then an 8 dp bar
 * whose fill covers proporcion of the width.
 */
@Composable
internal fun FilaBarra(nombre: String, valor: String, proporcion: Float, color: Color, colors: ColorScheme, typography: Typography) {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The name takes the leftover width and is cut to one line with an ellipsis, so a long
            // name never pushes the value off the row.
            AppText(nombre, modifier = Modifier.weight(1f), style = typography.bodySmall, color = colors.onSurface, maxLines = 1, overflow = TextOverflow.Ellipsis)
            AppText(valor, style = typography.bodySmall, color = colors.onSurface)
        }
        // The outer box is the surfaceVariant track. clip comes before background, so the track
        // gets rounded corners and the inner fill is clipped with it.
        Box(Modifier.fillMaxWidth().height(8.dp).clip(AppTheme.shapes.small).background(colors.surfaceVariant)) {
            // proporcion is clamped to 0..1, so 1.3 draws a full bar and -0.2 draws none.
            Box(Modifier.fillMaxWidth(proporcion.coerceIn(0f, 1f)).height(8.dp).background(color))
        }
    }
}

// ── Datos de las vistas previas ─────────────────────────────────────────────

internal fun previewConsolidado(): ConsolidadoDia {
    // One zero value is reused for every amount field.
    val z = Decimal.ZERO
    // Preview sample: a definitive day in which every amount and count is zero, every row list is
    // empty and cajasOperando is blank, so previews show the layout with zero values.
    return ConsolidadoDia(
        fechaOperativa = LocalDate(2026, 1, 15), generadoEn = LocalDateTime(2026, 1, 15, 20, 0), definitivo = true,
        turnosCerrados = 0, turnosAbiertos = 0, cajasOperando = "",
        ventasEfectivo = z, ventasTarjeta = z, ventasTransferencia = z, ventasCredito = z, ventasTotal = z, cantidadVentas = 0,
        fondoInicial = z, entradaVentasEfectivo = z, entradaAbonosEfectivo = z, entradaOtrosEfectivo = z,
        salidaComprasEfectivo = z, salidaPagosComprasAntEfectivo = z, salidaGastosEfectivo = z, salidaOtrosEfectivo = z,
        efectivoEsperado = z, efectivoDeclarado = z, faltantes = z, sobrantes = z, diferenciaNeta = z,
        turnosConFaltante = 0, turnosConSobrante = 0,
        turnos = emptyList(), compras = emptyList(), pagosComprasAnteriores = emptyList(), gastos = emptyList(),
        consumosInternos = emptyList(), movimientosManuales = emptyList(), abonos = emptyList(),
        comprasCantidad = 0, comprasTotalFacturado = z, comprasPagadoEfectivo = z, comprasPagadoTransferencia = z,
        comprasPagadoOtros = z, comprasSaldoCredito = z, pagosAntEfectivo = z, pagosAntTransferencia = z, pagosAntOtros = z,
        consumoInternoCantidad = 0, consumoInternoCosto = z, gastosEfectivo = z, gastosTarjeta = z, gastosTransferencia = z,
        gastosTotal = z, manualesIngresos = z, manualesEgresos = z, abonosEfectivo = z, abonosTarjeta = z,
        abonosTransferencia = z, abonosTotal = z,
    )
}
