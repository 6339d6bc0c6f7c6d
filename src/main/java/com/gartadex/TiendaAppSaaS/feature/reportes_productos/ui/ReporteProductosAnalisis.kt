/*
 * Builds the product report's two columns, the product sheet and two drawing helpers for the
 * scatter chart. reporteProductosAnalisis and reporteProductosRankings only place sections in the
 * caller's layout, passing them slices of ProductoPanel and ReporteProductosUiState plus callbacks
 * from ReporteProductosActions. The rankings read the metric toggles from the state to decide how
 * each top list is sorted before the first five are kept. ProductoFichaPanel shows the sheet's
 * loading, error or data state from the UI state, and takes period figures from a FichaContexto
 * that contextoFicha derives from the panel. DonutChartCard and the DrawScope helpers draw from
 * the values they are given and hold no state.
 */
package com.gartadex.TiendaAppSaaS.feature.reportes_productos.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.ProductoPanel
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.TopUtilidad
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.TopVendido
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppImagenRemota
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorSeccionView
import kotlin.math.roundToInt

// Written from the call sites in ReporteProductosScreen.kt and ReporteProductosSecciones.kt:
// the two columns of the report, the product sheet panel and the small drawing helpers
// (the alert detail dialog is in ReporteProductosAlertas.kt).

// Columna de análisis: KPIs, dispersión y alertas.
@Composable
internal fun reporteProductosAnalisis(
    state: ReporteProductosUiState,
    panel: ProductoPanel,
    actions: ReporteProductosActions,
) {
    // abrirFicha goes to both the KPI block and the scatter section, while the alerts section gets
    // abrirAlerta.
    KpisBloque(panel.kpis, panel.scatter, actions.abrirFicha)
    ScatterProductosSeccion(panel.scatter, actions.abrirFicha)
    AlertasProductosSeccion(state, actions.abrirAlerta)
}

// Columna de rankings: más vendidos y mayor utilidad.
@Composable
internal fun reporteProductosRankings(
    panel: ProductoPanel,
    state: ReporteProductosUiState,
    actions: ReporteProductosActions,
) {
    // Each ranking is sorted for the metric chosen in its toggle, then cut to its first five.
    val vendido = { t: TopVendido -> if (state.metricaVendido == MetricaVendido.UNIDADES) t.unidadesBase else t.ventasQ }
    // Any metric other than UTILIDAD ranks by margenPct, so a low-profit, high-margin product can
    // rank first.
    val utilidad = { t: TopUtilidad -> if (state.metricaUtilidad == MetricaUtilidad.UTILIDAD) t.utilidadQ else t.margenPct }
    // Comparing b against a gives descending order: for a = 340 and b = 128, 128 − 340 is
    // negative, so 340 comes first. sortedWith is stable, so ties keep the panel's order, and
    // take(5) keeps every entry when there are fewer than five.
    TopVendidosSeccion(panel.topVendidos.sortedWith { a, b -> vendido(b).minus(vendido(a)).signum() }.take(5), state.metricaVendido, actions.cambiarMetricaVendido, actions.abrirFicha, state.thumbs)
    TopUtilidadSeccion(panel.topUtilidad.sortedWith { a, b -> utilidad(b).minus(utilidad(a)).signum() }.take(5), state.metricaUtilidad, actions.cambiarMetricaUtilidad, actions.abrirFicha, state.thumbs)
}

// Días del período del panel (ambos extremos incluidos) y su utilidad bruta.
internal fun contextoFicha(panel: ProductoPanel): FichaContexto = FichaContexto(
    diasPeriodo = (panel.periodo.hasta.toEpochDays() - panel.periodo.desde.toEpochDays()).toLong() + 1,
    utilidadPeriodoQ = panel.kpis.utilidadBrutaQ,
)

