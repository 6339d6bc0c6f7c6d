/*
 * Builds the transfers screen in Compose. TransferenciasScreen collects the view model's UI state
 * and bundles its methods into a TransferenciasActions object, then hands both to
 * TransferenciasContentBody. That body shows one of three things: a permission message, a
 * full-screen form panel, or a header above the list-and-panel area. Listado renders the list
 * column as a chain of cases: load error, skeleton, empty page, no search matches, or a table with
 * pagination. The two TransferenciasContent overloads place that list, or a fixed side panel, next
 * to a center panel. The composables read TransferenciasUiState and send user intents through the
 * actions lambdas, so previews can drive them with sample state and default actions.
 */
package com.gartadex.TiendaAppSaaS.feature.transferencia.ui

import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.ThemeMode
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import com.gartadex.TiendaAppSaaS.feature.transferencia.data.remote.response.TransferenciaResumenResponse
import com.gartadex.TiendaAppSaaS.feature.transferencia.model.TransferenciaPanelMode
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppPagination
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTabRow
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppToolbarButton
import com.gartadex.TiendaAppSaaS.ui.common.components.dialogs.DialogResponseBackend
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.EmptyStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorSeccionView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.RecargaListaBox
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.StateViewContent
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.InicioFilaShimmer
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.ShimmerTabla
import com.gartadex.TiendaAppSaaS.ui.common.components.textoRango

// Screen entry point: wires the view model's state, actions, dialog and startup load into
// the transferencias content.
@Composable
fun TransferenciasScreen(
    viewModel: TransferenciasViewModel
) {
    // The State object is kept, not only its delegated value, because TransferenciasScreenContent
    // below receives the State itself alongside the view model.
    val stateDelegate = viewModel.uiState.collectAsState()
    val state by stateDelegate
    // Keyed on the view model, so the bound method references are built once per view model
    // instance and the same actions object survives recompositions; a different view model
    // rebuilds it.
    val actions = remember(viewModel) {
        TransferenciasActions(
            updateBusqueda = viewModel::updateBusqueda,
            cambiarFiltro = viewModel::cambiarFiltro,
            cargarPagina = viewModel::cargarPagina,
            cambiarPageSize = viewModel::cambiarPageSize,
            refresh = viewModel::refresh,
            abrirTransferencia = viewModel::seleccionar,
            refreshPanel = viewModel::refreshDetalle,
            atras = viewModel::atras,
            nuevaTransferencia = viewModel::abrirCrear
        )
    }
    // The open flag is derived here from panelMode, so any mode other than NONE counts as open;
    // the panel slot receives the modifier chosen by the body for its current layout.
    TransferenciasContentBody(
        state = state,
        actions = actions,
        puedeCrear = viewModel.puedeCrear,
        abierto = state.panelMode != TransferenciaPanelMode.NONE,
        panel = { formModifier -> TransferenciasScreenContent(viewModel, stateDelegate, formModifier) }
    )
    // The dialog state comes straight from the view model, not from uiState, and is composed after
    // the content so the dialog is drawn over it.
    val dialogState = viewModel.dialogState
    DialogResponseBackend(
        state = dialogState,
        onDismiss = viewModel::cerrarDialogo
    )
    // Keyed on the view model, so the initial load runs when the screen enters composition and
    // again only if a different view model is passed; whether a load is actually needed is decided
    // inside cargarSiEsNecesario.
    LaunchedEffect(viewModel) {
        viewModel.cargarSiEsNecesario()
    }
}

/**
 * Layout with a fixed-width side panel on the left and the injected center panel taking the rest.
 * It also owns screen-wide keyboard shortcuts, handled in the preview phase, before any focused
 * child sees the key.
 */
