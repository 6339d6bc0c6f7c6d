/*
 * Builds the Compose UI of the financial analytics panel: a screen entry that wires a
 * PanelAnaliticoViewModel to a stateless content tree, the width-driven layout, the hero card with
 * its chart or paged list, the PDF export dialog and design previews. PanelAnaliticoScreen
 * collects uiState, remembers one PanelAnaliticoActions bundle and runs three effects: opening the
 * requested detail in the venta or gasto ViewModel, saving each generated PDF through the caller,
 * and the first load. Everything below reads one PanelAnaliticoUiState and reports user intent
 * only through PanelAnaliticoActions lambdas, so the content composables hold no data of their
 * own. An open overlay swaps the side cards for a detail slot on wide screens and becomes a dialog
 * on narrow ones. Keyboard shortcuts need the root surface to hold focus, so focus is requested
 * once on first composition.
 */
package com.gartadex.TiendaAppSaaS.feature.dashboard.ui.analitico

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.QuetzalCard
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.dashboard.domain.GastoPeriodo
import com.gartadex.TiendaAppSaaS.feature.dashboard.domain.PosicionFinanciera
import com.gartadex.TiendaAppSaaS.feature.dashboard.domain.ResumenFinanciero
import com.gartadex.TiendaAppSaaS.feature.dashboard.domain.SerieFinancieraPunto
import com.gartadex.TiendaAppSaaS.feature.dashboard.domain.VentaGanancia
import com.gartadex.TiendaAppSaaS.feature.dashboard.ui.escalaGrafica
import com.gartadex.TiendaAppSaaS.feature.gastos.ui.GastoDetallePanel
import com.gartadex.TiendaAppSaaS.feature.gastos.ui.GastosViewModel
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.VentaDetalleConsultaPanel
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.VentaDetalleViewModel
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCheckbox
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppFilterChip
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppLinearProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppPagination
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTableRow
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.dialogs.DialogResponseBackend
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.PermisoDenegadoView
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.ShimmerBlock
import kotlin.ranges.coerceAtLeast
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime

/**
 * Stateful entry point; the detail slot it passes down picks the gasto or venta panel from the
 * current overlay, and both panels close through the same actions.cerrarDetalle used by the Escape
 * key.
 */
@Composable
fun PanelAnaliticoScreen(
    viewModel: PanelAnaliticoViewModel,
    ventaDetalle: VentaDetalleViewModel,
    gastoDetalle: GastosViewModel,
    onCerrar: () -> Unit,
    guardarPdf: suspend (PdfFinanciero) -> Boolean,
) {
    val state by viewModel.uiState.collectAsState()
    // Wrapping guardarPdf in rememberUpdatedState lets the remembered actions and the long-running
    // collector below always call the latest lambda without being rebuilt when the caller passes a
    // new one.
    val save by rememberUpdatedState(guardarPdf)
    // Keyed only on viewModel and onCerrar; guardarPdf reaches the actions through save, so a new
    // save lambda never recreates this bundle.
    val actions = remember(viewModel, onCerrar) {
        viewModel.actions(
            onCerrar = onCerrar,
            guardarPdf = { pdf -> save(pdf) },
        )
    }
    // Abre el detalle pedido en su ViewModel, guarda el PDF generado y muestra su diálogo.
    LaunchedEffect(state.overlay, state.overlayId) {
        // The effect restarts whenever overlay or overlayId changes; with a null id there is
        // nothing to open, so it stops here.
        val id = state.overlayId ?: return@LaunchedEffect
        // Any overlay value other than GASTO opens the id in the venta detail ViewModel.
        if (state.overlay == OverlayDetalle.GASTO) gastoDetalle.seleccionar(id) else ventaDetalle.abrir(id)
    }
    LaunchedEffect(viewModel) {
        // Runs for as long as this viewModel is in composition; each emitted pdf is handed to the
        // caller and the Boolean it returns goes back through pdfGuardado.
        viewModel.pdfGenerado.collect { pdf -> viewModel.pdfGuardado(save(pdf)) }
    }
    // Carga inicial de datos, solo si hace falta.
    LaunchedEffect(viewModel) { viewModel.cargarSiEsNecesario() }
    // The dialog exists only while pdf.visible is true; dismissing it from outside takes the same
    // path as the Cancelar button.
    if (state.pdf.visible) {
        AppDialog(onDismissRequest = viewModel::cerrarDialogEstadoResultados) {
            PdfDialogContent(state.pdf, state, viewModel)
        }
    }
    PanelAnaliticoContent(
        state = state,
        actions = actions,
        onCerrar = onCerrar,
        // The open overlay decides which detail panel is shown.
        detalle = { modifier ->
            if (state.overlay == OverlayDetalle.GASTO) {
                GastoDetallePanel(gastoDetalle, actions.cerrarDetalle, modifier)
            } else {
                VentaDetalleConsultaPanel(ventaDetalle, actions.cerrarDetalle, modifier)
            }
        },
    )
}

