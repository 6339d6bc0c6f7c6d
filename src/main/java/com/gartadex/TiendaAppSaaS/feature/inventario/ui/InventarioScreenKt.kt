/*
 * Connects an InventarioViewModel to the inventory UI. It collects the view model's uiState and
 * builds three bundles of callbacks that forward to view model methods: one for the list and
 * header, one for the detail panel, and one for the adjustment and transfer forms.
 * InventarioContentColumn lays out the header, the export banner and the warehouse selector, then
 * hands the remaining space to BoxContainer. BoxContainer splits that width between the list card
 * and the optional detail panel, and Listado picks a permission, error, loading or empty state
 * before it shows rows and pagination. Two effects tied to the view model start the initial load
 * and save each exported file through the caller's guardarArchivo.
 */
package com.gartadex.TiendaAppSaaS.feature.inventario.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.ThemeMode
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import com.gartadex.TiendaAppSaaS.feature.bodega.data.remote.response.BodegaResumenResponse
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.AvisoArchivo
import com.gartadex.TiendaAppSaaS.ui.common.components.AppAvisoBanner
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppPagination
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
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

@Composable
fun InventarioScreen(
    viewModel: InventarioViewModel,
    guardarArchivo: suspend (ArchivoInventario) -> Boolean
) {
    // The State object is kept alongside the delegated value so the panel lambda can read the
    // current value each time it runs, rather than a snapshot captured at composition.
    val stateDelegate = viewModel.uiState.collectAsState()
    val uiState by stateDelegate
    // Keyed on viewModel, this bundle is built once per view model instance, so recomposition does
    // not create new callbacks. The vencimientos callbacks form a nested bundle whose retry reuses
    // refresh.
    val actions = remember(viewModel) {
        InventarioActions(
            updateBusqueda = viewModel::updateBusqueda,
            cambiarBodega = viewModel::cambiarBodega,
            cargarPagina = viewModel::cargarPagina,
            cambiarPageSize = viewModel::cambiarPageSize,
            refresh = viewModel::refresh,
            reintentarBodegas = viewModel::cargarBodegas,
            abrirProducto = viewModel::seleccionar,
            refreshPanel = viewModel::refreshFicha,
            cerrarPanel = viewModel::cerrarFicha,
            atras = { viewModel.atras() },
            exportar = viewModel::exportar,
            cerrarAvisoExportacion = viewModel::cerrarAvisoExportacion,
            cambiarVista = viewModel::cambiarVista,
            vencimientos = VencimientosCallbacks(
                onFiltro = viewModel::filtrarVencimientos,
                onPagina = viewModel::cargarPaginaVencimientos,
                onReintentar = viewModel::refresh,
                onAbrirProducto = viewModel::abrirFicha
            )
        )
    }
    // Callbacks for the detail panel: tabs, presentation choice, lot and kardex paging,
    // per-section retries, reference and consumption dialogs, and the expiry-date editor. Like
    // actions, they are remembered per view model.
    val callbacks = remember(viewModel) {
        InventarioFichaCallbacks(
            onCerrar = viewModel::cerrarFicha,
            onRecargar = viewModel::refreshFicha,
            onTab = viewModel::cambiarTab,
            onPresentacion = viewModel::seleccionarPresentacion,
            onFiltroLotes = viewModel::filtrarLotes,
            onPaginaLotes = viewModel::cargarPaginaLotes,
            onPaginaKardex = viewModel::cargarPaginaKardex,
            onReintentarStock = { viewModel.reintentarStock() },
            onReintentarLotes = { viewModel.reintentarLotes() },
            onReintentarKardex = { viewModel.reintentarKardex() },
            onReintentarHistorial = { viewModel.reintentarHistorial() },
            onVerReferencia = viewModel::abrirReferencia,
            onCerrarReferencia = viewModel::cerrarReferencia,
            onVerConsumos = viewModel::abrirConsumos,
            onCerrarConsumos = viewModel::cerrarConsumos,
            onAjustar = viewModel::abrirAjuste,
            onTransferir = viewModel::abrirTransferencia,
            onEditarVencimiento = viewModel::abrirEditarVencimiento,
            onFechaVencimiento = viewModel::cambiarFechaVencimiento,
            onNumeroLote = viewModel::cambiarNumeroLote,
            onGuardarVencimiento = viewModel::guardarVencimiento,
            onCerrarVencimiento = viewModel::cerrarEditarVencimiento
        )
    }
    // Callbacks for the adjustment and transfer forms opened from the detail panel, including the
    // product search and selection used inside a transfer.
    val formularios = remember(viewModel) {
        InventarioFormulariosCallbacks(
            onVolver = viewModel::volverALaFicha,
            onUpdateAjuste = viewModel::updateAjuste,
            onConfirmarAjuste = viewModel::confirmarAjuste,
            onOrigen = viewModel::seleccionarOrigenTransferencia,
            onDestino = viewModel::seleccionarDestinoTransferencia,
            onAbrirSelectorProducto = viewModel::abrirSelectorProductoTransferencia,
            onLimpiarProducto = viewModel::limpiarProductoTransferencia,
            onPresentacion = viewModel::seleccionarPresentacionTransferencia,
            onCantidad = viewModel::setCantidadTransferencia,
            onObservacion = viewModel::setObservacionTransferencia,
            onConfirmarTransferencia = viewModel::confirmarTransferencia,
            onBuscarProducto = viewModel::buscarProductoTransferencia,
            onElegirProducto = { viewModel.seleccionarProductoTransferencia(it) },
            onVolverATransferencia = viewModel::volverATransferencia
        )
    }

    // BoxContainer invokes panel only when a ficha is selected. The panel receives stateDelegate
    // rather than uiState, so it reads the state at the moment it composes.
    InventarioContent(
        state = uiState,
        actions = actions,
        puedeExportar = viewModel.puedeExportar,
        panel = { ficha, modifier ->
            inventarioScreenFicha(viewModel, callbacks, formularios, stateDelegate, modifier, ficha)
        }
    )

    // Backend response dialogs are driven by the view model's dialogState and shown independently
    // of the list content.
    DialogResponseBackend(state = viewModel.dialogState, onDismiss = viewModel::cerrarDialogo)

    // Runs once for each view model instance rather than on every recomposition.
    LaunchedEffect(viewModel) {
        viewModel.cargarSiEsNecesario()
    }
    // rememberUpdatedState lets the long-running collector below call the newest guardarArchivo
    // when the caller passes a new lambda, without restarting the effect.
    val guardar by rememberUpdatedState(guardarArchivo)
    // Saves each exported file with the latest guardarArchivo callback.
    LaunchedEffect(viewModel) {
        viewModel.archivoExportado.collect { archivo ->
            val guardado = guardar(archivo)
            // The file name is reported only when the save succeeds. If guardado is false,
            // archivoGuardado receives null. Files are handled one at a time, so a slow save
            // delays the next exported file.
            viewModel.archivoGuardado(archivo.nombre.takeIf { guardado })
        }
    }
}

