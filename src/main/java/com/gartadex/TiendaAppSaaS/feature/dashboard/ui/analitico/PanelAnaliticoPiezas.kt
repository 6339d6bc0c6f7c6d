/*
 * Shared building blocks for the analytics panel: layout measures, a mapping from ViewModel
 * methods into the PanelAnaliticoActions bundle the screen passes down, flags derived from the UI
 * state, table rows for sales and expenses, and trend, KPI and preview pieces. Rows and buttons
 * report taps through action callbacks such as venta and gasto rather than calling the ViewModel.
 * Several composables only forward to another one, such as KpisPanel, PosicionFinancieraCard or
 * HeroPanelTabs. Amounts use formatCurrencyWithSymbol and are masked when a visibility flag is
 * off.
 */
package com.gartadex.TiendaAppSaaS.feature.dashboard.ui.analitico

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.dashboard.domain.GastoPeriodo
import com.gartadex.TiendaAppSaaS.feature.dashboard.domain.PosicionFinanciera
import com.gartadex.TiendaAppSaaS.feature.dashboard.domain.ResumenFinanciero
import com.gartadex.TiendaAppSaaS.feature.dashboard.domain.VentaGanancia
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppFilterChip
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTableRow
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextActionButton
import kotlinx.datetime.LocalDate

// Piezas del panel financiero que la pantalla y sus tarjetas llaman.

/** Medidas del panel. */
object DashboardDesignTokens {
    val SectionGap: Dp = 16.dp
    val ContentGap: Dp = 16.dp
    val EdgePadding: Dp = 24.dp
    val PanelMaxWidth: Dp = 1600.dp
}

/** El estado que la pantalla observa. */

/**
 * Acciones de la pantalla sobre el ViewModel. El PDF generado lo guarda la pantalla con
 * [guardarPdf] al recogerlo de [PanelAnaliticoViewModel.pdfGenerado].
 */
fun PanelAnaliticoViewModel.actions(
    onCerrar: () -> Unit,
    @Suppress("UNUSED_PARAMETER") guardarPdf: suspend (PdfFinanciero) -> Boolean,
): PanelAnaliticoActions = PanelAnaliticoActions(
    cambiarRango = ::cambiarRango,
    desplazar = ::desplazarPeriodo,
    refresh = ::refresh,
    comparar = ::toggleComparar,
    elegirComparacion = ::elegirComparacion,
    tab = ::cambiarTab,
    pagina = ::cargarPagina,
    venta = ::abrirVenta,
    gasto = ::abrirGasto,
    cerrarDetalle = ::cerrarOverlay,
    toggleUtilidad = ::toggleUtilidadVisible,
    toggleMontos = ::toggleMontos,
    posicion = ::cargarPosicion,
    abrirPdf = ::abrirDialogEstadoResultados,
)

/**
 * cargando is true only on a first load, with isLoading set and nothing loaded yet; refrescando is
 * true when loading again after content exists. For example, isLoading true and cargado false
 * gives cargando true and refrescando false.
 */
val PanelAnaliticoUiState.cargando: Boolean get() = isLoading && !cargado
val PanelAnaliticoUiState.refrescando: Boolean get() = isLoading && cargado

/** Vuelve al periodo que contiene hoy. */

/** Movimiento que muestran las listas del panel. */
enum class MovimientoAnalisis { VENTAS, GASTOS }

/**
 * Either the detail tab or the main tab set to GASTOS selects expenses; for example, tab VENTAS
 * with detalleTab GASTOS still yields GASTOS.
 */
val PanelAnaliticoUiState.movimiento: MovimientoAnalisis
    get() = if (detalleTab == HeroTab.GASTOS || tab == HeroTab.GASTOS) MovimientoAnalisis.GASTOS else MovimientoAnalisis.VENTAS

