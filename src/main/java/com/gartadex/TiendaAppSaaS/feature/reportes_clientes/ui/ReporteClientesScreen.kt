/*
 * Renders the customer report dashboard from a ReporteClientesUiState. The entry composable
 * collects the view model's state flow and bundles its methods into a ReporteClientesActions. It
 * passes both to ReporteClientesContent, which shows a permission block, the loaded cards, a
 * full-screen error or a shimmer skeleton. Content keeps a small amount of local UI state: the
 * selected location metric and whether the all-locations or full-ranking dialog is open. It places
 * the cards in two scrolling columns or one stacked column depending on measured width, and both
 * F5 and the header button route to the same refresh action.
 */
package com.gartadex.TiendaAppSaaS.feature.reportes_clientes.ui

import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.ThemeMode
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.reportes_clientes.domain.AgingBucket
import com.gartadex.TiendaAppSaaS.feature.reportes_clientes.domain.CarteraResumen
import com.gartadex.TiendaAppSaaS.feature.reportes_clientes.domain.Deudor
import com.gartadex.TiendaAppSaaS.feature.reportes_clientes.domain.Segmentacion
import com.gartadex.TiendaAppSaaS.feature.reportes_clientes.domain.SegmentoTipo
import com.gartadex.TiendaAppSaaS.feature.reportes_clientes.domain.SegmentoUbicacion
import com.gartadex.TiendaAppSaaS.feature.reportes_clientes.domain.TopCliente
import com.gartadex.TiendaAppSaaS.ui.common.components.AppLinearProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppToolbarButton
import com.gartadex.TiendaAppSaaS.ui.common.components.dialogs.DialogResponseBackend
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.StateViewContent
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.ShimmerBlock
import kotlinx.datetime.LocalDateTime

/**
 * Tablero "Clientes": dos columnas (~58/42) en escritorio, apiladas bajo el breakpoint.
 * Columna izquierda: cartera de crédito y clientes con saldo. Columna derecha: segmentación
 * (por tipo y por ubicación) y top de clientes del período. Se recarga con el botón o con F5.
 * Cartera y saldos son a hoy; el rango afecta top, ventas y nuevos clientes.
 */
@Composable
fun ReporteClientesScreen(
    viewModel: ReporteClientesViewModel,
    /** Callback para abrir un cliente por su id. */
    abrirCliente: ((Long) -> Unit)? = null,
) {
    // collectAsState turns the uiState flow into Compose state, so each new emission recomposes
    // the whole screen with the latest value.
    val state by viewModel.uiState.collectAsState()
    // Keyed on viewModel and abrirCliente, so the actions bundle is rebuilt only when one of them
    // changes and children otherwise get the same instance across recompositions. The constructor
    // is positional here, so this argument order must match the ReporteClientesActions parameter
    // order.
    val actions = remember(viewModel, abrirCliente) {
        ReporteClientesActions(
            viewModel::cambiarRango,
            viewModel::refresh,
            viewModel::cambiarEstadoDeudor,
            viewModel::cargarPaginaDeudores,
            viewModel::cargarPaginaTop,
            viewModel::reintentarCartera,
            viewModel::reintentarDeudores,
            viewModel::reintentarSegmentacion,
            viewModel::reintentarTop,
            abrirCliente,
        )
    }
    ReporteClientesContent(state, actions)
    // The dialog reads viewModel.dialogState directly rather than a field of uiState, and closing
    // it calls cerrarDialogo.
    DialogResponseBackend(viewModel.dialogState, viewModel::cerrarDialogo)
    // Keyed on viewModel, so the load call runs once per view model instance, not on every
    // recomposition; whether it actually fetches is decided inside cargarSiEsNecesario.
    LaunchedEffect(viewModel) { viewModel.cargarSiEsNecesario() }
}