/** Listado con su barra de paginación; las acciones operan sobre el ítem de la fila. */
@Composable
private fun ColumnScope.Listado(state: InventarioUiState, actions: InventarioActions) {
    // While a ficha is open, the list shares the row with the panel, so the shimmer placeholders
    // use the compact column set.
    val compacta = state.ficha != null
    // Error de recarga con datos ya cargados: aviso en línea sobre el listado
    if (state.cargado && state.error != null) {
        // This inline error appears above whichever branch below is chosen. Its retry calls
        // refresh, and it is given isLoading.
        ErrorSeccionView(
            state.error,
            actions.refresh,
            state.isLoading,
            Modifier.padding(horizontal = Dimens.spaceMedium),
        )
    }
    val visibles = state.itemsVisibles
    // Branch order decides the state. Warehouse access comes first, then the warehouse load error
    // and shimmer, then the no-warehouse case, then the inventory load error and shimmer, and
    // finally an empty page before an empty filter. For example, a page with rows where no item is
    // visible reaches "Sin resultados", not "Sin stock".
    when {
        state.bodegasDenegado -> StateViewContent(
            AppIcons.Lock,
            AppTheme.colorScheme.error,
            "Acceso restringido",
            "No tienes el permiso necesario para ver las bodegas.",
            Modifier.fillMaxSize(),
        )
        // A warehouse error fills the screen only until warehouses have loaded once. After that,
        // this branch is skipped.
        !state.bodegasCargadas && state.bodegasError != null -> ErrorStateView(
            description = state.bodegasError,
            onRefresh = actions.reintentarBodegas,
            modifier = Modifier.fillMaxSize(),
        )
        !state.bodegasCargadas -> ShimmerTabla(
            state.pageSize,
            columnasShimmerInventario(compacta),
            Modifier.fillMaxSize(),
            InicioFilaShimmer.MINIATURA,
        )
        state.bodegas.isEmpty() -> EmptyStateView(
            AppIcons.Warehouse,
            "No hay bodegas registradas",
            "Registra una bodega para gestionar tus almacenes y ubicaciones.",
            modifier = Modifier.fillMaxSize(),
        )
        // A full-screen error appears only when nothing has loaded yet. Once cargado is true, the
        // same error shows inline above the list instead.
        !state.cargado && state.error != null -> ErrorStateView(
            description = state.error,
            onRefresh = actions.refresh,
            modifier = Modifier.fillMaxSize(),
        )
        !state.cargado -> ShimmerTabla(
            state.pageSize,
            columnasShimmerInventario(compacta),
            Modifier.fillMaxSize(),
            InicioFilaShimmer.MINIATURA,
        )
        // An empty page content means the selected warehouse returned no stock rows at all, which
        // is told apart from the no-match case below.
        state.page.content.isEmpty() -> EmptyStateView(
            AppIcons.Inventory2,
            "Sin stock en esta bodega",
            "No hay productos con existencia en la bodega seleccionada.",
            modifier = Modifier.fillMaxSize(),
        )
        // The page has rows but none are visible. The message quotes the search text with
        // surrounding spaces removed.
        visibles.isEmpty() -> EmptyStateView(
            AppIcons.Inventory2,
            "Sin resultados",
            "No hay productos que coincidan con \"${state.busqueda.trim()}\".",
            modifier = Modifier.fillMaxSize(),
        )
        else -> {
            // weight(1f) gives the rows the column height left over, which keeps the pagination
            // row at the bottom. RecargaListaBox receives isLoading so reloads happen over the
            // existing rows.
            RecargaListaBox(state.isLoading, Modifier.weight(1f)) {
                listadoBox(visibles, state, compacta, actions)
            }
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = Dimens.spaceLarge, vertical = Dimens.spaceSmall),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                AppText(
                    state.page.textoRango("productos"),
                    color = AppTheme.colorScheme.onSurfaceVariant,
                    maxLines = 1,
                    style = AppTheme.typography.labelMedium,
                )
                // The current page and total pages come straight from the PageResponse.
                // cargarPagina receives the page the user picks, and isLoading is passed along
                // with it.
                AppPagination(
                    state.page.number,
                    state.page.totalPages,
                    state.isLoading,
                    actions.cargarPagina,
                    Modifier.weight(1f),
                )
            }
        }
    }
}