@Composable
fun ErrorPanelSeccion(
    message: String,
    onRetry: () -> Unit = {},
    loading: Boolean = false,
    retry: (() -> Unit)? = null,
) {
    Row(
        Modifier.fillMaxWidth().padding(vertical = Dimens.spaceSmall),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) lets the message take the free width and pushes the button or spinner to the
        // end of the row.
        AppText(message, Modifier.weight(1f), color = AppTheme.colorScheme.error, style = AppTheme.typography.bodySmall)
        // While loading, a spinner replaces the button, so retry cannot be tapped again until
        // loading ends.
        if (loading) {
            AppCircularProgressIndicator(Modifier.size(Dimens.spaceLarge))
        } else {
            // A supplied retry callback takes precedence over onRetry.
            AppTextActionButton("Reintentar", retry ?: onRetry)
        }
    }
}

/**
 * Forwards to the LazyListScope extension listaFinancieraContent, with scope as its receiver.
 */
internal fun listaFinancieraLazyList(
    ventas: Boolean,
    state: PanelAnaliticoUiState,
    weights: List<Float>,
    actions: PanelAnaliticoActions,
    numericColumns: Set<Int>,
    scope: LazyListScope,
) = scope.listaFinancieraContent(ventas, state, weights, actions, numericColumns)

@Composable
internal fun ventaFila(
    item: VentaGanancia,
    state: PanelAnaliticoUiState,
    weights: List<Float>,
    actions: PanelAnaliticoActions,
    numericColumns: Set<Int>,
) {
    // Five cells: date, internal number, customer, total and profit, so the caller's weights and
    // numericColumns refer to these positions. The profit gets the estimated-marker prefix when
    // esEstimada and is replaced by a fixed mask when utilidadVisible is off. Tapping opens the
    // sale through actions.venta.
    AppTableRow(
        cells = listOf(
            fechaPanel(item.fecha.date),
            "#${item.numeroInterno}",
            item.cliente,
            item.total.formatCurrencyWithSymbol(),
            if (state.utilidadVisible) {
                (if (item.esEstimada) "\u2248 " else "") + item.ganancia.formatCurrencyWithSymbol()
            } else {
                "\u2022\u2022\u2022\u2022\u2022\u2022"
            },
        ),
        weights = weights,
        onClick = { actions.venta(item.ventaId) },
        numericColumns = numericColumns,
    )
}

@Composable
internal fun gastoFila(
    g: GastoPeriodo,
    weights: List<Float>,
    actions: PanelAnaliticoActions,
    numericColumns: Set<Int>,
) {
    // Three cells: date, description and amount; tapping opens the expense by id through
    // actions.gasto.
    AppTableRow(
        cells = listOf(fechaPanel(g.fechaGasto), g.descripcion, g.montoTotal.formatCurrencyWithSymbol()),
        weights = weights,
        onClick = { actions.gasto(g.gastoId) },
        numericColumns = numericColumns,
    )
}

@Composable
internal fun heroPanelFlowContent(state: PanelAnaliticoUiState, actions: PanelAnaliticoActions, scope: FlowRowScope) {
    // with(scope) puts the FlowRowScope in receiver position for the HeroPanelTabs call.
    with(scope) { HeroPanelTabs(state, actions) }
}

@Composable
internal fun PanelAnaliticoContentLayout(
    state: PanelAnaliticoUiState,
    actions: PanelAnaliticoActions,
    detalle: @Composable (BoxWithConstraintsScope) -> Unit,
    scope: BoxWithConstraintsScope,
) {
    // Only the detalle slot is drawn, and it receives the caller's BoxWithConstraintsScope.
    detalle(scope)
}

// ---- piezas del tablero de tendencia

/** Marco centrado con ancho máximo. */
@Composable
fun AppContentFrame(modifier: Modifier = Modifier, maxWidth: Dp, content: @Composable () -> Unit) {
    // The outer Box applies the caller's modifier and aligns to the top center, while the inner
    // one caps the width. On a screen wider than maxWidth the content stays centered, for example
    // at most 1600 dp if given PanelMaxWidth.
    Box(modifier, contentAlignment = Alignment.TopCenter) {
        Box(Modifier.widthIn(max = maxWidth)) { content() }
    }
}

