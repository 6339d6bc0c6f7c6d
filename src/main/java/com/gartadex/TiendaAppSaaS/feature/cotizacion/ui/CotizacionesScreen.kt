/*
 * Renders the quotations list screen and connects it to two view models: one holds the list state,
 * the other holds the detail panel of the open quotation. CotizacionesScreen collects the list
 * state, bundles the view-model methods into one CotizacionesActions value, and passes both down.
 * From there the calls run CotizacionesContent, then CotizacionesContentColumn, then Header and
 * CotizacionesContentCard, then Listado, with the detail panel injected as a slot. Effects in
 * CotizacionesScreen relay change events between the two view models in both directions, pin or
 * load the list for the given client, and hand exported files to the caller's save function. The
 * list and the detail panel only stay in step when opening and closing always go through the
 * shared actions.
 */
package com.gartadex.TiendaAppSaaS.feature.cotizacion.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.InputChip
import androidx.compose.material3.InputChipDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.ThemeMode
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreen
import com.gartadex.TiendaAppSaaS.core.designsystem.infoAccent
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreenContainer
import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import com.gartadex.TiendaAppSaaS.core.preferences.TAMANOS_PAGINA
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.cotizacion.data.remote.response.CotizacionResumenResponse
import com.gartadex.TiendaAppSaaS.feature.cotizacion.domain.EstadoCotizacion
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.AvisoArchivo
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.ClienteSugerenciaUiModel
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.ExportFormato
import com.gartadex.TiendaAppSaaS.ui.common.components.AppAvisoBanner
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButtonVariant
import com.gartadex.TiendaAppSaaS.ui.common.components.AppChip
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDropdownMenu
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMenuOption
import com.gartadex.TiendaAppSaaS.ui.common.components.AppPagination
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTabRow
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppToolbarButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip
import com.gartadex.TiendaAppSaaS.ui.common.components.dialogs.DialogResponseBackend
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.EmptyStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorSeccionView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.RecargaListaBox
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.StateViewContent
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.ShimmerTabla
import com.gartadex.TiendaAppSaaS.ui.common.components.textoRango
import kotlin.Pair
import kotlinx.datetime.LocalDate

/**
 * Plain holder of display strings; as a data class, two instances with the same strings compare
 * equal, so recomposition can treat an unchanged bundle as equal.
 */
internal data class CotizacionesTexts(
    val subtitulo: String,
    val placeholderBusqueda: String,
    val estadoActual: String,
    val cliente: String,
    val sinCliente: String,
    val itemsEnCotizacion: String,
    val total: String,
    val convertir: String,
    val eliminar: String,
    val imprimir: String,
    val verDetalle: String,
    val cliquearMas: String,
    val registrarPagoParcial: String,
    val tituloConvertir: String,
    val convertirDestinoVenta: String,
    val convertirDestinoCaja: String,
    val convertirAclaracionVenta: String,
    val convertirAclaracionCaja: String,
    val cancelar: String,
    val tituloConfirmarEliminar: String,
    val mensajeConfirmarEliminar: String
)

/**
 * Bundles every user callback so each composable takes one parameter instead of many;
 * CotizacionesScreen builds it under remember, so the instance stays the same across
 * recompositions while both view models stay the same.
 */
internal data class CotizacionesActions(
    val onBusquedaChange: (String) -> Unit,
    val limpiarBusqueda: () -> Unit,
    val onEstadoChange: (EstadoCotizacion?) -> Unit,
    val abrirFiltro: () -> Unit,
    val cerrarFiltro: () -> Unit,
    val onFiltroDraftChange: (CotizacionFiltroDraft) -> Unit,
    val aplicarFiltro: () -> Unit,
    val limpiarFiltros: () -> Unit,
    val quitarFiltro: (CotizacionFiltroCampo) -> Unit,
    val onClienteFiltroQueryChange: (String) -> Unit,
    val elegirClienteFiltro: (ClienteSugerenciaUiModel?) -> Unit,
    val cargarPagina: (Int) -> Unit,
    val cambiarPageSize: (Int) -> Unit,
    val refresh: () -> Unit,
    val abrirCotizacion: (CotizacionResumenResponse) -> Unit,
    val cerrarCotizacion: () -> Unit,
    val refrescarCotizacion: () -> Unit,
    val onExportar: (ExportFormato) -> Unit,
    val cerrarAvisoExportacion: () -> Unit
)