/**
 * Stateless content used by the screen; its defaults (no-op onCerrar, empty Box detail) let it be
 * composed without a ViewModel.
 */
@Composable
fun PanelAnaliticoContent(
    state: PanelAnaliticoUiState,
    actions: PanelAnaliticoActions,
    onCerrar: () -> Unit = {},
    detalle: @Composable (Modifier) -> Unit = { Box(it) },
) {
    // Foco y atajos de teclado: F5 refresca el panel y Escape cierra el detalle abierto.
    val requester = remember { FocusRequester() }
    // Runs once per entry into composition; the request only succeeds because focusRequester and
    // focusable are attached to the surface below, and without focus the F5 and Escape shortcuts
    // never fire.
    LaunchedEffect(Unit) { requester.requestFocus() }
    AppSurface(
        modifier = Modifier
            .fillMaxSize()
            .onPreviewKeyEvent { e ->
                when {
                    // Both KeyDown and KeyUp of F5 are consumed, but refresh runs only on KeyDown,
                    // so one press triggers one refresh and no child sees the key.
                    e.key == Key.F5 -> {
                        if (e.type == KeyEventType.KeyDown) actions.refresh()
                        true
                    }
                    // Escape is consumed only while an overlay is open; otherwise it falls to the
                    // else branch and returns false so other handlers still receive it.
                    e.key == Key.Escape && state.overlay != null -> {
                        if (e.type == KeyEventType.KeyDown) actions.cerrarDetalle()
                        true
                    }
                    else -> false
                }
            }
            .focusRequester(requester)
            .focusable(),
        color = AppTheme.colorScheme.background,
    ) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.spacedBy(DashboardDesignTokens.SectionGap),
        ) {
            // The box lambda re-enters BoxWithConstraintsScope with with(box) so
            // panelAnaliticoBoxContent can read maxWidth and maxHeight.
            PanelAnaliticoContentBody(state, onCerrar, actions) { box -> with(box) { panelAnaliticoBoxContent(state, actions, detalle) } }
        }
    }
}

/**
 * Side cards; DineroActualCard is skipped when there is no resumen, while the other two always
 * render.
 */
@Composable
private fun TarjetasLaterales(
    state: PanelAnaliticoUiState,
    actions: PanelAnaliticoActions,
) {
    ResultadoPeriodoCard(state, actions.toggleUtilidad)
    state.resumen?.let { DineroActualCard(it) }
    PosicionFinancieraCard(state, actions.posicion)
}

@Composable
private fun HeroPanel(
    state: PanelAnaliticoUiState,
    actions: PanelAnaliticoActions,
    modifier: Modifier = Modifier,
) {
    // Sin resumen no hay nada que mostrar en la tarjeta principal.
    val resumen = state.resumen ?: return
    AppElevatedCard(modifier = modifier.fillMaxWidth()) {
        heroPanelCardContent(state, resumen, actions)
    }
}

// ---------------------------------------------------------------- cuerpo