@Composable
fun ReporteClientesContent(
    state: ReporteClientesUiState,
    actions: ReporteClientesActions,
) {
    // The surface must hold focus for its key handler to see F5, so focus is requested once on
    // first composition; focusable() below makes the surface a valid focus target.
    val focus = remember { FocusRequester() }
    LaunchedEffect(Unit) { focus.requestFocus() }

    // Kept in local remembered state rather than the view model, so it survives recomposition but
    // resets when this composable leaves composition. The segmentation card and the all-locations
    // dialog share it, so both show the same metric.
    var metrica by remember { mutableStateOf(MetricaUbicacion.CLIENTES) }
    var verZonas by remember { mutableStateOf(false) }
    var verRanking by remember { mutableStateOf(false) }

    // A preview handler runs before the focused descendant gets the event, so F5 still reaches it
    // while a child inside the surface holds focus.
    AppSurface(
        modifier = Modifier
            .fillMaxSize()
            .onPreviewKeyEvent { event ->
                when (event.key) {
                    // Every F5 event, down or up, returns true and is consumed, but only KeyDown
                    // calls refresh, so one press and release gives a single refresh call.
                    Key.F5 -> {
                        if (event.type == KeyEventType.KeyDown) actions.refresh()
                        true
                    }
                    else -> false
                }
            }
            .focusRequester(focus)
            .focusable(),
        color = AppTheme.colorScheme.background,
    ) {
        // Returning from the AppSurface lambda skips the header and all cards; the dialogs further
        // down are outside the surface and still compose if their flags are set.
        if (state.sinPermiso) {
            BloqueoPermiso()
            return@AppSurface
        }

        Column(Modifier.fillMaxSize()) {
            Header(state, actions)
            // Branch order matters: once cargado is true the cards show even if errorSegmentacion
            // is set, with per-card retry actions passed down. The full-screen error appears only
            // before the first successful load, and the skeleton covers the rest.
            when {
                state.cargado -> BoxWithConstraints(Modifier.weight(1f).fillMaxWidth()) {
                    // BoxWithConstraints supplies the width left after the header; a width exactly
                    // equal to the breakpoint still gets two columns because the check is >=.
                    val dosColumnas = this.maxWidth >= Dimens.reportColumnsBreakpoint

                    // Each section is held as a composable lambda so the same cards can be placed
                    // in either layout without duplicating the calls.
                    val zonaCartera: @Composable () -> Unit = {
                        if (state.mostrarCartera) {
                            CarteraCard(state, actions.reintentarCartera)
                            ClientesConSaldoCard(state, actions)
                        } else {
                            CarteraSinAcceso()
                        }
                    }
                    
                    val segmentacion: @Composable () -> Unit = {
                        SegmentacionCard(
                            state = state,
                            actions = actions,
                            metrica = metrica,
                            onMetrica = { metrica = it },
                            abrirTodas = { verZonas = true },
                        )
                    }
                    
                    val top: @Composable () -> Unit = {
                        TopClientesCard(state, actions, abrirTodos = { verRanking = true })
                    }

                    // Only start, end and bottom are padded because the header's own vertical
                    // padding already separates it from the cards.
                    val contentPadding = Modifier.padding(
                        start = Dimens.spaceExtraLarge,
                        end = Dimens.spaceExtraLarge, bottom = Dimens.spaceExtraLarge,
                    )
                    if (dosColumnas) {
                        Row(
                            Modifier.fillMaxSize().then(contentPadding),
                            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge),
                            verticalAlignment = Alignment.Top,
                        ) {
                            // Each column scrolls on its own with its own scroll state. The
                            // weights split the width left after padding and the gap; for example,
                            // 1000dp left gives 580dp and 420dp.
                            Column(
                                Modifier.weight(0.58f).fillMaxHeight()
                                    .verticalScroll(rememberScrollState()),
                                verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
                            ) {
                                zonaCartera()
                            }
                            Column(
                                Modifier.weight(0.42f).fillMaxHeight()
                                    .verticalScroll(rememberScrollState()),
                                verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
                            ) {
                                segmentacion()
                                top()
                            }
                        }
                    } else {
                        // verticalScroll is applied before the padding, so the padding sits inside
                        // the scrolled content and the bottom gap scrolls into view at the end.
                        Column(
                            Modifier.fillMaxSize().verticalScroll(rememberScrollState())
                                .then(contentPadding),
                            verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
                        ) {
                            zonaCartera()
                            segmentacion()
                            top()
                        }
                    }
                }
                state.errorSegmentacion != null -> ErrorStateView(
                    description = state.errorSegmentacion, onRefresh = actions.refresh,
                    modifier = Modifier.fillMaxSize(),
                )
                else -> ReporteClientesSkeleton()
            }
        }
    }

    // Composed outside the surface and fed the same metrica as the card, so the dialog opens on
    // the metric already chosen.
    if (verZonas) {
        TodasUbicacionesDialog(
            ubicaciones = state.segmentacion.porUbicacion,
            metrica = metrica,
            onClose = { verZonas = false },
        )
    }
    
    // The card and the dialog both read the same state.topClientes page, so paging inside the
    // dialog also moves the card.
    if (verRanking) {
        RankingCompletoDialog(
            state = state,
            actions = actions,
            onClose = {
                verRanking = false
                // Restaura la tarjeta a la página 1 al cerrar el modal
                if (state.topClientes.number != 0) {
                    // Page numbers are zero-based, so 0 is the first page; the check skips a
                    // redundant load when the card is already there.
                    actions.paginaTop(0)
                }
            },
        )
    }
}