/**
 * A non-null clienteId pins the list to that client; guardarArchivo is suspended for each exported
 * file and returns whether the file was saved, and irACaja is only passed through to the detail
 * panel.
 */
@Composable
fun CotizacionesScreen(
    viewModel: CotizacionesViewModel,
    detalle: CotizacionDetalleViewModel,
    guardarArchivo: suspend (ArchivoCotizaciones) -> Boolean,
    irACaja: ((Long) -> Unit)? = null,
    clienteId: Long? = null
) {
    // Each emission of uiState recomposes the screen with a new snapshot in ui.
    val ui by viewModel.uiState.collectAsState()
    // Keyed on both view models, so the method references and lambdas are rebuilt only when either
    // instance changes; opening first marks the row as open in the list, then loads the detail
    // with its id and summary row, and closing clears both sides so the list's open id and the
    // panel cannot disagree.
    val actions = remember(viewModel, detalle) {
        CotizacionesActions(
            onBusquedaChange = viewModel::updateBusqueda,
            limpiarBusqueda = viewModel::limpiarBusqueda,
            onEstadoChange = viewModel::cambiarEstado,
            abrirFiltro = viewModel::abrirFiltro,
            cerrarFiltro = viewModel::cerrarFiltro,
            onFiltroDraftChange = viewModel::updateFiltroDraft,
            aplicarFiltro = viewModel::aplicarFiltro,
            limpiarFiltros = viewModel::limpiarFiltros,
            quitarFiltro = viewModel::quitarFiltro,
            onClienteFiltroQueryChange = viewModel::buscarClienteFiltro,
            elegirClienteFiltro = viewModel::elegirClienteFiltro,
            cargarPagina = viewModel::cargarPagina,
            cambiarPageSize = viewModel::cambiarPageSize,
            refresh = viewModel::refresh,
            abrirCotizacion = { viewModel.marcarAbierta(it.id); detalle.abrir(it.id, it) },
            cerrarCotizacion = { viewModel.cerrarDetalle(); detalle.cerrar() },
            refrescarCotizacion = detalle::refresh,
            onExportar = viewModel::exportar,
            cerrarAvisoExportacion = viewModel::cerrarAvisoExportacion
        )
    }

    // The detail slot gets its modifier from CotizacionesContentColumn, which sets the panel width
    // and height.
    CotizacionesContent(
        ui, actions, viewModel.puedeExportar,
        detalle = { modifier -> CotizacionesPanelCliente(detalle, actions, irACaja, modifier) }
    )

    // Shows the backend response dialog held by the list view model; dismissing it calls
    // cerrarDialogo.
    DialogResponseBackend(viewModel.dialogState, viewModel::cerrarDialogo)

    // Restarts whenever clienteId changes; ui is read at launch, so it still holds the previous
    // fixed client: with 7 pinned and clienteId becoming 9, the open quotation is closed before
    // fijarCliente(9), while with no client pinned yet nothing is closed.
    LaunchedEffect(viewModel, clienteId) {
        if (clienteId != null) {
            // Switching to a different fixed client closes the quote currently open.
            if (ui.clienteFijoId != null && ui.clienteFijoId != clienteId) actions.cerrarCotizacion()
            viewModel.fijarCliente(clienteId)
        } else {
            // Without a fixed client, the view model decides whether a load is needed, so
            // returning to the screen does not have to reload.
            viewModel.cargarSiEsNecesario()
        }
        // Runs after either branch, every time the effect restarts.
        detalle.verificarTurno()
    }

    // Clears the dialog when the screen leaves composition, so a pending dialog is not shown again
    // when the screen returns.
    DisposableEffect(viewModel) {
        onDispose { viewModel.cerrarDialogo() }
    }

    // Relays list-side changes to the detail panel for as long as this screen is composed; an
    // update refreshes the panel only if it concerns the panel's client, and a deletion removes
    // that quotation id from the panel.
    LaunchedEffect(viewModel, detalle) {
        viewModel.cambiosCotizacion.collect { cambio ->
            when (cambio) {
                is CotizacionCambio.Actualizada -> detalle.refrescarSiEsDelCliente(cambio.clienteId)
                is CotizacionCambio.Eliminada -> detalle.quitarDelPanelSiDelCliente(cambio.clienteId, cambio.id)
            }
        }
    }

    // Relays in the opposite direction: when the detail closes, only the list's open marker is
    // cleared, and when the detail reports an update, the whole list is reloaded.
    LaunchedEffect(viewModel, detalle) {
        detalle.evento.collect { evento ->
            when (evento) {
                is CotizacionCerrada -> viewModel.cerrarDetalle()
                is CotizacionDetalleEvento.Actualizada -> viewModel.refresh()
            }
        }
    }

    // The collector below is keyed only on viewModel, so it would otherwise keep the first lambda
    // it saw; rememberUpdatedState makes it call the latest guardarArchivo without restarting the
    // collection.
    val guardarDelegate = rememberUpdatedState(guardarArchivo)
    LaunchedEffect(viewModel) {
        // Each exported file is saved in turn; a failed or declined save reports null instead of
        // the success message.
        viewModel.archivoExportado.collect { archivo ->
            val guardado = guardarDelegate.value(archivo)
            viewModel.archivoGuardado(if (guardado) "Archivo de cotizaciones guardado" else null)
        }
    }
}