@Composable
private fun Body(
    state: PanelAnaliticoUiState,
    actions: PanelAnaliticoActions,
    detalle: @Composable (Modifier) -> Unit,
) {
    // Frame padded on the sides and bottom only, capped at PanelMaxWidth so the panel does not
    // stretch on very wide windows.
    AppContentFrame(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = DashboardDesignTokens.EdgePadding)
            .padding(bottom = DashboardDesignTokens.EdgePadding),
        maxWidth = DashboardDesignTokens.PanelMaxWidth,
    ) {
        Box(Modifier.fillMaxSize()) {
            // Columna principal: solo se muestra con resumen disponible o con
            // una carga en curso.
            if (state.resumen != null || state.cargando) {
                AppPanelFrame(Modifier.fillMaxSize()) {
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(horizontal = 28.dp, vertical = 22.dp),
                        verticalArrangement = Arrangement.spacedBy(DashboardDesignTokens.ContentGap),
                    ) {
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // The refresh button shows activity during a background refresh and
                            // during a full load alike.
                            TiempoLabel(state, actions.refresh)
                            RefreshBoton(
                                refrescando = state.refrescando || state.cargando,
                                onClick = actions.refresh,
                            )
                        }
                        // Re-applies the current period's rango anchored to state.hoy through
                        // cambiarRango.
                        TrendHero(state) { actions.cambiarRango(state.periodo.rango, state.hoy) }
                        StatsRow(state)
                        WarmerCoolerRow(state)
                        DonutsRow(state, actions.posicion)
                    }
                }
            } else if (state.error != null) {
                // Reached only when there is no resumen, no load in progress and an error is set;
                // with none of these the box shows nothing but a possible overlay.
                MensajeCentral(
                    modifier = Modifier.fillMaxSize(),
                    icono = { ICloudError("rgba(17,24,39,0.32)", 46.dp) },
                    titulo = "No pudimos cargar el periodo",
                    detalle = "Intentá de nuevo desde el botón Refresh.",
                )
            }
            // El detalle se monta encima solo cuando hay un overlay abierto.
            if (state.overlay != null) detalle(Modifier.fillMaxSize())
        }
    }
}

// This excerpt of the analytics panel screen holds the financial list section: the table header,
// the loading shimmer, the empty message, the detail list and the pagination.
// Used here, declared in other parts:
//   fun ErrorPanelSeccion(message: String, retry: () -> Unit, loading: Boolean)
//   private fun listaFinancieraLazyList(ventas: Boolean, state: PanelAnaliticoUiState, weights: List<Float>, actions: PanelAnaliticoActions, numericColumns: Set<Int>, scope: LazyListScope)
@Composable
private fun ListaFinanciera(
    state: PanelAnaliticoUiState,
    actions: PanelAnaliticoActions,
) {
    // Any tab other than VENTAS selects the gastos table and its page data.
    val ventas = state.tab == HeroTab.VENTAS

    // Pesos y columnas numéricas por tabla.
    val pesos = if (ventas) listOf(1.2f, 0.7f, 1.6f, 1.4f, 1.4f) else listOf(1.2f, 3f, 1.5f)
    // Zero-based column indexes: 3 and 4 are Total and Ganancia, 2 is Monto; the weight lists must
    // keep the same length as the headers (5 and 3).
    val numericas = if (ventas) setOf(3, 4) else setOf(2)

    // Emptiness is judged on the current page's content only, not on totalElements.
    val empty = if (ventas) state.ventas.content.isEmpty() else state.gastos.content.isEmpty()

    Column(
        modifier            = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        val headers = if (ventas) listOf("Fecha", "Venta", "Cliente", "Total", "Ganancia")
                      else        listOf("Fecha", "Descripción", "Monto")
        AppTableRow(headers, pesos, header = true, numericColumns = numericas)

        // weight(1f) gives the rows whatever height remains between the header row and the
        // pagination bar; clipToBounds keeps scrolled rows from drawing over them.
        Box(
            Modifier
                .weight(1f)
                .fillMaxWidth()
                .clipToBounds(),
        ) {
            // Branch order matters: an error wins over loading and loading wins over empty, so a
            // failed page keeps its error visible while a retry is in flight.
            when {
                // Retry re-requests the same page rather than resetting to the first one.
                state.detalleError != null -> ErrorPanelSeccion(
                    message = state.detalleError,
                    retry   = { actions.pagina(state.paginaActual) },
                    loading = state.isLoadingDetalle,
                )
                state.isLoadingDetalle -> Column(
                    modifier            = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
                ) {
                    // Four fixed shimmer rows stand in for the page while it loads.
                    repeat(4) { ShimmerBlock(height = Dimens.controlHeight) }
                }
                empty -> Box(
                    modifier         = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center,
                ) {
                    AppText(
                        text  = if (ventas) "Sin ventas en este rango" else "Sin gastos en este rango",
                        color = AppTheme.colorScheme.onSurfaceVariant,
                    )
                }
                // The list is rebuilt whenever the tab, page or detail period changes.
                else -> key(state.tab, state.paginaActual, state.detallePeriodo) {
                    LazyColumn(modifier = Modifier.fillMaxSize()) {
                        listaFinancieraLazyList(
                            ventas         = ventas,
                            state          = state,
                            weights        = pesos,
                            actions        = actions,
                            numericColumns = numericas,
                            scope          = this,
                        )
                    }
                }
            }
        }

        // totalPages comes from the page response matching the tab, and the loading flag is passed
        // through so paging follows the detail load.
        AppPagination(
            currentPage     = state.paginaActual,
            totalPages      = if (ventas) state.ventas.totalPages else state.gastos.totalPages,
            isLoading       = state.isLoadingDetalle,
            onPageChange    = actions.pagina,
        )
    }
}