@Composable
private fun Header(state: ReporteClientesUiState, actions: ReporteClientesActions) {
    // Short alias for the theme colour scheme used by every text in the header.
    val cs = AppTheme.colorScheme
    Column(
        Modifier.fillMaxWidth().padding(
            horizontal = Dimens.spaceExtraLarge, vertical = Dimens.spaceLarge,
        ),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
    ) {
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(Modifier.weight(1f)) {
                AppText(
                    "Clientes", style = AppTheme.typography.headlineMedium,
                    fontWeight = FontWeight.Bold, color = cs.onSurface,
                    maxLines = 1, overflow = TextOverflow.Ellipsis,
                )
                AppText(
                    "Cartera de crédito, segmentación y top del período",
                    style = AppTheme.typography.bodySmall,
                    color = cs.onSurfaceVariant,
                    maxLines = 1, overflow = TextOverflow.Ellipsis,
                )
            }
            Row(
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Selector de rango segmentado.
                RANGOS_CLIENTES.forEach { opcion ->
                    AppToolbarButton(
                        onClick = { actions.cambiarRango(opcion) },
                        label = opcion.label,
                        description = opcion.label,
                        selected = state.rango == opcion,
                    )
                }
                // Disabled while cargando so repeated clicks don't start overlapping reloads; the
                // F5 handler has no such check.
                AppToolbarButton(
                    onClick = actions.refresh, label = "Recargar", icon = AppIcons.refresh,
                    enabled = !state.cargando,
                )
            }
        }
        AppText(
            "El rango cambia top, ventas y nuevos — cartera y saldos son a hoy",
            style = AppTheme.typography.labelSmall, color = cs.onSurfaceVariant,
        )
        // Requiring both flags limits the bar to reloads after a first load; the initial load
        // shows the skeleton instead.
        if (state.cargado && state.cargando) {
            AppLinearProgressIndicator(Modifier.fillMaxWidth())
        }
    }
}

@Composable
private fun BloqueoPermiso() {
    StateViewContent(
        modifier = Modifier.fillMaxSize(),
        icon = AppIcons.lock,
        iconTint = AppTheme.colorScheme.onSurfaceVariant,
        title = "Sin acceso al tablero de clientes",
        description = "El análisis de cartera y comportamiento solo es visible para administradores.",
    )
}

@Composable
private fun ReporteClientesSkeleton() {
    // The skeleton always uses the 58/42 two-column split because it is not inside
    // BoxWithConstraints; block heights are fixed placeholders.
    Row(
        Modifier.fillMaxSize().padding(
            start = Dimens.spaceExtraLarge, end = Dimens.spaceExtraLarge,
            bottom = Dimens.spaceExtraLarge,
        ),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge),
        verticalAlignment = Alignment.Top,
    ) {
        Column(
            Modifier.weight(0.58f),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
        ) {
            ShimmerBlock(height = 220.dp)
            ShimmerBlock(height = 320.dp)
        }
        Column(
            Modifier.weight(0.42f),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
        ) {
            ShimmerBlock(height = 300.dp)
            ShimmerBlock(height = 240.dp)
        }
    }
}

// ── Preview (estado de ejemplo) ───────────────────

