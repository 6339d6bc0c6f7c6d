/*
 * Renders the product report screen in Compose: the view model's UI state flows down into the
 * content composables, and user events flow back up through one actions object built from view
 * model method references. The body picks one of four views: a permission block, an error view, a
 * loading skeleton, or the report layout. The report layout uses one or two columns depending on
 * the available width. Two effects are tied to the view model: one starts loading on entry, and
 * the other collects generated PDFs for the save callback.
 */
package com.gartadex.TiendaAppSaaS.feature.reportes_productos.ui

import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.ThemeMode
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.RangoFecha
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.CostoReferenciaSospechoso
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.CostoReferenciaSospechosoItem
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.CuadranteProducto
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.EventoCostoRegalia
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.FuenteCostoCorrecto
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.Fuga
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.Motor
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.Periodo
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.PrecioSinAjustarItem
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.PrecioSinAjustarPresentacion
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.PreciosSinAjustar
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.ProductoKpis
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.ProductoPanel
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.ScatterPunto
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.SinRotar
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.SinRotarItem
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.TopUtilidad
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.TopVendido
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.VentaBajoCostoLinea
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.VentaBajoCostoProducto
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.VentaSinCostoProducto
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.VentasBajoCosto
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.VentasSinCosto
import com.gartadex.TiendaAppSaaS.ui.common.components.AppLinearProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppToolbarButton
import com.gartadex.TiendaAppSaaS.ui.common.components.dialogs.DialogResponseBackend
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.StateViewContent
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.ShimmerBlock
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime

// Screen entry point: wires the view model to the content, the dialog and the effects.
@Composable
fun ReporteProductosScreen(
    viewModel: ReporteProductosViewModel,
    guardarPdf: suspend (PdfReporteProducto) -> Boolean
) {
    // The delegate reads the latest value of the state flow, so every emission recomposes the
    // whole screen with the new state.
    val state by viewModel.uiState.collectAsState()

    // Keyed on viewModel, so the actions object and its method references are built once per view
    // model and the same instance reaches every child across recompositions.
    val actions = remember(viewModel) {
        ReporteProductosActions(
            cambiarRango = viewModel::cambiarRango,
            refresh = viewModel::refresh,
            cambiarMetricaVendido = viewModel::cambiarMetricaVendido,
            cambiarMetricaUtilidad = viewModel::cambiarMetricaUtilidad,
            abrirAlerta = viewModel::abrirAlerta,
            cerrarAlerta = viewModel::cerrarAlerta,
            reintentarAlerta = viewModel::reintentarAlerta,
            descargarPdf = viewModel::descargarPdf,
            cerrarAvisoPdf = viewModel::cerrarAvisoPdf,
            abrirFicha = viewModel::abrirFicha,
            cerrarFicha = viewModel::cerrarFicha,
            reintentarFicha = viewModel::reintentarFicha,
            abrirCorregirCosto = viewModel::abrirCorregirCosto,
            cerrarCorregirCosto = viewModel::cerrarCorregirCosto,
            confirmarCorregirCosto = viewModel::confirmarCorregirCosto
        )
    }

    // Content, dialog and backend dialog are emitted in this order, so both dialogs sit above the
    // content.
    ReporteProductosContent(
        state = state,
        actions = actions
    )
    // The detail dialog gets the full state and decides on its own whether an alert is open.
    AlertaDetalleDialog(state, actions)
    // The backend response dialog reads the view model's own dialogState rather than the collected
    // uiState, and closes through cerrarDialogo.
    DialogResponseBackend(
        dialogState = viewModel.dialogState,
        onDismiss = viewModel::cerrarDialogo
    )

    // Runs when the screen enters composition, and again only if a different viewModel instance is
    // passed in; plain recompositions do not restart it.
    LaunchedEffect(viewModel) {
        viewModel.cargarSiEsNecesario()
    }

    // Keeps the latest save callback without restarting the collecting effect.
    val guardar = rememberUpdatedState(guardarPdf)
    // The collection suspends for as long as the screen stays composed and is cancelled when it
    // leaves. The collector receives the State holder rather than its value, so each emitted PDF
    // goes to whichever guardarPdf was passed most recently.
    LaunchedEffect(viewModel) {
        viewModel.pdfGenerado.collect(ReporteProductosPdfCollector(viewModel, guardar))
    }
}