/**
 * Placeholder shown before the first successful load: three equal-weight 90.dp blocks in a row,
 * then 300.dp and 150.dp blocks echoing the loaded layout.
 */
@Composable
private fun PanelAnaliticoSkeleton() {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(Dimens.spaceExtraLarge),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
    ) {
        Row(
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
        ) {
            repeat(3) {
                Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                    ShimmerBlock(height = 90.dp)
                }
            }
        }
        ShimmerBlock(height = 300.dp)
        ShimmerBlock(height = 150.dp)
    }
}

/**
 * Texto de variación entre dos valores ("+12.3%"). null si no aplica (sin base previa o resultado no finito).
 */
fun variacionPanel(actual: Decimal, previo: Decimal): String? {
    // A zero or negative previous total has no meaningful base, so no percentage is produced and
    // the caller shows nothing.
    if (previo.signum() <= 0) return null
    val (a, p) = escalaGrafica(listOf(actual, previo))
    // The percentage is the ratio of the two values returned by escalaGrafica minus one, times
    // 100; a ratio of 1.123 gives 12.3 and a ratio of 0.9 gives -10.
    val pct = (a.toFloat() / p.toDouble() - 1) * 100
    if (!pct.isFinite()) return null
    // Only positive changes get an explicit "+"; negatives carry their own minus from the number
    // and zero gets no sign.
    val signo = if (pct > 0) "+" else ""
    // The Double is turned into a Decimal through its string form and rendered with toFixed(1)
    // plus a percent sign, so 12.3 becomes "+12.3%".
    return "$signo${Decimal(pct.toString()).toFixed(1)}%"
}

/**
 * Card variant: with no overlay it shows the movement selector and animated ventas or gastos
 * content; with an overlay the whole card becomes the detail slot.
 */
@Composable
internal fun PanelAnaliticoContent(
    state: PanelAnaliticoUiState,
    detalle: @Composable (Modifier) -> Unit,
    actions: PanelAnaliticoActions = PanelAnaliticoActions(),
    modifier: Modifier = Modifier,
) {
    QuetzalCard(modifier = modifier.fillMaxWidth(), padding = 0.dp) {
        if (state.overlay == null) {
            Column(modifier = Modifier.padding(bottom = 10.dp)) {
                PanelAnaliticoSelectorMovimiento(
                    estado = state.movimiento,
                    onCambiar = actions.tab,
                )
                // The slide direction follows the target: moving to VENTAS brings content in from
                // the left (enfoque -1) and pushes the old one right, GASTOS the reverse; offsets
                // are a tenth of the width, so 800 px gives 80 px.
                AnimatedContent(
                    targetState = state.movimiento,
                    transitionSpec = {
                        val enfoque = if (targetState == MovimientoAnalisis.VENTAS) -1 else 1
                        (slideInHorizontally { enfoque * it / 10 } + fadeIn()).togetherWith(
                            slideOutHorizontally { -enfoque * it / 10 } + fadeOut()
                        )
                    },
                    label = "panelAnaliticoMovimiento",
                ) { movimiento ->
                    when (movimiento) {
                        MovimientoAnalisis.VENTAS -> PanelVentasContent(
                            ventas = state.ventas,
                            actions = actions,
                        )
                        MovimientoAnalisis.GASTOS -> PanelGastosContent(
                            gastos = state.gastos,
                            actions = actions,
                        )
                    }
                }
            }
        } else {
            // Bounds the detail between 350.dp and 580.dp of height so the card neither collapses
            // nor grows past the panel.
            detalle(Modifier.heightIn(min = 350.dp, max = 580.dp))
        }
    }
}

/**
 * Desktop-size preview with an empty detail slot and default actions, so no clicks do anything.
 */
@Preview(widthDp = 1440, heightDp = 900)
@Composable
private fun PanelAnaliticoPreview() {
    val hoy = LocalDate(2026, 10, 20)
    TiendaAppSaaSTheme {
        Box(Modifier.fillMaxSize().padding(24.dp), contentAlignment = Alignment.Center) {
            PanelAnaliticoContent(
                state = PreviewData.panelAnaliticoState(hoy),
                detalle = {},
            )
        }
    }
}

/**
 * Preview forcing the VENTAS movement at a medium width.
 */
