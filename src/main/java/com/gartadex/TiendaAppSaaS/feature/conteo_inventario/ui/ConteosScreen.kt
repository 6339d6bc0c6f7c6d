/*
 * Renders the desktop screen for physical inventory counts: a header with search, page size,
 * filter and create controls, a paged list of conteos, and a panel whose content follows the view
 * model's panelMode. ConteosScreen collects the view model's state, bundles its methods into
 * remembered action and callback objects, and passes them down to ConteosContent and
 * ConteosScreenBody. User input therefore reaches the view model, and the screen changes only when
 * a new uiState is published. ConteosContentBody chooses between an access-denied view, a
 * full-size form panel, or the header and list with an optional side panel, and Listado chooses
 * among error, loading, empty and table states. Keyboard shortcuts are caught at the root surface,
 * which requests focus after first composition.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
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
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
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
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.ThemeMode
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import com.gartadex.TiendaAppSaaS.core.preferences.TAMANOS_PAGINA
import com.gartadex.TiendaAppSaaS.feature.bodega.data.remote.response.BodegaResumenResponse
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoItemResponse
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoResumenResponse
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.model.ConteoPanelMode
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppChipsFiltros
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDropdownMenu
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMenuOption
import com.gartadex.TiendaAppSaaS.ui.common.components.AppPagination
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTabRow
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppToolbarButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip
import com.gartadex.TiendaAppSaaS.ui.common.components.dialogs.DialogResponseBackend
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.EmptyStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorSeccionView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.RecargaListaBox
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.StateViewContent
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.InicioFilaShimmer
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.ShimmerTabla
import com.gartadex.TiendaAppSaaS.ui.common.components.textoRango
import kotlinx.datetime.LocalDate

// Top-level screen composable: wires the view model's state, actions, permissions and dialog
// into the content, and starts the initial load.
@Composable
fun ConteosScreen(viewModel: ConteosViewModel) {
    // Collecting here makes this composable recompose on each new state, and the same snapshot
    // goes to both the content and the panel body, so both read one state in a given pass.
    val uiState by viewModel.uiState.collectAsState()

    // Rebuilt on every recomposition, so it always reflects the view model's current permission
    // flags; the list's puedeRegistrar flag comes from puedeCapturar.
    val permisos = ConteoPermisos(
        puedeCrear = viewModel.puedeCrear,
        puedeCrearRevision = viewModel.puedeCrearRevision,
        puedeVerResumen = viewModel.puedeVerResumen,
        puedeRegistrar = viewModel.puedeCapturar
    )

    // Keyed on the view model, so the bound method references are created once per view model
    // instance and the same ConteosActions object is reused across recompositions instead of new
    // lambdas each time.
    val actions = remember(viewModel) {
        ConteosActions(
            updateBusqueda = viewModel::updateBusqueda,
            cambiarFiltro = viewModel::cambiarFiltro,
            cargarPagina = viewModel::cargarPagina,
            cambiarPageSize = viewModel::cambiarPageSize,
            refresh = viewModel::refresh,
            abrirDesdeLista = viewModel::abrirDesdeLista,
            verDetalle = { resumen -> handleResumen(viewModel, resumen) },
            registrar = viewModel::abrirRegistroDesdeLista,
            refreshPanel = viewModel::refreshPanel,
            atras = viewModel::volver,
            nuevaRevision = viewModel::abrirCrear,
            nuevoInicial = viewModel::abrirCrearInicial,
            onCrearInicialObservacion = viewModel::setCrearInicialObservacion,
            onConfirmarCrearInicial = viewModel::confirmarCrearInicial,
            onCerrarCrearInicial = viewModel::cerrarCrearInicial,
            abrirFiltros = viewModel::abrirFiltros,
            limpiarFiltros = viewModel::limpiarFiltros,
            quitarFiltro = viewModel::quitarFiltro
        )
    }

    // The panel is passed as a slot lambda so ConteosContent decides where and at what size it
    // appears (side column or full-screen form), while the panel's wiring to the view model stays
    // here.
    ConteosContent(
        state = uiState,
        actions = actions,
        permisos = permisos,
        panel = { modifier ->
            ConteosScreenBody(
                modifier = modifier,
                viewModel = viewModel,
                uiState = uiState
            )
        }
    )

    // The backend response dialog reads its own state from the view model rather than from
    // uiState, and closing it goes back through cerrarDialogo.
    DialogResponseBackend(
        state = viewModel.dialogState,
        onDismiss = viewModel::cerrarDialogo
    )

    // Keyed on the view model, so it runs once after the first composition and again only if a
    // different view model instance is passed, not on each state change.
    LaunchedEffect(viewModel) { viewModel.cargarSiEsNecesario() }
}

/**
 * Opening details from the list only selects the conteo by id; nothing else from the summary is
 * passed on.
 */