@Composable
fun ReporteProductosContent(
    state: ReporteProductosUiState,
    actions: ReporteProductosActions,
) {
    // Remembered without a key, starting at 1; after each composition of the report layout, the
    // SideEffect there sets it to 1 or 2.
    val columnas = remember { mutableStateOf(1) }
    // The permission check comes first, so a denied role sees neither the header nor any data,
    // even if a panel is loaded.
    if (state.permisoDenegado) {
        BloqueoPermiso()
    } else {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The header is drawn for loading, error and loaded states alike, so the range toggles
            // and the reload button stay reachable while the body is empty or failed.
            Header(state, actions)
            // Copied into a local so the compiler can smart-cast it to non-null in the else
            // branch; a property read on state would not allow that.
            val panel = state.panel
            when {
                // An error replaces the body only while there is no panel. If a reload fails while
                // an older panel exists, this branch is skipped and the old report stays on
                // screen.
                panel == null && state.error != null ->
                    ErrorStateView(modifier = Modifier.fillMaxSize(), description = state.error, onRefresh = actions.refresh)
                // No panel and no error yet: still loading
                panel == null -> ReporteProductosSkeleton()
                else -> BoxWithConstraints(Modifier.weight(1f).fillMaxWidth()) { ->
                    reporteProductosBoxContent(columnas, state, panel, actions)
                }
            }
        }
    }
}

// ---- Header: título, toggles de rango y acción principal ----
@Composable
private fun Header(
    state: ReporteProductosUiState,
    actions: ReporteProductosActions,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                horizontal = Dimens.spaceExtraLarge,
                vertical = Dimens.spaceLarge,
            ),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
    ) {
        // The title column takes weight 1f, so it gets whatever width the buttons leave and its
        // two lines are cut with an ellipsis rather than pushing the buttons off screen.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(modifier = Modifier.weight(1f)) {
                AppText(
                    text = "Productos",
                    style = AppTheme.typography.headlineMedium,
                    color = AppTheme.colorScheme.onSurface,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                AppText(
                    text = "La lente del catálogo: qué te da, qué te drena",
                    style = AppTheme.typography.bodySmall,
                    color = AppTheme.colorScheme.onSurfaceVariant,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            Row(
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // One toggle per entry in RANGOS_PRODUCTOS, marked selected by equality with
                // state.rango. The click lambda is remembered per (actions, opcion) so its
                // identity survives recomposition.
                RANGOS_PRODUCTOS.forEach { opcion ->
                    AppToolbarButton(
                        onClick = remember(actions, opcion) { { actions.cambiarRango(opcion) } },
                        label = opcion.label,
                        description = opcion.label,
                        selected = state.rango == opcion,
                    )
                }
                // Disabled while isLoading, so a reload cannot be started on top of one already
                // running.
                AppToolbarButton(
                    onClick = actions.refresh,
                    icon = AppIcons.refresh,
                    label = "Recargar",
                    enabled = !state.isLoading,
                )
            }
        }
        // Si la alerta abierta es la que generó el aviso, el aviso no se pinta aquí.
        if (state.alertaAbierta == null || state.alertaAbierta != state.pdfAvisoAlerta) {
            // Example: with alert A open and the notice tied to A, nothing is drawn here; with the
            // notice tied to B, or no alert open, the banner shows whenever pdfAviso is non-null.
            state.pdfAviso?.let { AvisoPdfBanner(it, actions.cerrarAvisoPdf) }
        }
        // Only shown for reloads after a first successful load; the first load shows the skeleton
        // instead, because the panel is still null.
        if (state.cargado && state.isLoading) {
            AppLinearProgressIndicator(modifier = Modifier.fillMaxWidth())
        }
    }
}

/**
 * Estado mostrado en el cuerpo cuando el rol no permite ver el tablero de productos.
 */
@Composable
private fun BloqueoPermiso() {
    // Fills the whole body in place of the header and the report.
    StateViewContent(
        icon = AppIcons.lock,
        iconTint = AppTheme.colorScheme.onSurfaceVariant,
        title = "Sin acceso al tablero de productos",
        description = "El análisis de rentabilidad del catálogo solo es visible para administradores.",
        modifier = Modifier.fillMaxSize(),
    )
}