@Preview(name = "Ventas con encabezado fijo", widthDp = 1040, heightDp = 900)
@Composable
private fun PanelVentasPreview() {
    val hoy = LocalDate(2026, 10, 20)
    TiendaAppSaaSTheme {
        Box(Modifier.fillMaxSize().padding(24.dp), contentAlignment = Alignment.Center) {
            PanelAnaliticoContent(
                state = PreviewData.panelAnaliticoState(
                    hoy = hoy,
                    movimiento = MovimientoAnalisis.VENTAS,
                ),
                detalle = {},
            )
        }
    }
}

/**
 * Preview forcing GASTOS at a small desktop size, top-aligned with less padding.
 */
@Preview(name = "Gastos en escritorio reducido", widthDp = 784, heightDp = 680)
@Composable
private fun PanelGastosPreview() {
    val hoy = LocalDate(2026, 10, 20)
    TiendaAppSaaSTheme {
        Box(Modifier.fillMaxSize().padding(8.dp), contentAlignment = Alignment.TopStart) {
            PanelAnaliticoContent(
                state = PreviewData.panelAnaliticoState(
                    hoy = hoy,
                    movimiento = MovimientoAnalisis.GASTOS,
                    detalleVisible = true,
                ),
                detalle = {},
            )
        }
    }
}

// Lays out the analytics panel content inside a box with constraints: side-by-side
// columns on wide screens, a stacked scroll column on narrow ones, and a detail
// dialog when an overlay is open on narrow screens.
@Composable
private fun BoxWithConstraintsScope.panelAnaliticoBoxContent(
    state: PanelAnaliticoUiState,
    actions: PanelAnaliticoActions,
    detalle: @Composable (Modifier) -> Unit
) {
    // Inside the stacked scrolling column the height is unbounded, so the hero gets an explicit
    // height: at least 420.dp, for example a 360.dp viewport gives 420.dp and a 700.dp viewport
    // gives 700.dp.
    val compactHeroHeight = maxHeight.coerceAtLeast(420.dp)

    // The same breakpoint comparison guards the dialog at the end, so the wide layout shows the
    // detail inline and only the narrow layout uses a dialog.
    if (maxWidth >= Dimens.financialPanelColumnsBreakpoint) {
        Row(
            modifier = Modifier.fillMaxSize(),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge),
            verticalAlignment = Alignment.Top
        ) {
            // Left column takes 62% of the width: KPIs on top and the hero filling the rest
            // through weight(1f).
            Column(
                modifier = Modifier
                    .weight(0.62f)
                    .fillMaxHeight(),
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
                horizontalAlignment = Alignment.Start
            ) {
                KpisPanel(state = state)
                HeroPanel(state = state, actions = actions, modifier = Modifier.weight(1f))
            }

            // In the wide layout an open detail replaces the side cards in the right 38% column
            // instead of appearing as a dialog.
            if (state.overlay != null) {
                detalle(
                    Modifier
                        .weight(0.38f)
                        .fillMaxHeight()
                )
            } else {
                // The side cards scroll on their own so a tall stack does not push the row taller
                // than the viewport.
                Column(
                    modifier = Modifier
                        .weight(0.38f)
                        .fillMaxHeight()
                        .verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
                    horizontalAlignment = Alignment.Start
                ) {
                    TarjetasLaterales(state = state, actions = actions)
                }
            }
        }
    } else {
        // Narrow layout: everything stacks in one vertical scroll, with the side cards moved below
        // the hero.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
            horizontalAlignment = Alignment.Start
        ) {
            KpisPanel(state = state)
            HeroPanel(
                state = state,
                actions = actions,
                modifier = Modifier.height(compactHeroHeight)
            )
            TarjetasLaterales(state = state, actions = actions)
        }
    }

    // On narrow screens the detail floats as a dialog capped at 740.dp wide, closed through
    // cerrarDetalle like the Escape key.
    if (maxWidth < Dimens.financialPanelColumnsBreakpoint && state.overlay != null) {
        AppDialog(onDismissRequest = actions.cerrarDetalle, maxWidth = 740.dp) {
            detalle(Modifier)
        }
    }
}

/**
 * Picks what fills the screen: the permission view, a full-screen error, the skeleton, or the
 * loaded layout with an optional inline error.
 */