private fun handleResumen(viewModel: ConteosViewModel, resumen: ConteoResumenResponse) {
    viewModel.seleccionar(resumen.id)
}

/**
 * Draws the panel for the current panelMode; each branch builds its callbacks inside
 * remember(viewModel), so they are kept while that branch stays composed and rebuilt when the
 * branch is composed again after another mode.
 */
@Composable
private fun ConteosScreenBody(
    modifier: Modifier,
    viewModel: ConteosViewModel,
    uiState: ConteosUiState
) {
    // Panel del modo actual con sus callbacks (tomado de ConteosScreenContent en ConteosScreenKt.kt,
    // con los miembros del ViewModel), recordados por ViewModel.
    when (uiState.panelMode) {
        // NONE draws nothing; in the list layout the slot is not even called then, because
        // ConteosContentBox only invokes it when a panel is open.
        ConteoPanelMode.NONE -> {
        }

        // Create form panel: warehouse, note, product search and scan, selection toggling and
        // removal, catalog sync and the final confirm all go straight to view model methods.
        ConteoPanelMode.CREAR -> ConteoCrearPanel(
            uiState,
            remember(viewModel) {
                ConteoCrearCallbacks(
                    onVolver = viewModel::volver,
                    onBodega = viewModel::setFormBodega,
                    onObservacion = viewModel::setFormObservacion,
                    onReintentarBodegas = viewModel::cargarBodegas,
                    onBuscar = viewModel::buscarProductoCrear,
                    onEscanear = viewModel::escanearProductoCrear,
                    onAlternar = viewModel::alternarProducto,
                    onQuitar = viewModel::quitarSeleccionado,
                    onSincronizar = viewModel::sincronizarCatalogo,
                    onCrear = viewModel::confirmarCrear,
                )
            },
            modifier = modifier,
        )

        // Detail panel with the largest callback set, covering cancel, confirm, seed, registro and
        // per-item actions, each with its own open and close pair; the five permission flags are
        // passed by position, so their order must match ConteoDetallePermisos.
        ConteoPanelMode.DETALLE -> ConteoDetalleContent(
            uiState,
            remember(viewModel) {
                // onContinuarCaptura reads viewModel.uiState.value at click time rather than the
                // uiState parameter, because this object is remembered once and a captured
                // parameter would keep the selection from the first composition; with no selection
                // the click does nothing.
                ConteoDetalleCallbacks(
                    onCerrar = viewModel::cerrarPanel,
                    onRecargar = viewModel::refreshDetalle,
                    onVolver = viewModel::volver,
                    onAnular = viewModel::abrirAnular,
                    onMotivoAnulacion = viewModel::updateMotivoAnulacion,
                    onConfirmarAnulacion = viewModel::confirmarAnulacion,
                    onCerrarAnular = viewModel::cerrarAnular,
                    onConfirmar = viewModel::abrirConfirmar,
                    onCerrarConfirmar = viewModel::cerrarConfirmar,
                    onConfirmarConteo = viewModel::confirmarConteo,
                    onSembrar = viewModel::abrirSembrar,
                    onCerrarSembrar = viewModel::cerrarSembrar,
                    onConfirmarSiembra = viewModel::sembrar,
                    onQuitarRechazado = viewModel::quitarRechazado,
                    // Abre la captura inicial del conteo seleccionado al momento del clic.
                    onContinuarCaptura = { viewModel.uiState.value.selectedId?.let { viewModel.abrirCapturaInicial(it, true) } },
                    onVerProductos = viewModel::abrirProductosRegistrados,
                    onRegistro = viewModel::abrirRegistro,
                    onCantidadRegistro = viewModel::setRegistroCantidad,
                    onPresentacionRegistro = viewModel::setRegistroPresentacion,
                    onReintentarPresentaciones = viewModel::cargarPresentaciones,
                    onConfirmarRegistro = viewModel::confirmarRegistro,
                    onCerrarRegistro = viewModel::cerrarRegistro,
                    onTerminar = viewModel::terminarItem,
                    onRecontar = viewModel::pedirRecontarItem,
                    onQuitarItem = viewModel::conteosScreenQuitarItemPorDefectoTarget,
                    onEliminarRegistro = viewModel::pedirEliminarRegistro,
                    onConfirmarAccionItem = viewModel::confirmarAccionItem,
                    onCerrarAccionItem = viewModel::cerrarConfirmarItem,
                )
            },
            ConteoDetallePermisos(
                viewModel.puedeAnular,
                viewModel.puedeCerrar,
                viewModel.puedeVerResumen,
                viewModel.puedeCapturar,
                viewModel.puedeQuitarItem
            ),
            modifier = modifier,
        )

        // Both product modes share one callback set.
        ConteoPanelMode.PRODUCTOS_REGISTRADOS, ConteoPanelMode.PRODUCTO_DEL_CONTEO -> {
            // Both product modes enter this single branch, so the remembered callbacks are kept
            // when switching between the registered list and a single product.
            val callbacks = remember(viewModel) {
                // Removal here goes through the desdeProducto = true variant, unlike the detail
                // panel, which uses the default; filter open, apply, clear and chip removal have
                // their own product-list methods.
                ConteoProductosCallbacks(
                    onVolver = viewModel::volver,
                    onRecargar = viewModel::refreshPanel,
                    onQuery = viewModel::setProductosRegistradosQuery,
                    onEscanear = viewModel::escanearProductoRegistrado,
                    onAbrirProducto = viewModel::abrirProductoDelConteo,
                    onTamano = viewModel::cambiarTamanoProductosRegistrados,
                    onPagina = viewModel::irAPaginaProductosRegistrados,
                    onEliminarRegistro = viewModel::pedirEliminarRegistro,
                    onQuitar = viewModel::conteosScreenQuitarItemConfirmadoTarget,
                    onConfirmarAccionItem = viewModel::confirmarAccionItem,
                    onCerrarAccionItem = viewModel::cerrarConfirmarItem,
                    onAbrirFiltros = viewModel::abrirFiltrosProductosRegistrados,
                    onCerrarFiltros = viewModel::cerrarFiltrosProductosRegistrados,
                    onAplicarFiltros = viewModel::aplicarFiltrosProductosRegistrados,
                    onLimpiarFiltros = viewModel::limpiarFiltrosProductosRegistrados,
                    onQuitarFiltro = viewModel::quitarFiltroProductosRegistrados,
                )
            }
            // Chooses the registered-products list or the single product view; only the single
            // product view also receives the capture and remove-item permission flags.
            if (uiState.panelMode == ConteoPanelMode.PRODUCTOS_REGISTRADOS) {
                ConteoProductosRegistradosPanel(uiState, callbacks, modifier = modifier)
            } else {
                ConteoProductoDelConteoPanel(
                    uiState,
                    viewModel.puedeCapturar,
                    viewModel.puedeQuitarItem,
                    callbacks,
                    modifier = modifier
                )
            }
        }

        // Capture panel; the dialog callbacks (quantity, presentation, warehouse, costs toggle,
        // retry, confirm, close) are grouped in their own nested object.
        ConteoPanelMode.CAPTURA -> ConteoCapturaPanel(
            uiState,
            remember(viewModel) {
                ConteoCapturaCallbacks(
                    onVolver = viewModel::volver,
                    onRecargar = viewModel::recargarCapturas,
                    onQuery = viewModel::setSelectorQuery,
                    onLeer = viewModel::leerCodigo,
                    onSeleccionar = viewModel::seleccionarProductoCaptura,
                    onCapturarDeNuevo = viewModel::capturarDeNuevo,
                    onSincronizar = viewModel::sincronizarCatalogoSelector,
                    dialogo = ConteoCapturaDialogCallbacks(
                        onCantidad = viewModel::setCapturaCantidad,
                        onPresentacion = viewModel::setCapturaPresentacion,
                        onMoverPresentacion = viewModel::moverPresentacionCaptura,
                        onBodega = viewModel::setCapturaBodega,
                        onAlternarCostos = viewModel::alternarCostosCaptura,
                        onReintentar = viewModel::reintentarDatosCaptura,
                        onConfirmar = viewModel::confirmarCaptura,
                        onCerrar = viewModel::cerrarDialogoCaptura,
                    ),
                )
            },
            modifier = modifier,
        )

        // Filter panel for the main list; its warehouse retry uses the same cargarBodegas call as
        // the create form.
        ConteoPanelMode.FILTROS -> ConteoFiltrosPanel(
            uiState,
            remember(viewModel) {
                ConteoFiltrosCallbacks(
                    onCerrar = viewModel::cerrarFiltros,
                    onAplicar = viewModel::aplicarFiltros,
                    onLimpiar = viewModel::limpiarFiltros,
                    onReintentarBodegas = viewModel::cargarBodegas,
                )
            },
            modifier = modifier,
        )
    }
}