/** Tarjeta que envuelve el panel principal. */
@Composable
fun AppPanelFrame(modifier: Modifier = Modifier, content: @Composable () -> Unit) {
    AppElevatedCard(modifier) { content() }
}

/** Periodo mostrado; tocarlo vuelve a cargar. */
@Composable
fun TiempoLabel(state: PanelAnaliticoUiState, onActualizar: () -> Unit) {
    // Shows the period as start – end through fechaPanel, and the whole label is the tap target
    // for onActualizar.
    AppText(
        "${fechaPanel(state.periodo.inicio)} – ${fechaPanel(state.periodo.fin)}",
        Modifier.clickable(onClick = onActualizar),
        style = AppTheme.typography.labelLarge,
        color = AppTheme.colorScheme.onSurfaceVariant,
    )
}

@Composable
fun RefreshBoton(refrescando: Boolean, onClick: () -> Unit) {
    // While refreshing, a spinner replaces the sync button, so no second refresh can be started
    // from here.
    if (refrescando) {
        AppCircularProgressIndicator(Modifier.size(Dimens.spaceLarge))
    } else {
        AppIconButton(onClick) { AppIcon(AppIcons.sync, "Actualizar") }
    }
}

/** Ventas del periodo con su variación contra la comparación, y la vuelta al periodo actual. */
@Composable
fun TrendHero(state: PanelAnaliticoUiState, onVolver: () -> Unit) {
    // Nothing is drawn until a resumen exists.
    val resumen = state.resumen ?: return
    Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
        AppText("Ventas del periodo", style = AppTheme.typography.labelLarge, color = AppTheme.colorScheme.onSurfaceVariant)
        // With mostrarMontos off the total is masked, but the variation line below is still shown.
        AppText(
            if (state.mostrarMontos) resumen.ventasTotal.formatCurrencyWithSymbol() else "\u2022\u2022\u2022\u2022",
            style = AppTheme.typography.headlineMedium, fontWeight = FontWeight.Bold,
        )
        // The variation line appears only when previous-period sales exist and variacionPanel
        // returns text for them.
        state.ventasPrevias?.let { previas -> variacionPanel(resumen.ventasTotal, previas)?.let { AppText("$it vs. periodo anterior") } }
        // Volver a hoy appears only while the shown period ends before today, comparing LocalDate
        // values by calendar date.
        if (state.periodo.fin < state.hoy) AppTextActionButton("Volver a hoy", onVolver)
        // The chart is given a no-op callback.
        GraficaPanelAnalitico(state, {})
    }
}

@Composable
fun StatsRow(state: PanelAnaliticoUiState) {
    KpisPanel(state)
}

/** Variación de las ventas frente al periodo comparado. */
@Composable
fun WarmerCoolerRow(state: PanelAnaliticoUiState) {
    // Each missing piece ends rendering: the summary, the previous sales or a variation text. The
    // row appears only when all three exist.
    val resumen = state.resumen ?: return
    val previas = state.ventasPrevias ?: return
    val v = variacionPanel(resumen.ventasTotal, previas) ?: return
    // The sign decides wording and color: text starting with + reads as up in primary, and any
    // other text reads as down in error.
    AppText(
        if (v.startsWith("+")) "Ventas arriba $v" else "Ventas abajo $v",
        color = if (v.startsWith("+")) AppTheme.colorScheme.primary else AppTheme.colorScheme.error,
    )
}

@Composable
fun DonutsRow(state: PanelAnaliticoUiState, onPosicion: () -> Unit) {
    PosicionFinancieraCard(state, onPosicion)
}

@Composable
fun MensajeCentral(
    modifier: Modifier = Modifier,
    icono: @Composable () -> Unit,
    titulo: String,
    detalle: String,
) {
    Column(modifier, horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Center) {
        icono()
        AppText(titulo, style = AppTheme.typography.titleMedium)
        AppText(detalle, color = AppTheme.colorScheme.onSurfaceVariant)
    }
}