// Quotations screen: list with optional detail pane, F5 refresh and Escape to close
// the open quotation, plus the filter dialog.
@Composable
internal fun CotizacionesContent(
    state: CotizacionesUiState,
    actions: CotizacionesActions,
    puedeExportar: Boolean,
    detalle: @Composable (Modifier) -> Unit = {}
) {
    // Focus is requested once, on first composition, so the surface receives the key events
    // handled below.
    val requester = remember { FocusRequester() }
    LaunchedEffect(Unit) { requester.requestFocus() }
    val abierta = state.cotizacionAbiertaId != null
    AppSurface(
        modifier = Modifier
            .fillMaxSize()
            .onPreviewKeyEvent { e ->
                when (e.key) {
                    // F5 is consumed on both key down and key up but refreshes only on key down,
                    // so one press triggers exactly one refresh.
                    Key.F5 -> { if (e.type == KeyEventType.KeyDown) actions.refresh(); true }
                    Key.Escape -> {
                        // Escape is handled only while a quotation is open and the filter dialog
                        // is hidden; otherwise returning false lets the event reach other
                        // handlers, such as the dialog.
                        if (abierta && !state.mostrarFiltro) {
                            if (e.type == KeyEventType.KeyDown) actions.cerrarCotizacion()
                            true
                        } else false
                    }
                    else -> false
                }
            }
            .focusRequester(requester)
            .focusable(),
        color = AppTheme.colorScheme.background
    ) {
        CotizacionesContentColumn(state, actions, puedeExportar, abierta, detalle)
    }
    // The filter dialog sits outside the surface and is driven only by state.mostrarFiltro; edits
    // go to the draft, and nothing changes the list until aplicarFiltro runs.
    if (state.mostrarFiltro) {
        CotizacionFiltroDialog(
            draft = state.filtroDraft,
            hoy = state.hoy,
            clienteDisponible = state.filtroClienteDisponible,
            buscador = state.clienteBuscador,
            errorClientes = state.errorClientes,
            onUpdateDraft = actions.onFiltroDraftChange,
            onBuscarCliente = actions.onClienteFiltroQueryChange,
            onElegirCliente = actions.elegirClienteFiltro,
            onAplicar = actions.aplicarFiltro,
            onLimpiar = actions.limpiarFiltros,
            onDismiss = actions.cerrarFiltro
        )
    }
}