/**
 * Contenido principal del modulo de conteos (desktop).
 *
 * Teclas: F5 refresca (no en formulario); Esc retrocede si hay un panel
 * abierto y ningun dialogo visible.
 */
@Composable
fun ConteosContent(
    state: ConteosUiState,
    actions: ConteosActions,
    permisos: ConteoPermisos,
    panel: @Composable (Modifier) -> Unit = {},
) {
    // Remembered so the same requester stays attached to the root surface across recompositions.
    val focus = remember { FocusRequester() }
    // Runs once after first composition, when the focusRequester modifier is already attached, so
    // the root surface holds focus and receives keys without a prior click.
    LaunchedEffect(Unit) { focus.requestFocus() }

    // Any mode other than NONE counts as an open panel; this gates the Esc shortcut, the side
    // column and the compact table.
    val abierto = state.panelMode != ConteoPanelMode.NONE
    val hayDialogo = state.hayDialogo

    // onPreviewKeyEvent on the root sees key events before the focused child, such as the search
    // field, so F5 and Esc work while typing.
    AppSurface(
        modifier = Modifier
            .fillMaxSize()
            .onPreviewKeyEvent { ev ->
                when {
                    // F5 is consumed on both key down and key up, even inside a form where it does
                    // nothing, so it never reaches children; refresh fires once per press, on key
                    // down.
                    ev.key == Key.F5 -> {
                        if (ev.type == KeyEventType.KeyDown && !state.enFormulario) actions.refresh()
                        true
                    }
                    // Esc is claimed only with a panel open and no dialog visible; otherwise this
                    // case does not match, the handler returns false and the key passes on to the
                    // focused child.
                    ev.key == Key.Escape && abierto && !hayDialogo -> {
                        if (ev.type == KeyEventType.KeyDown) actions.atras()
                        true
                    }
                    else -> false
                }
            }
            .focusRequester(focus)
            .focusable(),
        color = AppTheme.colorScheme.background,
    ) {
        // The body makes every layout choice (denied, form, or list with optional panel); the
        // surface only supplies the background, focus and key handling.
        ConteosContentBody(state, panel, actions, permisos, abierto)
    }

    // Dialogo de crear inicial sobre toda la pantalla.
    state.crearInicial?.let { dialog ->
        ConteoInicialCrearDialog(
            dialog,
            actions.onCrearInicialObservacion,
            actions.onConfirmarCrearInicial,
            actions.onCerrarCrearInicial,
        )
    }
}