/** Vista previa con datos de demo (sin red). */
internal fun inventarioEjemplo(): InventarioUiState {
    // Two demo warehouses. The first is marked principal and matches bodegaId 1 below.
    val bodegas = listOf(
        BodegaResumenResponse(
            id = 1, codigo = "BOD-01", nombre = "Tienda principal",
            tipoBodega = "SALA_VENTAS", activo = true, esPrincipal = true,
        ),
        BodegaResumenResponse(
            id = 2, codigo = "BOD-02", nombre = "Almacén central",
            tipoBodega = "ALMACEN", activo = true,
        ),
    )
    val stock = stockEjemplo()
    // These fields lead Listado to its rows branch: warehouses are loaded and present, cargado is
    // true and the page is not empty. totalPages 1 yields a single page.
    return InventarioUiState(
        hoy = LocalDate(2026, 11, 7),
        bodegasCargadas = true,
        bodegaId = 1L,
        page = PageResponse(
            content = stock, totalElements = 3L, totalPages = 1,
            size = 20, empty = false,
        ),
        cargado = true,
        bodegas = bodegas,
    )
}

@Preview(name = "Inventario", widthDp = 1280, heightDp = 800)
@Composable
private fun InventarioPreview() {
    TiendaAppSaaSTheme {
        // Uses the default InventarioActions and omits the panel, so the preview renders without a
        // view model.
        InventarioContent(state = inventarioEjemplo(), actions = InventarioActions(), puedeExportar = false)
    }
}

@Preview(name = "Inventario sin panel oscuro", widthDp = 1280, heightDp = 800)
@Composable
private fun InventarioSinPanelPreview() {
    // The same demo content under the dark theme.
    TiendaAppSaaSTheme(themeMode = ThemeMode.DARK) {
        InventarioContent(
            state = inventarioEjemplo(),
            actions = InventarioActions(),
            puedeExportar = false,
        )
    }
}

private fun inventarioScreenSeleccionarTransferencia(viewModel: InventarioViewModel, producto: TransProductoUi) {
    viewModel.seleccionarProductoTransferencia(producto)
}