@Composable
private fun PanelAnaliticoContentBody(
    state: PanelAnaliticoUiState,
    onCerrar: () -> Unit,
    actions: PanelAnaliticoActions,
    detalle: @Composable (BoxWithConstraintsScope) -> Unit,
) {
    // The permission check comes first, so a denied user sees neither the header nor any data.
    if (state.permisoDenegado) {
        PermisoDenegadoView(onCerrar, Modifier.fillMaxSize())
    } else {
        Column(modifier = Modifier.fillMaxSize()) {
            PanelFinancieroHeader(state, actions)
            if (!state.cargado && state.error != null) {
                // Nothing loaded yet and the load failed: full-screen error.
                ErrorStateView(
                    title = "Sin conexión con el servidor",
                    description = state.error,
                    onRefresh = actions.refresh,
                    modifier = Modifier.fillMaxSize(),
                )
            } else if (!state.cargado) {
                // Not loaded and no error yet means the first load is still running.
                PanelAnaliticoSkeleton()
            } else {
                // Data already shown: keep it and report the error inline.
                if (state.error != null) {
                    ErrorPanelSeccion(state.error, actions.refresh, state.isLoading)
                }
                // weight(1f) fills the height left under the header, and BoxWithConstraints
                // measures that space for the layout chosen inside.
                BoxWithConstraints(
                    modifier = Modifier.weight(1f).padding(Dimens.spaceExtraLarge),
                ) {
                    PanelAnaliticoContentLayout(state, actions, detalle, this)
                }
            }
        }
    }
}

/**
 * Header controls for the hero card: a title, a show-amounts toggle on the chart tab only, and one
 * filter chip per HeroTab entry.
 */
@Composable
internal fun FlowRowScope.HeroPanelTabs(
    state: PanelAnaliticoUiState,
    actions: PanelAnaliticoActions,
) {
    // The title reads "Gastos" only on the GASTOS tab; VENTAS and GRAFICA both show "Ventas".
    AppText(
        if (state.tab == HeroTab.GASTOS) "Gastos" else "Ventas",
        style = AppTheme.typography.titleSmall,
    )
    if (state.tab == HeroTab.GRAFICA) {
        AppIconButton(actions.toggleMontos) {
            AppIcon(
                if (state.mostrarMontos) AppIcons.Visibility else AppIcons.VisibilityOff,
                if (state.mostrarMontos) "Ocultar montos" else "Ver montos",
            )
        }
    }
    // Each chip's click lambda is remembered per actions and tab so recomposition hands the chip
    // the same callback instead of a new one.
    HeroTab.entries.forEach { tab ->
        AppFilterChip(
            state.tab == tab,
            remember(actions, tab) { { actions.tab(tab) } },
            { AppText(tab.label) },
        )
    }
}

// Members used here and declared in other parts:
//   @Composable private fun ListaFinanciera(state: PanelAnaliticoUiState, actions: PanelAnaliticoActions)
//   fun variacionPanel(actual: Decimal, previo: Decimal): String?
//   @Composable private fun heroPanelFlowContent(state: PanelAnaliticoUiState, actions: PanelAnaliticoActions, scope: FlowRowScope)