// Header composable: lays out the title, the search field, the page-size and type dropdowns
// and the toolbar buttons.
@Composable
private fun Header(
    state: ConteosUiState,
    actions: ConteosActions,
    permisos: ConteoPermisos
) {
    val cs = AppTheme.colorScheme
    // Both menu flags are local state remembered per Header, not held in the view model; each
    // button sets its flag to true and the menu's dismiss sets it back to false.
    var menuPagina by remember { mutableStateOf(false) }
    var menuTipos by remember { mutableStateOf(false) }

    Column(modifier = Modifier.fillMaxWidth().padding(vertical = Dimens.spaceLarge), verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium), verticalAlignment = Alignment.CenterVertically) {
            AppText("Conteo físico", style = AppTheme.typography.headlineMedium, color = cs.onSurface, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f), maxLines = 1, overflow = TextOverflow.Ellipsis)
            // The field shows state.busqueda and sends every keystroke to updateBusqueda, so the
            // text changes only once the view model publishes the new value.
            AppTextField(value = state.busqueda, onValueChange = actions.updateBusqueda, placeholder = "Buscar por código, bodega o responsable", leadingIcon = { Icon(imageVector = AppIcons.search, contentDescription = null, tint = cs.onSurfaceVariant) }, modifier = Modifier.width(Dimens.ventasSearchWidth))

            Box {
                AppTooltip("Seleccionar cantidad por página") {
                    AppToolbarButton(
                        onClick   = { menuPagina = true },
                        label     = "${state.pageSize} por página",
                        icon      = AppIcons.pageSize,
                        trailingChevron = true
                    )
                }
                // One option per entry in TAMANOS_PAGINA, marked selected by equality with the
                // current size; for example, with pageSize 20, only the option labelled 20 is
                // checked.
                AppDropdownMenu(
                    expanded  = menuPagina,
                    onDismiss = { menuPagina = false },
                    options   = TAMANOS_PAGINA.map { n -> AppMenuOption(label = "$n", selected = n == state.pageSize, onClick = { actions.cambiarPageSize(n) }) }
                )
            }

            // Shown as selected while extra filters beyond the tab are active, the same condition
            // under which Listado shows the chip row.
            AppToolbarButton(onClick = actions.abrirFiltros, label = "Filtrar", icon = AppIcons.filterList, description = "Filtro", selected = state.hayFiltrosExtra)
            // Disabled while isLoading is true, so the button cannot trigger another refresh
            // during a load.
            AppToolbarButton(onClick = actions.refresh, label = "Recargar", icon = AppIcons.refresh, enabled = !state.isLoading)

            // Without puedeCrear, the create button and its menu are not composed at all;
            // puedeCrearRevision only enables or disables the first menu option.
            if (permisos.puedeCrear) {
                Box {
                    AppButton(onClick = { menuTipos = true }) { AppText(text = "Nuevo conteo") }
                    AppDropdownMenu(
                        expanded = menuTipos,
                        onDismiss = { menuTipos = false },
                        options = opcionesTipoConteo(
                            puedeRevision = permisos.puedeCrearRevision,
                            onRevision = actions.nuevaRevision,
                            onInicial = actions.nuevoInicial
                        )
                    )
                }
            }
        }
    }
}