@Composable
fun TransferenciasContent(
    state: TransferenciasUiState,
    actions: TransferenciasActions,
    puedeCrear: Boolean,
    /** Panel central (normalmente [TransferenciasCenterPanel]); inyectable para previsualizar un panel
     * ya poblado sin depender de los singletons del ViewModel. */
    panel: @Composable (Modifier) -> Unit = { modifier -> TransferenciasCenterPanel(modifier) },
) {
    // The surface must hold focus for its key handler to receive F5 and Escape, so focus is
    // requested once on first composition.
    val focus = remember { FocusRequester() }
    LaunchedEffect(Unit) { focus.requestFocus() }

    val abierto = state.panelMode != TransferenciaPanelMode.NONE
    // A pending cancel or edit dialog blocks Escape here, so the key reaches the dialog instead of
    // closing the panel.
    val hayDialogo = state.anular != null || state.editar != null

    AppSurface(
        Modifier
            .fillMaxSize()
            .onPreviewKeyEvent { e ->
                val tecla = e.key
                // Handled keys return true for both KeyDown and KeyUp so neither event reaches
                // children, but the action itself fires only on KeyDown, once per press.
                when {
                    // F5 is always consumed; while a form is open it does nothing. For example,
                    // pressing F5 in the create form neither refreshes nor leaks to the form
                    // fields.
                    tecla == Key.F5 -> {
                        if (e.type == KeyEventType.KeyDown && !state.enFormulario) actions.refresh()
                        true
                    }
                    // Escape is consumed only when a panel is open and no dialog is pending; in
                    // every other case it falls to the else branch and propagates normally.
                    tecla == Key.Escape && abierto && !hayDialogo -> {
                        if (e.type == KeyEventType.KeyDown) actions.atras()
                        true
                    }
                    else -> false
                }
            }
            .focusRequester(focus)
            .focusable(),
        color = AppTheme.colorScheme.background,
    ) {
        // The Row's weight(1f) makes it fill the Column's remaining height, minus the horizontal
        // and vertical spacing padding.
        Column(Modifier.fillMaxSize()) {
            Row(
                Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .padding(horizontal = AppTheme.spacing.xl, vertical = AppTheme.spacing.lg),
                horizontalArrangement = Arrangement.spacedBy(AppTheme.spacing.md),
            ) {
                // The side panel has a fixed 340dp width and full height; the center panel gets
                // all remaining width through weight(1f).
                TransferenciasSidePanel(
                    state = state,
                    actions = actions,
                    modifier = Modifier.width(340.dp).fillMaxHeight(),
                )
                panel(Modifier.weight(1f).fillMaxHeight())
            }
        }
    }
}

@Composable
internal fun ColumnScope.Listado(
    state: TransferenciasUiState,
    actions: TransferenciasActions,
    puedeCrear: Boolean
) {
    // Con un panel abierto la tabla se muestra compacta.
    val compacta = state.panelMode != TransferenciaPanelMode.NONE

    // Pestañas de filtro.
    AppTabRow(
        opciones = TransferenciaFiltroTab.entries,
        seleccionada = state.filtro,
        label = { it.label },
        onSelect = actions.cambiarFiltro,
        paddingPestanas = PaddingValues(horizontal = Dimens.spaceMedium)
    )

    // Error de recarga con datos ya cargados en pantalla.
    if (state.cargado && state.error != null) {
        // This banner appears only when data is already loaded, so a failed reload keeps the stale
        // list on screen with a retry button above it.
        ErrorSeccionView(
            mensaje = state.error,
            onReintentar = actions.refresh,
            cargando = state.isLoading,
            modifier = Modifier.padding(horizontal = Dimens.spaceMedium)
        )
    }
    // Branch order matters: load error without data, then skeleton, then an empty server page,
    // then an empty filtered list. A page that has rows but no search matches therefore shows "Sin
    // resultados", not "Sin transferencias".
    val visibles = state.itemsVisibles
    when {
        // Error de carga sin datos: reintentar.
        !state.cargado && state.error != null -> ErrorStateView(
            description = state.error,
            onRefresh = actions.refresh,
            modifier = Modifier.fillMaxSize()
        )
        // Esqueleto proporcionado a las columnas visibles en el modo actual del panel.
        !state.cargado -> ShimmerTabla(
            filasMaximas = state.pageSize,
            columnas = columnasShimmerTransferencia(compacta),
            modifier = Modifier.fillMaxSize(),
            inicio = InicioFilaShimmer.AVATAR
        )
        // The create button and its click handler are both omitted when the user cannot create, so
        // the empty state shows text only.
        state.page.content.isEmpty() -> EmptyStateView(
            icon = AppIcons.swapHoriz,
            title = "Sin transferencias",
            description = "Aún no se han registrado transferencias entre bodegas.",
            primaryButtonText = if (puedeCrear) "Nueva transferencia" else null,
            onPrimaryClick = if (puedeCrear) actions.nuevaTransferencia else null,
            modifier = Modifier.fillMaxSize()
        )
        // Hay datos pero ninguno coincide con la búsqueda.
        visibles.isEmpty() -> EmptyStateView(
            icon = AppIcons.swapHoriz,
            title = "Sin resultados",
            description = "No hay transferencias que coincidan con \"${state.busqueda.trim()}\".",
            modifier = Modifier.fillMaxSize()
        )
        else -> {
            // Indicador de recarga sobre la lista visible.
            RecargaListaBox(
                recargando = state.isLoading,
                modifier = Modifier.weight(1f)
            ) {
                // The table receives only the filtered rows; a click forwards just the row id, and
                // the row matching selectedId is passed for highlighting.
                TransferenciasTabla(
                    items = visibles,
                    compacta = compacta,
                    selectedId = state.selectedId,
                    onItemClick = { actions.abrirTransferencia(it.id) }
                )
            }

            // Rango mostrado y paginación.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = Dimens.spaceLarge, vertical = Dimens.spaceSmall),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The range text takes its natural width; the pagination control after it takes
                // whatever width is left in the row.
                AppText(
                    text = state.page.textoRango("transferencias"),
                    style = AppTheme.typography.labelMedium,
                    color = AppTheme.colorScheme.onSurfaceVariant,
                    maxLines = 1
                )
                // Page index and total come from the current PageResponse; the loading flag is
                // passed through while a reload runs.
                AppPagination(
                    page = state.page.number,
                    totalPages = state.page.totalPages,
                    cargando = state.isLoading,
                    onPage = actions.cargarPagina,
                    modifier = Modifier.weight(1f)
                )
            }
        }
    }
}