// Loading skeleton layout, made of shimmer blocks arranged in two columns.
@Composable
private fun ReporteProductosSkeleton() {
    // The 0.58/0.42 weights match the two-column report layout, so the placeholders line up with
    // the real cards; the skeleton stays two-column even on narrow widths.
    Row(
        modifier = Modifier
            .fillMaxSize()
            .padding(
                start = Dimens.spaceExtraLarge,
                end = Dimens.spaceExtraLarge,
                bottom = Dimens.spaceExtraLarge,
            ),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge),
        verticalAlignment = Alignment.Top,
    ) {
        Column(
            modifier = Modifier.weight(0.58f),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
            horizontalAlignment = Alignment.Start,
        ) {
            ShimmerBlock(110.dp)
            Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge)) {
                Box(modifier = Modifier.weight(1f)) { ShimmerBlock(100.dp) }
                Box(modifier = Modifier.weight(1f)) { ShimmerBlock(100.dp) }
            }
            ShimmerBlock(130.dp)
            // The scatter placeholder uses the shared Dimens height instead of a literal like its
            // neighbours.
            ShimmerBlock(Dimens.reportScatterHeight)
        }
        Column(
            modifier = Modifier.weight(0.42f),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
            horizontalAlignment = Alignment.Start,
        ) {
            ShimmerBlock(300.dp)
            ShimmerBlock(300.dp)
            ShimmerBlock(180.dp)
        }
    }
}

// Contenido del BoxWithConstraints: dos columnas (análisis + rankings) si el
// ancho lo permite; si no, una sola columna con scroll.
@Composable
private fun BoxWithConstraintsScope.reporteProductosBoxContent(
    columnas: MutableState<Int>,
    state: ReporteProductosUiState,
    panel: ProductoPanel,
    actions: ReporteProductosActions,
) {
    // Dos columnas a partir del breakpoint definido en Dimens.
    val anchas = maxWidth >= Dimens.reportColumnsBreakpoint
    // SideEffect runs after each applied composition, so the column count is published only once
    // this layout has actually been committed, not during the composition pass itself.
    SideEffect { columnas.value = if (anchas) 2 else 1 }
    // No top padding, because the header above already has its own vertical padding.
    val padding = Modifier.padding(
        start = Dimens.spaceExtraLarge,
        end = Dimens.spaceExtraLarge,
        bottom = Dimens.spaceExtraLarge,
    )
    if (anchas) {
        // Anchura suficiente: dos columnas.
        Row(
            modifier = Modifier
                .fillMaxSize()
                .then(padding),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge),
            verticalAlignment = Alignment.Top,
        ) {
            // Each column has its own scroll state and a height bounded by fillMaxHeight, so the
            // two sides scroll independently.
            Column(
                modifier = Modifier
                    .weight(0.58f)
                    .fillMaxHeight()
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
                horizontalAlignment = Alignment.Start,
            ) {
                reporteProductosAnalisis(state, panel, actions)
            }
            // La columna derecha alterna entre los rankings y la ficha
            // del producto abierto.
            if (state.fichaAbierta) {
                // The ficha panel gets the same 0.42 weight as the rankings it replaces, so the
                // left column keeps its width when a product is opened.
                ProductoFichaPanel(
                    state = state,
                    ctx = contextoFicha(panel),
                    cerrarFicha = actions.cerrarFicha,
                    reintentarFicha = actions.reintentarFicha,
                    modifier = Modifier
                        .weight(0.42f)
                        .fillMaxHeight(),
                )
            } else {
                Column(
                    modifier = Modifier
                        .weight(0.42f)
                        .fillMaxHeight()
                        .verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
                    horizontalAlignment = Alignment.Start,
                ) {
                    reporteProductosRankings(panel, state, actions)
                }
            }
        }
    } else {
        // verticalScroll comes before padding in the modifier chain, so the padding belongs to the
        // scrolled content and the bottom space appears only at the end of the scroll.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .then(padding),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
            horizontalAlignment = Alignment.Start,
        ) {
            // In the single column, analysis always comes first and rankings follow; this branch
            // never checks fichaAbierta, so the product ficha is not shown at narrow widths.
            reporteProductosAnalisis(state, panel, actions)
            reporteProductosRankings(panel, state, actions)
        }
    }
}