// Menu options for choosing the kind of conteo; the last two are not available yet.
fun opcionesTipoConteo(
    puedeRevision: Boolean,
    onRevision: () -> Unit,
    onInicial: () -> Unit,
): List<AppMenuOption> = listOf(
    AppMenuOption(
        "Revisión puntual",
        onRevision,
        enabled = puedeRevision,
        subtitle = "Auditar productos específicos",
    ),
    AppMenuOption(
        "Conteo inicial",
        onInicial,
        subtitle = "Sembrar el stock de apertura",
    ),
    AppMenuOption(
        "Recuento total",
        {},
        enabled = false,
        subtitle = "Próximamente. Barrer todo el inventario sin bloquear ventas",
    ),
    AppMenuOption(
        "Balance físico",
        {},
        enabled = false,
        subtitle = "Próximamente. Valuar sin control de stock",
    ),
)

// List section of the conteos screen: filter tabs, active filter chips,
// error and loading states, the empty views and the paged table.
@Composable
private fun ColumnScope.Listado(
    state: ConteosUiState,
    actions: ConteosActions,
    permisos: ConteoPermisos
) {
    // Any open panel narrows the list, so the table and its shimmer use the compact column set.
    val compacta = state.panelMode != ConteoPanelMode.NONE

    // One tab per ConteoFiltroTab entry, in declaration order; selecting a tab calls cambiarFiltro
    // with that entry.
    AppTabRow(
        opciones = ConteoFiltroTab.entries,
        seleccionada = state.filtro,
        label = { it.label },
        onSelect = actions.cambiarFiltro,
        paddingPestanas = PaddingValues(horizontal = Dimens.spaceMedium),
    )

    // Each chip can be removed on its own through quitarFiltro, and the clear action removes them
    // all through limpiarFiltros.
    if (state.hayFiltrosExtra) {
        AppChipsFiltros(
            chips = chipsFiltrosConteo(state),
            onQuitar = actions.quitarFiltro,
            onLimpiar = actions.limpiarFiltros,
            modifier = Modifier.padding(horizontal = Dimens.spaceLarge, vertical = Dimens.spaceMedium),
        )
    }

    // After the list has loaded once, an error is shown as a banner above the existing content
    // instead of replacing it, and retry uses refresh.
    if (state.cargado && state.error != null) {
        ErrorSeccionView(
            message = state.error,
            onRetry = actions.refresh,
            isRetrying = state.isLoading,
            modifier = Modifier.padding(horizontal = Dimens.spaceMedium),
        )
    }

    val visibles = state.itemsVisibles
    // Branch order matters: an error before any load, then the loading shimmer, then an empty
    // server page, then an empty visible list; for example, cargado false with an error shows the
    // full error view, not the shimmer.
    when {
        !state.cargado && state.error != null -> ErrorStateView(
            description = state.error,
            onRefresh = actions.refresh,
            modifier = Modifier.fillMaxSize(),
        )
        // The shimmer shows as many placeholder rows as the current page size.
        !state.cargado -> ShimmerTabla(
            filasMaximas = state.pageSize,
            columnas = columnasShimmerConteo(compacta),
            modifier = Modifier.fillMaxSize(),
            inicio = InicioFilaShimmer.AVATAR,
        )
        // The server page itself has no rows; the wording depends on whether a tab other than
        // TODAS or an extra filter is active.
        state.page.content.isEmpty() -> {
            val conFiltro = state.filtro != ConteoFiltroTab.TODAS || state.hayFiltrosExtra
            // The create button appears only with puedeCrear and no filter, opening a revision
            // when allowed and otherwise an initial conteo; for example, with puedeCrearRevision
            // false, takeIf yields null, so the button calls nuevoInicial.
            EmptyStateView(
                icon = AppIcons.Inventory2,
                title = if (conFiltro) "Sin resultados" else "Sin conteos",
                description = if (conFiltro)
                    "Ningún conteo coincide con los filtros aplicados."
                else
                    "Aún no se han registrado conteos de inventario físico.",
                primaryButtonText = if (permisos.puedeCrear && !conFiltro) "Nuevo conteo" else null,
                onPrimaryClick = if (permisos.puedeCrear && !conFiltro)
                    (actions.nuevaRevision.takeIf { permisos.puedeCrearRevision }
                        ?: actions.nuevoInicial) else null,
                modifier = Modifier.fillMaxSize(),
            )
        }
        // The page has rows but itemsVisibles is empty; the message quotes the search text with
        // surrounding spaces trimmed.
        visibles.isEmpty() -> {
            EmptyStateView(
                icon = AppIcons.SearchOff,
                title = "Sin resultados",
                description = "No hay conteos que coincidan con \"${state.busqueda.trim()}\".",
                modifier = Modifier.fillMaxSize(),
            )
        }
        else -> {
            // weight(1f) gives the table all the height left after the tabs, chips and banner,
            // which keeps the range text and pagination below it; isLoading is passed as
            // recargando so existing rows stay on screen during a reload.
            RecargaListaBox(
                recargando = state.isLoading,
                modifier = Modifier.weight(1f),
            ) {
                listadoContenido(visibles, state, compacta, permisos, actions)
            }

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = Dimens.spaceLarge, vertical = Dimens.spaceSmall),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The range label is derived from the current page by textoRango, using "conteos"
                // as the noun.
                AppText(
                    text = state.page.textoRango("conteos"),
                    style = AppTheme.typography.labelMedium,
                    color = AppTheme.colorScheme.onSurfaceVariant,
                    maxLines = 1,
                )
                // The pager takes the remaining row width and sends the chosen page to
                // cargarPagina; it receives isLoading as well.
                AppPagination(
                    currentPage = state.page.number,
                    totalPages = state.page.totalPages,
                    isLoading = state.isLoading,
                    onPage = actions.cargarPagina,
                    modifier = Modifier.weight(1f),
                )
            }
        }
    }
}