/** Icono de nube con error; el color llega como texto CSS y se usa el tono apagado del tema. */
@Composable
fun ICloudError(@Suppress("UNUSED_PARAMETER") color: String, size: Dp) {
    AppIcon(AppIcons.cloudOff, null, Modifier.size(size), tint = AppTheme.colorScheme.onSurfaceVariant)
}

// ---- listas de movimientos (vista por movimiento)

@Composable
fun PanelAnaliticoSelectorMovimiento(estado: MovimientoAnalisis, onCambiar: (HeroTab) -> Unit) {
    Row(Modifier.padding(Dimens.spaceMedium), horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
        // One chip is drawn per enum entry, and a tap is translated to the matching HeroTab. The
        // chip shown as selected follows the estado the caller passes back.
        MovimientoAnalisis.entries.forEach { m ->
            AppFilterChip(
                selected = estado == m,
                onClick = { onCambiar(if (m == MovimientoAnalisis.GASTOS) HeroTab.GASTOS else HeroTab.VENTAS) },
                label = { AppText(if (m == MovimientoAnalisis.VENTAS) "Ventas" else "Gastos") },
            )
        }
    }
}

@Composable
fun PanelVentasContent(ventas: PageResponse<VentaGanancia>, actions: PanelAnaliticoActions) {
    Column {
        // Only the loaded page's content is listed, in four columns with no profit cell; index 3,
        // the total, is the numeric column.
        ventas.content.forEach { v ->
            AppTableRow(
                cells = listOf(fechaPanel(v.fecha.date), "#${v.numeroInterno}", v.cliente, v.total.formatCurrencyWithSymbol()),
                weights = listOf(1.2f, 0.7f, 1.6f, 1.4f),
                onClick = { actions.venta(v.ventaId) },
                numericColumns = setOf(3),
            )
        }
    }
}

@Composable
fun PanelGastosContent(gastos: PageResponse<GastoPeriodo>, actions: PanelAnaliticoActions) {
    Column {
        // Reuses gastoFila with fixed weights for its three cells and the amount at index 2 as the
        // numeric column.
        gastos.content.forEach { g -> gastoFila(g, listOf(1.2f, 3f, 1.5f), actions, setOf(2)) }
    }
}

/** Datos de muestra para las vistas previas. */
object PreviewData {
    /**
     * Sample state for previews: fixed sales and expense totals, an empty position, the tab taken
     * from movimiento, and the GASTO overlay when detalleVisible. cargado is true, so cargando
     * reads false.
     */
    fun panelAnaliticoState(
        hoy: LocalDate,
        movimiento: MovimientoAnalisis = MovimientoAnalisis.VENTAS,
        detalleVisible: Boolean = false,
    ): PanelAnaliticoUiState = PanelAnaliticoUiState(
        hoy = hoy,
        resumen = ResumenFinanciero.vacio(hoy).copy(ventasTotal = Decimal("46420"), gastos = Decimal("6770")),
        posicion = PosicionFinanciera.vacia(),
        tab = if (movimiento == MovimientoAnalisis.GASTOS) HeroTab.GASTOS else HeroTab.VENTAS,
        overlay = if (detalleVisible) OverlayDetalle.GASTO else null,
        cargado = true,
    )
}

/** Tarjeta con encabezado a la derecha y contenido, con los nombres que usa DineroActualCard. */
@Composable
internal fun TarjetaPanel(
    titulo: String,
    accionEncabezado: @Composable () -> Unit,
    contenido: @Composable ColumnScope.() -> Unit,
) = TarjetaPanel(title = titulo, trailing = accionEncabezado, content = contenido)

/** Monto a partir de centavos. */
fun Decimal.Companion.fromMinorUnits(centavos: Long): Decimal =
    Decimal((if (centavos < 0) "-" else "") + (kotlin.math.abs(centavos) / 100).toString() + "." +
        (kotlin.math.abs(centavos) % 100).toString().padStart(2, '0'))