// Ficha del producto abierto: carga, error con reintento o sus cifras del período.
@Composable
internal fun ProductoFichaPanel(
    state: ReporteProductosUiState,
    ctx: FichaContexto,
    cerrarFicha: () -> Unit,
    reintentarFicha: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    AppElevatedCard(modifier = modifier) {
        // Padding is applied after verticalScroll, so it sits inside the scrolling area and
        // scrolls with the content.
        Column(
            modifier = Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(Dimens.spaceExtraLarge),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        ) {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                // weight(1f) gives the title the remaining width, which pushes Cerrar to the right
                // edge.
                AppText("Ficha del producto", modifier = Modifier.weight(1f), color = cs.onSurface, fontWeight = FontWeight.SemiBold, style = ty.titleSmall)
                AppTextButton(onClick = cerrarFicha, text = "Cerrar")
            }
            // Copied into a local val so the ficha != null branch can smart-cast it; a property of
            // the state object could not be smart-cast.
            val ficha = state.ficha
            // Branch order sets priority: loading hides any error or old sheet, and an error hides
            // the data. If nothing is loading, there is no error and ficha is null, only the
            // header row shows.
            when {
                state.isLoadingFicha -> AppCircularProgressIndicator()
                state.fichaError != null -> ErrorSeccionView(message = state.fichaError, onRetry = reintentarFicha)
                ficha != null -> {
                    val p = ficha.producto
                    AppImagenRemota(url = p.imagenUrl, contentDescription = p.nombre, modifier = Modifier.size(96.dp).clip(AppTheme.shapes.large))
                    AppText(p.nombre, color = cs.onSurface, fontWeight = FontWeight.Bold, style = ty.titleMedium)
                    p.categoriaNombre?.let { AppText(it, color = cs.onSurfaceVariant, style = ty.bodySmall) }
                    DatoFicha("Costo de referencia", p.precioCostoReferencia.formatCurrencyWithSymbol())
                    // The stock row appears only for products that control stock. A null
                    // abbreviation becomes empty, leaving a trailing space after the amount.
                    if (p.controlaStock) DatoFicha("Stock", "${p.stockActual.formatCantidad()} ${p.unidadBaseAbreviatura.orEmpty()}")
                    AppDivider()
                    // diasPeriodo counts both ends, so a period from 1 to 20 October gives 19 + 1
                    // = 20 days.
                    AppText("En los últimos ${ctx.diasPeriodo} días", color = cs.onSurfaceVariant, style = ty.labelMedium)
                    DatoFicha("Vendidos", "${ficha.kpis.vendidosUnidadesBase.formatCantidad()} ${p.unidadBaseAbreviatura.orEmpty()}")
                    DatoFicha("Ventas", ficha.kpis.ventasQ.formatCurrencyWithSymbol())
                    DatoFicha("Costo", ficha.kpis.costoQ.formatCurrencyWithSymbol())
                    DatoFicha("Margen", ficha.kpis.margenPct.pctEntero())
                    DatoFicha("Utilidad", ficha.kpis.utilidadQ.formatCurrencyWithSymbol())
                    // This is the whole catalog's utilidad bruta from the panel KPIs, not this
                    // product's figure, and it comes through ctx.
                    DatoFicha("Utilidad de todo el catálogo", ctx.utilidadPeriodoQ.formatCurrencyWithSymbol())
                    if (ficha.presentaciones.isNotEmpty()) {
                        AppDivider()
                        AppText("Presentaciones", color = cs.onSurface, fontWeight = FontWeight.SemiBold, style = ty.labelLarge)
                        // A presentation with no sale price shows "—" in place of the amount, and
                        // the rest of its line still shows.
                        ficha.presentaciones.forEach { pr ->
                            DatoFicha(
                                pr.nombre,
                                "${pr.precioVenta?.formatCurrencyWithSymbol() ?: "—"} · margen ${pr.margenHoyPct.pctEntero()} · ${pr.vendidas.formatCantidad()} vendidas",
                            )
                        }
                    }
                    // Each month row uses m.mes as its label exactly as it arrives, so any
                    // ordering comes from the list.
                    if (ficha.margenMensual.isNotEmpty()) {
                        AppDivider()
                        AppText("Margen por mes", color = cs.onSurface, fontWeight = FontWeight.SemiBold, style = ty.labelLarge)
                        ficha.margenMensual.forEach { m -> DatoFicha(m.mes, m.margenPct.pctEntero()) }
                    }
                }
            }
        }
    }
}