/**
 * Sample state shared by the previews: loaded, row 1 selected, and the detail panel open with
 * sample detail data.
 */
fun transferenciasEstadoEjemplo(): TransferenciasUiState {
    val transferencias = transferenciasEjemplo()
    return TransferenciasUiState(
        page = PageResponse(transferencias, 2L, 1, size = 20, empty = false),
        cargado = true,
        selectedId = 1L,
        panelMode = TransferenciaPanelMode.DETALLE,
        detalle = transferenciaDetalleEjemplo()
    )
}

/** Vista completa (preview) con datos cargados y panel de detalle abierto. */
@Preview(name = "Transferencias", widthDp = 1280, heightDp = 800)
@Composable
private fun TransferenciasPreview() {
    // An empty panel lambda is injected so the preview does not touch the view model's singletons;
    // default actions are used.
    TiendaAppSaaSTheme {
        TransferenciasContent(state = transferenciasEstadoEjemplo(), actions = TransferenciasActions(), puedeCrear = false, panel = {})
    }
}

/** Vista sin panel abierto (preview). */
@Preview(name = "Transferencias sin panel oscuro", widthDp = 1280, heightDp = 800)
@Composable
private fun TransferenciasSinPanelPreview() {
    TiendaAppSaaSTheme(themeMode = ThemeMode.DARK) {
        // Copy of the sample state with the panel closed and detail cleared, rendered in the dark
        // theme.
        TransferenciasContent(state = transferenciasEstadoEjemplo().copy(panelMode = TransferenciaPanelMode.NONE, detalle = null), actions = TransferenciasActions(), puedeCrear = false, panel = {})
    }
}

/** Vista vacía (preview). */
@Preview(name = "Transferencias vacío", widthDp = 1280, heightDp = 600)
@Composable
private fun TransferenciasVaciasPreview() {
    TiendaAppSaaSTheme {
        // Loaded state with a default page and a page size of 8.
        TransferenciasContent(state = TransferenciasUiState(cargado = true, pageSize = 8), actions = TransferenciasActions(), puedeCrear = false, panel = {})
    }
}

/**
 * Layout variant without the side panel: the list card grows to fill the width, and the center
 * panel is added on the right only while a panel mode is open.
 */