/**
 * Both aliases are plain MutableState<Boolean>, so the compiler does not tell the page-size flag
 * from the type-menu flag.
 */
private typealias HeaderMenuPaginaState = MutableState<Boolean>

private typealias HeaderMenuTiposState = MutableState<Boolean>

// State accessors and list callbacks used by ConteosScreen and Header.
private fun State<ConteosUiState>.conteosScreenState(): ConteosUiState = value

/**
 * Reads the wrapped flag directly, which also registers a snapshot read when called during
 * composition.
 */
private fun HeaderMenuPaginaState.headerMenuPaginaValue(): Boolean = value

/**
 * Writes through to the state object, so any composable reading the flag recomposes.
 */
private fun HeaderMenuPaginaState.headerSetMenuPagina(value: Boolean) {
    this.value = value
}

/**
 * Reads the type-menu flag directly, the same as the page-size reader.
 */
private fun HeaderMenuTiposState.headerMenuTiposValue(): Boolean = value

/**
 * Writes the type-menu flag through to its state object.
 */
private fun HeaderMenuTiposState.headerSetMenuTipos(value: Boolean) {
    this.value = value
}

/**
 * Same behaviour as handleResumen: only the summary's id reaches the view model.
 */
private fun ConteosViewModel.conteosScreenSeleccionar(it: ConteoResumenResponse) {
    seleccionar(it.id)
}