// Reads the screen state on each use so the panel follows state changes.
@Composable
private fun inventarioScreenFicha(
    viewModel: InventarioViewModel,
    callbacks: InventarioFichaCallbacks,
    formularios: InventarioFormulariosCallbacks,
    state: State<InventarioUiState>,
    modifier: Modifier,
    ficha: FichaInventario,
) {
    // Permission flags and the arithmetic helper come from the view model, while hoy, bodegas and
    // thumbs come from the state value read at this moment.
    InventarioFichaContent(
        ficha,
        state.value.hoy,
        viewModel.puedeVerCostos,
        viewModel.aritmetica,
        callbacks,
        modifier,
        state.value.bodegas,
        state.value.thumbs,
        viewModel.puedeAjustar,
        viewModel.puedeTransferir,
        formularios,
    )
}

@Composable
private fun ColumnScope.inventarioContentCard(
    state: InventarioUiState,
    actions: InventarioActions,
) {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // vista chooses between the expiry list and the stock list, and both render inside the
        // same card.
        if (state.vista == VistaInventario.VENCIMIENTOS) {
            ListadoVencimientos(
                state,
                actions.vencimientos,
            )
        } else {
            Listado(
                state = state,
                actions = actions,
            )
        }
    }
}

/**
 * La caja que contiene el listado de productos y, a su derecha, el panel de detalle.
 *
 * Usa [BoxWithConstraints] para calcular el ancho real que queda disponible.
 * El panel de detalle ocupa el 45 % de ese ancho, con mínimo y máximo fijos. El listado
 * tiene `weight(1f)` y ocupa el resto del ancho.
 */
@Composable
private fun BoxContainer(
    ficha: FichaInventario?,
    panel: @Composable (FichaInventario, Modifier) -> Unit,
    listadoCard: @Composable ColumnScope.() -> Unit,
    modifier: Modifier = Modifier,
) {
    BoxWithConstraints(modifier = modifier) {
        // El panel ocupa el 45 % del ancho real, con mínimo y máximo sensatos.
        val panelWidth = (maxWidth * 0.45f).coerceIn(Dimens.ventasDetalleMinWidth, Dimens.ventasDetalleMaxWidth)
        Row(
            modifier = Modifier.fillMaxSize(),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
            verticalAlignment = Alignment.Top,
        ) {
            // With weight(1f), the list card takes whatever width remains after the panel and the
            // spacing.
            AppElevatedCard(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight(),
                content = listadoCard,
            )
            // Without a ficha, no panel is drawn and the list card fills the whole row.
            if (ficha != null) {
                panel(ficha, Modifier.width(panelWidth).fillMaxHeight())
            }
        }
    }
}

/**
 * El contenido principal: cabecera, mensajes de exportación, selector de
 * bodega y el área con listado + panel.
 */
@Composable
internal fun InventarioContentColumn(
    state: InventarioUiState,
    actions: InventarioActions,
    puedeExportar: Boolean,
    ficha: FichaInventario?,
    panel: @Composable (FichaInventario, Modifier) -> Unit,
) {
    // When permission is denied, the early return skips the header, the selector and the list
    // entirely.
    if (state.permisoDenegado) {
        StateViewContent(
            icon = AppIcons.lock,
            iconTint = AppTheme.colorScheme.error,
            title = "Acceso restringido",
            description = "No tienes el permiso necesario para ver el inventario.",
            modifier = Modifier.fillMaxSize(),
        )
        return
    }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(start = Dimens.spaceExtraLarge, end = Dimens.spaceExtraLarge, bottom = Dimens.spaceExtraLarge),
        verticalArrangement = Arrangement.Top,
    ) {
        Header(state, actions, puedeExportar)
        // A banner shows only while exportAviso is set. Success shows the file name under a title,
        // and an error shows its message. Both close through cerrarAvisoExportacion, and the
        // spacer is added only when a banner is present.
        state.exportAviso?.let { aviso ->
            when (aviso) {
                is AvisoArchivo.Listo -> AppAvisoBanner(
                    true,
                    aviso.nombre,
                    actions.cerrarAvisoExportacion,
                    titulo = "Archivo listo",
                )

                is AvisoArchivo.Error -> AppAvisoBanner(
                    false,
                    aviso.mensaje,
                    actions.cerrarAvisoExportacion,
                )
            }
            Spacer(Modifier.height(Dimens.spaceMedium))
        }
        SelectorBodega(state, actions)
        // weight(1f) gives the box the height left below the header, the banner and the warehouse
        // selector.
        BoxContainer(
            ficha = ficha,
            panel = panel,
            listadoCard = { inventarioContentCard(state, actions) },
            modifier = Modifier.weight(1f).fillMaxWidth(),
        )
    }
}