// Header of the cotizaciones list: the title, the search field, the filter, export and
// page-size controls, and the refresh button.
@Composable
private fun Header(
    state: CotizacionesUiState,
    actions: CotizacionesActions,
    puedeExportar: Boolean,
) {
    val cs = AppTheme.colorScheme
    // The expanded flags of both menus are local UI state, kept out of the view model and reset
    // when Header leaves composition.
    var menuExportar by remember { mutableStateOf(false) }
    var menuPagina by remember { mutableStateOf(false) }
    Column(
        modifier            = Modifier.fillMaxWidth().padding(vertical = Dimens.spaceLarge),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
    ) {
        Row(
            verticalAlignment     = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            modifier              = Modifier.fillMaxWidth(),
        ) {
            // Weight 1f lets the title take the leftover width and ellipsize, which pushes the
            // controls to the right edge.
            AppText("Cotizaciones", style = AppTheme.typography.headlineMedium,
                color = cs.onSurface, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f),
                overflow = TextOverflow.Ellipsis, maxLines = 1)

            // Indicador de que los datos llegan en vivo y la tabla se actualiza sola.
            if (state.enVivo) {
                AppTooltip("Las cotizaciones se actualizan solas") {
                    // El color del texto depende del tema.
                    AppText("● En vivo", style = AppTheme.typography.labelMedium,
                        color = cs.successGreen,
                        modifier = Modifier
                            .background(cs.successGreen.copy(alpha = 0.15f),
                                RoundedCornerShape(Dimens.radiusSmall))
                            .padding(horizontal = Dimens.spaceSmall, vertical = 4.dp))
                }
            }

            // The clear icon only exists while the search text is non-empty.
            AppTextField(
                value = state.busqueda,
                onValueChange = actions.onBusquedaChange,
                modifier      = Modifier.width(Dimens.ventasSearchWidth),
                placeholder   = "Buscar por número, cliente o referencia",
                leadingIcon   = { Icon(AppIcons.search, 
                    null,
                    tint = cs.onSurfaceVariant,
                    modifier = Modifier.padding(start = Dimens.spaceMedium).size(18.dp)) },
                trailingIcon  = if (state.busqueda.isNotEmpty()) ({ IconButton(onClick = actions.limpiarBusqueda) {
                    Icon(AppIcons.close, "Limpiar", tint = cs.onSurfaceVariant, modifier = Modifier.size(18.dp))
                } }) else null,
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                onLimpiar = actions.limpiarBusqueda,
            )
            // Highlighted while any manual filter is active, so the user can see that the list is
            // narrowed.
            AppToolbarButton(
                onClick   = actions.abrirFiltro,
                label    = "Filtrar",
                icon      = AppIcons.filterList,
                description  = "Filtro",
                selected = state.hayFiltroManual(),
            )
            // Export is offered only with export permission, and the button is disabled while an
            // export is in progress, which prevents a second export from starting.
            if (puedeExportar) {
                Box {
                    AppToolbarButton(
                        onClick = { menuExportar = true },
                        label  = "Exportar",
                        icon    = AppIcons.fileDownload,
                        description = "Exportar",
                        trailingChevron = true,
                        enabled = !state.isExportando,
                    )
                    // Each option starts an export in its own format; the result comes back
                    // through archivoExportado in CotizacionesScreen.
                    AppDropdownMenu(
                        expanded = menuExportar,
                        onDismiss = { menuExportar = false },
                        options = listOf(
                            AppMenuOption("Excel",
                                { actions.onExportar(ExportFormato.EXCEL) }),
                            AppMenuOption("PDF",
                                { actions.onExportar(ExportFormato.PDF) }),
                        ),
                    )
                }
            }
            Box {
                AppTooltip("Seleccionar cantidad por página") {
                    AppButton(onClick = { menuPagina = true }, variant = AppButtonVariant.SECONDARY) {
                        // Shows the active page size, for example "Nº por pág.: 20" when pageSize
                        // is 20.
                        AppText("Nº por pág.: ${state.pageSize}")
                        Icon(AppIcons.expandMore, null, modifier = Modifier.size(14.dp))
                    }
                }
                // One option per entry of TAMANOS_PAGINA, and only the entry equal to the current
                // pageSize is marked.
                AppDropdownMenu(
                    expanded = menuPagina,
                    onDismiss = { menuPagina = false },
                    options = TAMANOS_PAGINA.map { n ->
                        AppMenuOption("$n", { actions.cambiarPageSize(n) },
                            // Marca el tamaño activo.
                            selected = n == state.pageSize)
                    },
                )
            }
            // Disabled while loading, so a reload cannot be stacked on one already running.
            AppToolbarButton(
                onClick  = actions.refresh,
                label   = "Recargar",
                icon     = AppIcons.refresh,
                enabled = !state.isLoading,
            )
        }
    }
}

/**
 * Tab row of status filters; each entry of FILTROS_ESTADO_COTIZACION pairs a nullable
 * EstadoCotizacion with its tab label, and selecting a tab sends that status.
 */