@Composable
private fun DatoFicha(etiqueta: String, valor: String) {
    // The label takes the free width, and the value keeps its natural width at the right end of
    // the row.
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
        AppText(etiqueta, modifier = Modifier.weight(1f), color = AppTheme.colorScheme.onSurfaceVariant, style = AppTheme.typography.bodySmall)
        AppText(valor, color = AppTheme.colorScheme.onSurface, fontWeight = FontWeight.SemiBold, style = AppTheme.typography.bodySmall.merge(TNUM))
    }
}

// Barra de segmentos con su leyenda; sin segmentos muestra el mensaje.
@Composable
internal fun DonutChartCard(
    titulo: String,
    segmentos: List<SegmentoConcentracion>,
    totalLabel: String,
    sinDatosMensaje: String,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    Column(
        modifier = Modifier.fillMaxWidth().padding(Dimens.spaceExtraLarge),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
    ) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            AppText(titulo, modifier = Modifier.weight(1f), color = cs.onSurface, fontWeight = FontWeight.SemiBold, style = ty.titleSmall)
            AppText(totalLabel, color = cs.onSurfaceVariant, style = ty.labelMedium)
        }
        // With no segments, only the message shows below the header, and return@Column skips both
        // the bar and the legend.
        if (segmentos.isEmpty()) {
            AppText(sinDatosMensaje, color = cs.onSurfaceVariant, style = ty.bodySmall)
            return@Column
        }
        // Clipping the whole row rounds only the outer ends of the bar, not each segment.
        Row(Modifier.fillMaxWidth().height(12.dp).clip(AppTheme.shapes.large)) {
            segmentos.forEach { seg ->
                Box(Modifier.weight(seg.fraccion.coerceAtLeast(0.0001f)).height(12.dp).background(seg.color))
            }
        }
        segmentos.forEach { seg ->
            Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium), verticalAlignment = Alignment.CenterVertically) {
                Box(Modifier.size(10.dp).clip(AppTheme.shapes.extraSmall).background(seg.color))
                AppText(seg.etiqueta, modifier = Modifier.weight(1f), color = cs.onSurface, style = ty.labelSmall, maxLines = 1)
                // Each percent is rounded on its own, so three segments of one third each show 33%
                // and the legend can add up to 99 or 101.
                AppText("${(seg.fraccion * 100).roundToInt()}%", color = cs.onSurfaceVariant, style = ty.labelSmall)
            }
        }
    }
}

// Ejes del diagrama de dispersión y las guías a media altura y medio ancho.
internal fun DrawScope.drawScatterFrame(ejeColor: Color, guideColor: Color) {
    // Canvas y grows downward, so the vertical axis runs from the top of the left edge to
    // size.height, and the horizontal axis runs along the bottom.
    drawLine(ejeColor, Offset(0f, 0f), Offset(0f, size.height), 1.5f)
    drawLine(ejeColor, Offset(0f, size.height), Offset(size.width, size.height), 1.5f)
    // The guides are always at the exact half of the canvas, not at a median of the data, so they
    // do not move with the points.
    drawLine(guideColor, Offset(size.width / 2, 0f), Offset(size.width / 2, size.height), 1f)
    drawLine(guideColor, Offset(0f, size.height / 2), Offset(size.width, size.height / 2), 1f)
}

// Una burbuja: relleno translúcido y borde; la seleccionada, más marcada. progress va de 0 a 1.
internal fun DrawScope.drawScatterBubble(center: Offset, radius: Float, color: Color, selected: Boolean, progress: Float) {
    // progress scales the radius, so a radius of 20 at progress 0.5 draws at 10, and 0 draws
    // nothing visible.
    val r = radius * progress
    // Fill and outline share one radius and centre. Selection only raises the fill alpha from 0.2
    // to 0.45 and the stroke from 2 to 3 px.
    drawCircle(color.copy(alpha = if (selected) 0.45f else 0.2f), r, center)
    drawCircle(color, r, center, style = Stroke(if (selected) 3f else 2f))
}