/**
 * Used by the detail panel; pedirQuitarItem receives only the item, with desdeProducto left at its
 * default.
 */
private fun ConteosViewModel.conteosScreenQuitarItemPorDefectoTarget(
    it: ConteoItemResponse,
) {
    pedirQuitarItem(it)
}

/**
 * Used by the product panels; flags the removal request with desdeProducto = true.
 */
private fun ConteosViewModel.conteosScreenQuitarItemConfirmadoTarget(
    it: ConteoItemResponse,
) {
    pedirQuitarItem(it, desdeProducto = true)
}

// Places the counting list in a card, with the side panel beside it when it is open.
@Composable
private fun BoxWithConstraintsScope.ConteosContentBox(abierto: Boolean, panel: @Composable (Modifier) -> Unit, state: ConteosUiState, actions: ConteosActions, permisos: ConteoPermisos) {
    // Panel width: 45% of the available width, kept within the design limits.
    val anchoPanel = (maxWidth * 0.45f).coerceIn(Dimens.ventasDetalleMinWidth, Dimens.ventasDetalleMaxWidth)
    // For example, a maxWidth of 1000dp gives 450dp before clamping; the list card then takes
    // whatever width remains after the panel and one spaceLarge gap.
    Row(modifier = Modifier.fillMaxSize(), horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge), verticalAlignment = Alignment.Top) {
        AppElevatedCard(modifier = Modifier.weight(1f).fillMaxHeight()) {
            Column(modifier = Modifier.fillMaxSize()) {
                Listado(state, actions, permisos)
            }
        }
        // The panel is composed only while a mode is open; otherwise the card fills the whole row.
        if (abierto) {
            panel(Modifier.width(anchoPanel).fillMaxHeight())
        }
    }
}