internal fun estadoEjemplo(): ReporteClientesUiState {
    // A fixed timestamp keeps previews deterministic; every sample top client uses it for its date
    // field.
    val ahora = LocalDateTime(2026, 10, 20, 10, 30)
    // The sample figures agree with each other. The aging buckets add up to the receivable total:
    // 9200 + 5100 + 2150 + 2000 = 18450. Utilization is 18450 / 30000 = 61.5 %. Both page blocks
    // list fewer rows than totalElements because only one page's content is included.
    return ReporteClientesUiState(
        mostrarCartera = true,
        cargado = true,
        cartera = CarteraResumen(
            totalPorCobrar = Decimal("18450.00"),
            clientesConDeuda = 7L,
            limiteOtorgado = Decimal("30000.00"),
            utilizacionPct = Decimal("61.5"),
            aging = listOf(
                AgingBucket("0-30", Decimal("9200"), 4L),
                AgingBucket("31-60", Decimal("5100"), 2L),
                AgingBucket("61-90", Decimal("2150"), 1L),
                AgingBucket("+90", Decimal("2000"), 1L),
            ),
            bloqueados = 1L,
        ),
        deudores = PageResponse(
            content = listOf(
                Deudor(1L, "Distribuidora El Progreso", "Abarrotería", Decimal("6200"), Decimal("1800"), 0, false),
                Deudor(2L, "Farmacia La Cruz", null, Decimal("4100"), Decimal("-300"), 12, false),
                Deudor(3L, "Tienda El Sol", "Miscelánea", Decimal("3150"), Decimal("850"), 0, true),
                Deudor(4L, "Comercial Maya", null, Decimal("3000"), Decimal("2000"), 0, false),
            ),
            totalElements = 24, totalPages = 2, size = 20, last = false, empty = false,
        ),
        segmentacion = Segmentacion(
            porTipo = listOf(
                SegmentoTipo("MAYORISTA", 8, 12L, Decimal("22400"), Decimal("48")),
                SegmentoTipo("MINORISTA", 14, 30L, Decimal("15300"), Decimal("33")),
                SegmentoTipo("CONSUMIDOR", 22, 60L, Decimal("8800"), Decimal("19")),
            ),
            porUbicacion = listOf(
                SegmentoUbicacion(1, "Zona 1", "#4C7DF0", 12L, 20L, Decimal("18400")),
                SegmentoUbicacion(2, "Aldea El Naranjo", "#16A67B", 8L, 15L, Decimal("9200")),
                SegmentoUbicacion(3, "Cabecera", "#EF6C4D", 5L, 9L, Decimal("4100")),
            ),
            nuevos = 6L,
            activos = 38L,
            inactivos = 11L,
        ),
        topClientes = PageResponse(
            content = listOf(
                TopCliente(1, "Distribuidora El Progreso", "Abarrotería", Decimal("48200"), 32, Decimal("1506"), ahora),
                TopCliente(2, "Farmacia La Cruz", null, Decimal("31400"), 21, Decimal("1495"), ahora),
                TopCliente(3, "Tienda El Sol", "Miscelánea", Decimal("22900"), 18, Decimal("1272"), ahora),
                TopCliente(4, "Comercial Maya", null, Decimal("18300"), 14, Decimal("1307"), ahora),
                TopCliente(5, "Abarrotería Luz", null, Decimal("15100"), 12, Decimal("1258"), ahora),
            ),
            totalElements = 25, totalPages = 2, size = 20, last = false, empty = false,
        ),
        desde = "2026-10-01",
        hasta = "2026-10-20",
        carteraCargada = true,
        deudoresCargados = true,
    )
}

@Preview(name = "Tablero Clientes", widthDp = 1280, heightDp = 860)
@Composable
private fun ReporteClientesPreview() {
    TiendaAppSaaSTheme {
        // Runs only the stateless content, so no view model, loading effect or backend dialog is
        // involved.
        ReporteClientesContent(
            state = estadoEjemplo(),
            actions = ReporteClientesActions({}, {}, {}, {}, {}, {}, {}, {}, {}, null),
        )
    }
}

@Preview(name = "Tablero Clientes reducido sin crédito", widthDp = 800, heightDp = 860)
@Composable
private fun ReporteClientesSinCreditoPreview() {
    TiendaAppSaaSTheme {
        val base = estadoEjemplo()
        ReporteClientesContent(
            state = base.copy(
                mostrarCartera = false, sinPermisoCartera = true,
            ),
            actions = ReporteClientesActions({}, {}, {}, {}, {}, {}, {}, {}, {}, null),
        )
    }
}

@Preview(name = "Tablero Clientes oscuro", widthDp = 1280, heightDp = 860)
@Composable
private fun ReporteClientesDarkPreview() {
    // The same sample state rendered with the dark theme mode, to check colours on the dark
    // scheme.
    TiendaAppSaaSTheme(themeMode = ThemeMode.DARK) {
        ReporteClientesContent(
            state = estadoEjemplo(),
            actions = ReporteClientesActions({}, {}, {}, {}, {}, {}, {}, {}, {}, null),
        )
    }
}