// Card content of the hero panel: controls, total with its period, comparison
// with the previous period and the chart or the financial list.
@Composable
private fun ColumnScope.heroPanelCardContent(
    state: PanelAnaliticoUiState,
    resumen: ResumenFinanciero,
    actions: PanelAnaliticoActions,
) {
    // Fills the card with extra-large padding; the last child takes the remaining height through
    // weight(1f).
    Column(
        modifier = Modifier.fillMaxSize().padding(Dimens.spaceExtraLarge),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
    ) {
        // Header interno: controles del panel en un FlowRow para que jamas clippee.
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            itemVerticalAlignment = Alignment.CenterVertically,
        ) {
            // heroPanelFlowContent receives the FlowRowScope explicitly so it can lay its items
            // out inside this row.
            heroPanelFlowContent(state, actions, this)
        }

        // The headline total is gastos on the GASTOS tab and ventasTotal on VENTAS and GRAFICA.
        val total = if (state.tab == HeroTab.GASTOS) resumen.gastos else resumen.ventasTotal
        AppText(
            text = total.formatCurrencyWithSymbol(),
            style = AppTheme.typography.headlineMedium,
            fontWeight = FontWeight.Bold,
        )
        // Shows the period bounds of the resumen, joined as "desde al hasta".
        AppText(
            text = fechaPanel(resumen.desde) + " al " +
                fechaPanel(resumen.hasta),
            style = AppTheme.typography.bodySmall,
            color = AppTheme.colorScheme.onSurfaceVariant,
        )

        // Comparison with the previous period: previous total + % variation.
        // Not shown on the Gastos tab.
        if (state.comparando && state.ventasPrevias != null && state.tab != HeroTab.GASTOS) {
            val previo = state.ventasPrevias
            val actual = resumen.ventasTotal
            Row(
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
                verticalAlignment = Alignment.Top,
            ) {
                AppText(
                    text = "vs. ${previo.formatCurrencyWithSymbol()}",
                    style = AppTheme.typography.bodySmall,
                )
                // The percentage is omitted when variacionPanel returns null, leaving only the
                // previous total.
                variacionPanel(actual, previo)?.let { txt ->
                    AppText(text = txt, style = AppTheme.typography.labelLarge)
                }
            }
        }

        // Estado de progreso INMEDIATAMENTE DEBAJO del header (no en medio del panel).
        // El cuerpo NO se reemplaza por un spinner: queda VISIBLE (tenue mientras carga
        // la serie) para no tapar el gráfico Ventas/Gastos ni el contorno de la card.
        if (state.isLoading || state.isLoadingSerie || state.isLoadingDetalle || state.isLoadingComparacion) {
            AppLinearProgressIndicator(Modifier.fillMaxWidth())
        }
        // Only series loading dims the body; list and comparison loading show the progress bar
        // above but keep full opacity.
        BoxWithConstraints(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .alpha(if (state.isLoadingSerie) 0.55f else 1f),
        ) {
            // GRAFICA shows the chart; other tabs show the paged list. Worked chart height: a
            // 400.dp box gives 368.dp, a 150.dp box gives 118.dp, raised to the 180.dp floor.
            if (state.tab == HeroTab.GRAFICA) {
                // Chart height follows the available space; 300.dp when unbounded.
                val altura = if (maxHeight.value.isFinite()) {
                    (maxHeight - 32.dp).coerceAtLeast(180.dp)
                } else {
                    300.dp
                }
                GraficaPanelAnalitico(
                    state,
                    actions.refresh,
                    chartHeight = altura,
                )
            } else {
                ListaFinanciera(state, actions)
            }
        }
    }
}

/**
 * Adds one lazy item per row of the current page; rows are keyed by ventaId or gastoId so they
 * keep their state when the page reloads, and LazyColumn requires those keys to be unique.
 */
internal fun LazyListScope.listaFinancieraContent(
    ventas: Boolean,
    state: PanelAnaliticoUiState,
    weights: List<Float>,
    actions: PanelAnaliticoActions,
    numericColumns: Set<Int>
) {
    if (ventas) {
        items(
            items = state.ventas.content,
            key = { it.ventaId }
        ) { venta -> ventaFila(venta, state, weights, actions, numericColumns) }
    } else {
        items(
            items = state.gastos.content,
            key = { it.gastoId }
        ) { gasto -> gastoFila(gasto, weights, actions, numericColumns) }
    }
}

/** Alterna la opción de comparar del PDF; el valor recibido no se usa. */
private fun pdfToggleCompararHandler(viewModel: PanelAnaliticoViewModel, comparar: Boolean) =
    viewModel.pdfToggleComparar()

/** Etiqueta del botón "Generar PDF". */
@Composable
private fun RowScope.PdfButtonContent(pdf: EstadoResultadosPdfState) {
    // The button label switches to "Generando…" while generation runs.
    AppText(if (pdf.generando) "Generando…" else "Generar PDF")
}

// Content of the PDF export dialog: period selector, comparison option, error and actions.
@Composable
private fun PdfDialogContent(
    pdf: EstadoResultadosPdfState,
    state: PanelAnaliticoUiState,
    viewModel: PanelAnaliticoViewModel,
) {
    // Every control in the dialog is disabled while pdf.generando is true, so period, comparison
    // and closing cannot change mid-generation.
    Column(
        modifier = Modifier.padding(Dimens.spaceExtraLarge),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
        horizontalAlignment = Alignment.Start,
    ) {
        AppText("Estado de resultados", style = AppTheme.typography.titleLarge)
        AppText(
            "Documento formal de pérdidas y ganancias del periodo, en PDF.",
            style = AppTheme.typography.bodySmall,
        )

        AppText("Periodo", style = AppTheme.typography.labelLarge)
        // The PDF keeps its own periodo in the pdf state, changed through pdfCambiarRango and
        // separate from the panel's period.
        SelectorPeriodoFinanciero(
            periodo = pdf.periodo,
            hoy = state.hoy,
            onChange = viewModel::pdfCambiarRango,
            enabled = !pdf.generando,
        )

        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            // The checked value passed in is ignored; each click simply toggles the option in the
            // ViewModel.
            AppCheckbox(
                checked = pdf.comparar,
                onCheckedChange = { viewModel.pdfToggleComparar() },
                enabled = !pdf.generando,
            )
            AppText("Incluir comparación")
        }

        // The error line appears only while pdf.error holds a message.
        pdf.error?.let { error ->
            AppText(
                text = error,
                color = AppTheme.colorScheme.error,
                style = AppTheme.typography.bodySmall,
            )
        }

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top,
        ) {
            AppTextButton(
                onClick = viewModel::cerrarDialogEstadoResultados,
                enabled = !pdf.generando,
            ) {
                AppText("Cancelar")
            }
            // Starts generation in the ViewModel; the same generando flag then disables this
            // button and switches its label.
            AppButton(
                onClick = viewModel::generarEstadoResultados,
                enabled = !pdf.generando,
            ) {
                PdfButtonContent(pdf)
            }
        }
    }
}