@Composable
fun TransferenciasContent(
    state: TransferenciasUiState,
    actions: TransferenciasActions,
    puedeCrear: Boolean,
    modifier: Modifier = Modifier
) {
    val abierto = state.panelMode != TransferenciaPanelMode.NONE
    val panel: @Composable (Modifier) -> Unit = { panelModifier -> TransferenciasCenterPanel(panelModifier) }

    // BoxWithConstraints exposes maxWidth after the outer padding, and the panel width below is
    // derived from it.
    BoxWithConstraints(modifier = modifier.fillMaxSize().padding(Dimens.spaceMedium)) {
        // Ancho del panel: 45 % del ancho disponible, acotado entre mínimo y máximo.
        val anchoPanel = (maxWidth * 0.45f).coerceIn(
            Dimens.ventasDetalleMinWidth,
            Dimens.ventasDetalleMaxWidth
        )

        // The card's weight(1f) lets the list absorb whatever width the fixed-width panel leaves.
        // When the panel is closed, the list takes the whole row.
        Row(
            modifier = Modifier.fillMaxSize(),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
            verticalAlignment = Alignment.Top
        ) {
            AppElevatedCard(modifier = Modifier.weight(1f).fillMaxHeight()) {
                Column(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Listado(state, actions, puedeCrear)
                }
            }
            if (abierto) {
                // For example, a maxWidth of 1000dp gives 450dp, which is then clamped to the
                // configured minimum and maximum before sizing the panel.
                panel(Modifier.width(anchoPanel).fillMaxHeight())
            }
        }
    }
}

/**
 * Top-level switch in priority order: a denied permission hides everything, an open form replaces
 * header and list with the full-size panel, and otherwise the header sits above the list area.
 */
@Composable
internal fun TransferenciasContentBody(
    state: TransferenciasUiState,
    actions: TransferenciasActions,
    puedeCrear: Boolean,
    abierto: Boolean,
    panel: @Composable (Modifier) -> Unit,
) {
    when {
        state.permisoDenegado -> {
            StateViewContent(
                icon = AppIcons.lock,
                iconTint = AppTheme.colorScheme.error,
                title = "Acceso restringido",
                description = "No tienes el permiso necesario para ver las transferencias.",
                modifier = Modifier.fillMaxSize()
            )
        }
        state.enFormulario -> {
            // In form mode the same panel slot is reused, but it gets the whole screen with
            // extra-large padding instead of a side width.
            panel(Modifier.fillMaxSize().padding(Dimens.spaceExtraLarge))
        }
        else -> {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(start = Dimens.spaceExtraLarge, end = Dimens.spaceExtraLarge, bottom = Dimens.spaceExtraLarge),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Header(state, actions, puedeCrear)
                // The constrained box takes the height left under the header. Its own scope is
                // passed on so TransferenciasContentBox can read the available size.
                BoxWithConstraints(modifier = Modifier.weight(1f).fillMaxWidth()) {
                    TransferenciasContentBox(abierto, panel, state, actions, puedeCrear, this)
                }
            }
        }
    }
}

/**
 * Decorative search icon; the null content description keeps it out of accessibility
 * announcements, and its tint comes from the passed color scheme.
 */
@Composable
private fun HeaderSearchIcon(
    cs: ColorScheme,
) {
    AppIcon(
        icon = AppIcons.search,
        contentDescription = null,
        tint = cs.onSurfaceVariant
    )
}

@Composable
private fun HeaderPageSizeButton(
    state: TransferenciasUiState,
    menuPagina: MutableState<Boolean>,
) {
    // The click lambda is remembered without keys, so it keeps the MutableState captured on first
    // composition and sets it to true to open the page-size menu. The label shows the current page
    // size.
    AppToolbarButton(
        onClick = remember { { HeaderSetMenuOpen(menuPagina, true) } },
        description = "Seleccionar cantidad por página",
        label = state.pageSize.toString(),
        trailingChevron = true
    )
}

/**
 * Stored as a top-level value so the same label lambda instance is reused on every recomposition.
 */
private val ListadoTabLabel: (TransferenciaFiltroTab) -> String = { it.label }

/**
 * Forwards only the summary's id, matching how the list opens a transfer elsewhere in this file.
 */
private fun ListadoOpenItem(actions: TransferenciasActions, resumen: TransferenciaResumenResponse) {
    actions.abrirTransferencia(resumen.id)
}

@Composable
private fun ListadoBoxContent(
    visibles: List<TransferenciaResumenResponse>,
    state: TransferenciasUiState,
    compacta: Boolean,
    actions: TransferenciasActions,
    recargaListaBox: BoxScope,
) {
    // The click lambda is remembered per actions instance, so the table receives a stable callback
    // while the actions object is unchanged; the table fills the surrounding box.
    TransferenciasTabla(
        items = visibles,
        selectedId = state.selectedId,
        compacta = compacta,
        onItemClick = remember(actions) { { r: TransferenciaResumenResponse -> ListadoOpenItem(actions, r) } },
        modifier = Modifier.fillMaxSize()
    )
}