@Composable
private fun FiltrosEstado(
    state: CotizacionesUiState,
    actions: CotizacionesActions,
) {
    // Si el filtro actual no está en la lista, se marca el primero.
    val filtroSeleccionado = FILTROS_ESTADO_COTIZACION.firstOrNull { it.first == state.filtroEstado }
        ?: FILTROS_ESTADO_COTIZACION.first()

    AppTabRow(
        opciones = FILTROS_ESTADO_COTIZACION,
        seleccionada = filtroSeleccionado,
        label = { it.second },
        onSelect = { actions.onEstadoChange(it.first) },
        paddingPestanas = PaddingValues(horizontal = Dimens.spaceMedium)
    )
}

/**
 * Shows one removable chip per active filter; clicking a chip removes only that filter's field.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun FiltrosActivos(
    state: CotizacionesUiState,
    actions: CotizacionesActions,
) {
    val chips = state.chipsFiltrosActivos()
    // Returning early avoids drawing an empty padded row when no filter is active.
    if (chips.isEmpty()) return
    val cs = AppTheme.colorScheme

    FlowRow(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = Dimens.spaceLarge, vertical = Dimens.spaceSmall),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
        itemVerticalAlignment = Alignment.CenterVertically,
    ) {
        // Each pair gives the field to remove and the label to show.
        chips.forEach { (campo, etiqueta) ->
            InputChip(
                selected = true,
                onClick = {
                    actions.quitarFiltro(campo)
                },
                label = { Text(etiqueta, style = MaterialTheme.typography.labelSmall) },
                trailingIcon = {
                    Icon(
                        AppIcons.Close,
                        contentDescription = "Quitar filtro",
                        modifier = Modifier.size(12.dp),
                        tint = cs.infoAccent, // Coherencia de color de los chips con la acción contextual
                    )
                },
                colors = InputChipDefaults.inputChipColors(
                    selectedContainerColor = cs.infoAccent.copy(alpha = 0.12f),
                    selectedLabelColor = cs.infoAccent,
                    selectedTrailingIconColor = cs.infoAccent,
                ),
                border = InputChipDefaults.inputChipBorder(
                    enabled = true, selected = true,
                    borderColor = cs.infoAccent, selectedBorderColor = cs.infoAccent, borderWidth = 1.dp,
                ),
            )
        }
    }
}

/**
 * Chooses one body for the list card, checking cases in order: no data and an error, still
 * loading, an empty page, every row of the page hidden by the search, then the table with
 * pagination.
 */
@Composable
private fun ColumnScope.Listado(
    state: CotizacionesUiState,
    actions: CotizacionesActions
) {
    // Con una cotización abierta la tabla se muestra en modo compacto.
    val compacta = state.cotizacionAbiertaId != null
    FiltrosEstado(state, actions)
    FiltrosActivos(state, actions)
    // Once data has loaded, a later error shows as an inline banner above the existing table
    // instead of replacing it; before the first load, the full-screen error in the first branch
    // handles it.
    if (state.cargado && state.error != null) {
        ErrorSeccionView(
            state.error,
            actions.refresh,
            state.isLoading,
            Modifier.padding(horizontal = Dimens.SpaceMedium)
        )
    }
    // itemsVisibles can be smaller than page.content; the empty-search message below speaks only
    // of the current page, so the search text narrows the rows already loaded.
    val visibles = state.itemsVisibles
    val boton = state.emptyBotonLabel()
    when {
        !state.cargado && state.error != null ->
            ErrorStateView(
                description = state.error,
                onRefresh = actions.refresh,
                modifier = Modifier.fillMaxSize()
            )
        !state.cargado ->
            ShimmerTabla(
                state.pageSize,
                columnasShimmerCotizacion(compacta),
                Modifier.fillMaxSize()
            )
        // With no rows on the page, the empty state offers a clear-filters button only when
        // emptyBotonLabel returns a label; remember(actions) keeps the same lambda while actions
        // stays the same.
        state.page.content.isEmpty() ->
            EmptyStateView(
                AppIcons.RequestQuote,
                state.emptyTitle(),
                state.emptyDescription(),
                boton,
                if (boton != null) remember(actions) { { actions.limpiarFiltros() } } else null,
                state.isLoading,
                actions.refresh,
                Modifier.fillMaxSize()
            )
        // Reached when the page has rows but none match the search; offering to clear the search
        // restores the page without reloading.
        visibles.isEmpty() ->
            EmptyStateView(
                AppIcons.SearchOff,
                "Sin resultados",
                "No hay cotizaciones en esta página que coincidan con \"${state.busqueda.trim()}\".",
                "Quitar búsqueda",
                actions.limpiarBusqueda,
                modifier = Modifier.fillMaxSize()
            )
        else -> {
            // Weight 1f gives the table all the remaining height, so the range and pagination row
            // stays visible below it.
            RecargaListaBox(state.isLoading, Modifier.weight(1f)) {
                CotizacionesTabla(
                    items = visibles,
                    state = state,
                    compacta = compacta,
                    actions = actions
                )
            }
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(Dimens.SpaceLarge, Dimens.SpaceSmall),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Range text for the current page, built from page by textoRango.
                AppText(
                    state.page.textoRango("cotizaciones"),
                    style = AppTheme.typography.labelMedium,
                    color = AppTheme.colorScheme.onSurfaceVariant,
                    maxLines = 1
                )
                // Driven by page.number and totalPages; page changes go through cargarPagina and
                // are passed isLoading while a load runs.
                AppPagination(
                    state.page.number,
                    state.page.totalPages,
                    state.isLoading,
                    actions.cargarPagina,
                    Modifier.weight(1f)
                )
            }
        }
    }
}