/** Vista normal con datos de muestra. */
@Composable
private fun PanelAnaliticoPreviewBody(hoy: LocalDate) {
    // Sample view built from an empty resumen with totals overridden, an empty financial position
    // and a two-point series.
    val base = ResumenFinanciero.vacio(hoy)
    val resumen = base.copy(
        ventasTotal = Decimal("46420"),
        utilidadBruta = Decimal("15220"),
        gastos = Decimal("6770"),
        utilidadNeta = Decimal("8450"),
        cantidadVentas = 312,
    )
    val posicion = PosicionFinanciera.vacia()
    val serie = listOf(
        SerieFinancieraPunto(LocalDate(2026, 10, 19), "19/10",
            Decimal("1800"), Decimal.ZERO, Decimal.ZERO),
        SerieFinancieraPunto(hoy, "20/10", Decimal("2300"),
            Decimal.ZERO, Decimal.ZERO),
    )
    PanelAnaliticoContent(
        state = PanelAnaliticoUiState(
            hoy = hoy, resumen = resumen, posicion = posicion, serie = serie,
        ),
        actions = PanelAnaliticoActions(),
    )
}

/** Pestaña Ventas con items mockeados. */
@Composable
private fun PanelVentasPreviewBody(hoy: LocalDate) {
    // Sample VENTAS tab: the resumen only overrides the sales total and count.
    val resumen = ResumenFinanciero.vacio(hoy).copy(
        ventasTotal = Decimal("46420"),
        cantidadVentas = 60L,
    )
    // Thirty identical rows with distinct ids fill page one of two, matching size 30 and
    // totalElements 60 in the page below.
    val items = (1L..30L).map { id ->
        VentaGanancia(
            id, id, LocalDateTime(2026, 10, 20, 10, 30),
            "Comercial San Miguel $id", Decimal("12500.50"),
            Decimal("10000.25"), 3L, 0L,
        )
    }
    val page = PageResponse(
        content = items, totalElements = 60, totalPages = 2,
        size = 30, last = false, empty = false,
    )
    PanelAnaliticoContent(
        state = PanelAnaliticoUiState(
            hoy = hoy, resumen = resumen, posicion = PosicionFinanciera.vacia(),
            tab = HeroTab.VENTAS, ventas = page,
        ),
        actions = PanelAnaliticoActions(),
    )
}

/** Pestaña Gastos con items mockeados. */
@Composable
private fun PanelGastosPreviewBody(hoy: LocalDate) {
    val resumen = ResumenFinanciero.vacio(hoy).copy(
        gastos = Decimal("8500"),
    )
    // Thirty sample expenses with distinct ids and codes "G-1" to "G-30", all dated the preview
    // day.
    val items = (1L..30L).map { id ->
        GastoPeriodo(
            id, "G-$id", hoy,
            "Pago de servicios y mantenimiento del local $id", null, null, null,
            Decimal("1500.50"),
        )
    }
    // Same paging shape as the ventas sample: page one of two, 30 per page, 60 in total.
    val page = PageResponse(
        content = items, totalElements = 60, totalPages = 2,
        size = 30, last = false, empty = false,
    )
    PanelAnaliticoContent(
        state = PanelAnaliticoUiState(
            hoy = hoy, resumen = resumen, posicion = PosicionFinanciera.vacia(),
            tab = HeroTab.GASTOS, gastos = page,
        ),
        actions = PanelAnaliticoActions(),
    )
}