// Body of the conteos content, the header's icon and menu button content, and the
// listing content. Uses these members declared elsewhere in this file:
// private fun Header(state: ConteosUiState, actions: ConteosActions, permisos: ConteoPermisos)
// private fun setMenuPaginaVisible(menuPagina: MutableState<Boolean>, visible: Boolean)
// private fun conteosContentConstraints(abierto: Boolean, panel: @Composable (Modifier) -> Unit, state: ConteosUiState, actions: ConteosActions, permisos: ConteoPermisos, scope: BoxWithConstraintsScope)
@Composable
private fun ConteosContentBody(state: ConteosUiState, panel: @Composable (Modifier) -> Unit, actions: ConteosActions, permisos: ConteoPermisos, abierto: Boolean) {
    // Checked first: when permission is denied, only the locked view is drawn, and neither the
    // header, the list nor the panel is composed.
    if (state.permisoDenegado) {
        StateViewContent(
            icon = AppIcons.lock,
            iconTint = AppTheme.colorScheme.error,
            title = "Acceso restringido",
            description = "No tienes el permiso necesario para ver los conteos de inventario.",
            modifier = Modifier.fillMaxSize(),
        )
        return
    }
    // In a form, the panel replaces the header and list and fills the screen with padding; F5 does
    // nothing in this state, but Esc still goes back when no dialog is shown.
    if (state.enFormulario) {
        panel(Modifier.fillMaxSize().padding(Dimens.spaceExtraLarge))
        return
    }
    // There is no top padding here because the header adds its own vertical padding.
    Column(
        modifier = Modifier.fillMaxSize().padding(start = Dimens.spaceExtraLarge, end = Dimens.spaceExtraLarge, bottom = Dimens.spaceExtraLarge),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Header(state, actions, permisos)
        // BoxWithConstraints provides the maxWidth used to size the panel, measured in the height
        // left after the header.
        BoxWithConstraints(modifier = Modifier.weight(1f).fillMaxWidth()) {
            ConteosContentBox(abierto, panel, state, actions, permisos)
        }
    }
}

/**
 * Decorative search icon with no content description, tinted with onSurfaceVariant.
 */
@Composable
private fun headerSearchIcon(cs: ColorScheme) {
    AppIcon(AppIcons.search, null, tint = cs.onSurfaceVariant)
}

/**
 * Toolbar button that opens the page-size menu through the alias setter; its label is just the
 * number, and the hint goes in description.
 */
@Composable
private fun headerMenuButton(state: ConteosUiState, menuPagina: MutableState<Boolean>) {
    AppToolbarButton(
        onClick = { menuPagina.headerSetMenuPagina(true) },
        description = "Seleccionar cantidad por página",
        label = state.pageSize.toString(),
        trailingChevron = true,
    )
}

// ── Listado ────────────────────────────────────────────────────────────────

private fun listadoEtiqueta(it: ConteoFiltroTab): String = it.label

/**
 * Row clicks go to abrirDesdeLista, the info action to verDetalle (which selects by id) and the
 * register action to registrar; puedeVerResumen and puedeRegistrar are passed to the table with
 * these actions, and selectedId lets it mark the current conteo.
 */
@Composable
private fun BoxScope.listadoContenido(visibles: List<ConteoResumenResponse>, state: ConteosUiState, compacta: Boolean, permisos: ConteoPermisos, actions: ConteosActions) {
    ConteosTabla(
        items = visibles,
        selectedId = state.selectedId,
        compacta = compacta,
        puedeVerInfo = permisos.puedeVerResumen,
        puedeRegistrar = permisos.puedeRegistrar,
        onAbrir = actions.abrirDesdeLista,
        onInfo = actions.verDetalle,
        onRegistrar = actions.registrar,
        modifier = Modifier.fillMaxSize(),
    )
}