/**
 * Maps the export notice to a banner: a finished export shows the file name as a success, and an
 * error shows the message as a failure.
 */
@Composable
private fun AvisoArchivoBanner(
    aviso: AvisoArchivo,
    onCerrar: () -> Unit
) {
    when (aviso) {
        is AvisoArchivo.Listo ->
            AppAvisoBanner(
                true,
                aviso.nombre,
                onCerrar,
                titulo = "Archivo listo"
            )
        is AvisoArchivo.Error ->
            AppAvisoBanner(
                false,
                aviso.mensaje,
                onCerrar
            )
    }
}

/**
 * Lays out the header, optional export banner and list, with the detail panel beside the list only
 * while a quotation is open.
 */
@Composable
private fun CotizacionesContentColumn(
    state: CotizacionesUiState,
    actions: CotizacionesActions,
    puedeExportar: Boolean,
    abierta: Boolean,
    detalle: @Composable (Modifier) -> Unit,
) {
    // Without permission, only the restricted-access message is drawn, including no header, and
    // the function returns before any other content.
    if (state.permisoDenegado) {
        StateViewContent(
            icon = AppIcons.lock,
            iconTint = AppTheme.colorScheme.error,
            title = "Acceso restringido",
            description = "No tienes el permiso necesario para ver las cotizaciones.",
            modifier = Modifier.fillMaxSize(),
        )
        return
    }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(start = Dimens.spaceExtraLarge, end = Dimens.spaceExtraLarge, bottom = Dimens.spaceExtraLarge),
    ) {
        Header(state, actions, puedeExportar)
        // The banner and its spacer appear only while an export notice exists; closing it calls
        // cerrarAvisoExportacion.
        state.exportAviso?.let { aviso ->
            AvisoArchivoBanner(aviso, actions.cerrarAvisoExportacion)
            Spacer(Modifier.height(Dimens.spaceMedium))
        }
        // Se mide el ancho disponible y solo se reserva espacio para el panel de
        // detalle cuando está abierto.
        BoxWithConstraints(Modifier.weight(1f).fillMaxWidth()) {
            // The panel takes 45% of the measured width, clamped between the design minimum and
            // maximum: with 1000dp available that is 450dp before clamping.
            val anchoPanel = (maxWidth * 0.45f).coerceIn(Dimens.ventasDetalleMinWidth, Dimens.ventasDetalleMaxWidth)
            Row(
                modifier = Modifier.fillMaxSize(),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
            ) {
                // The list card takes whatever width the panel leaves, so it shrinks when the
                // panel opens instead of overflowing.
                AppElevatedCard(Modifier.weight(1f).fillMaxHeight()) {
                    CotizacionesContentCard(state, actions)
                }
                // The slot is only composed while a quotation is open, so the closed panel takes
                // no space.
                if (abierta) {
                    detalle(Modifier.width(anchoPanel).fillMaxHeight())
                }
            }
        }
    }
}

/** Tarjeta del listado: pestañas de estado, filtros activos y la tabla con su paginación. */
@Composable
internal fun CotizacionesContentCard(state: CotizacionesUiState, actions: CotizacionesActions) {
    // The Column provides the ColumnScope that Listado needs for its weight modifiers.
    Column(Modifier.fillMaxSize()) { Listado(state, actions) }
}
