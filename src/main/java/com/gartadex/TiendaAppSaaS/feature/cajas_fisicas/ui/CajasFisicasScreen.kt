/*
 * Shows the physical cash-register stations screen: a header with search and actions, a station
 * list, and a 320 dp side panel whose content depends on the view model's panel mode.
 * CajasFisicasScreen collects the view model's state, wraps its methods in one actions object, and
 * passes both to the stateless CajasFisicasContent. CajaPanel and CajaFisicaFormPanelHost read the
 * same state flow again to pick the panel and the dialogs drawn over it. Side effects run in
 * LaunchedEffect blocks keyed on the view model: the initial load, saving each exported file
 * through a function the caller supplies and reporting the result back, and opening close-report
 * URLs. F5 refreshes and Escape walks back or closes the panel; sample data and previews sit at
 * the end.
 */
package com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.ui

import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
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
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppSpacing
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.ThemeMode
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.data.remote.response.CajaFisicaListResponse
import com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.model.CajaFisicaPanelMode
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppToolbarButton
import com.gartadex.TiendaAppSaaS.ui.common.components.dialogs.DialogResponseBackend
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.EmptyStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorSeccionView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.RecargaListaBox
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.StateViewContent
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.InicioFilaShimmer
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.ShimmerTabla
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * guardarArchivo is supplied by the caller, suspends while it writes, and returns whether the file
 * was saved; the screen only reports that Boolean back to the view model.
 */
@Composable
fun CajasFisicasScreen(
    viewModel: CajasFisicasViewModel,
    guardarArchivo: suspend (ArchivoAperturas) -> Boolean
) {
    val uiState by viewModel.uiState.collectAsState()
    // Keying remember on the view model keeps the same actions instance across recompositions, so
    // the key handler in CajasFisicasContent, which is remembered with actions as a key, is not
    // rebuilt on every state change.
    val actions = remember(viewModel) {
        CajasFisicasActions(
            updateBusqueda = viewModel::updateBusqueda,
            limpiarBusqueda = viewModel::limpiarBusqueda,
            refresh = viewModel::refresh,
            abrirCaja = viewModel::seleccionar,
            editarCaja = viewModel::abrirEditar,
            nuevaCaja = { viewModel.abrirCrear() },
            refreshPanel = viewModel::refreshPanel,
            escapePanel = {
                // Si el view model no consume el retroceso, se cierra el panel
                val consumido = viewModel.atras()
                if (!consumido) viewModel.cerrarPanel()
            }
        )
    }

    // Permissions are read from view model properties on each recomposition, and the panel lambda
    // is handed the modifier that CajasFisicasContent chooses for the side column.
    CajasFisicasContent(
        state = uiState,
        actions = actions,
        permisos = PermisosCajas(crear = viewModel.puedeCrear, editar = viewModel.puedeEditar),
        panel = { modifier -> CajaPanel(viewModel = viewModel, modifier = modifier) }
    )

    // The report dialog exists only while mostrarReporte is true, and hoy() is called again on
    // each recomposition while it is shown.
    if (uiState.mostrarReporte) {
        val hoy = viewModel.hoy()
        val isGenerando = uiState.isGenerandoReporte
        val reporteError = uiState.reporteError
        // Method references are remembered per view model so the dialog gets the same callback
        // objects across recompositions.
        val onGenerarReporte = remember(viewModel) { viewModel::generarReporte }
        val onCerrarReporte = remember(viewModel) { viewModel::cerrarReporte }
        ReporteAperturasDialog(
            hoy = hoy,
            isGenerando = isGenerando,
            error = reporteError,
            onGenerar = onGenerarReporte,
            onDismiss = onCerrarReporte
        )
    }

    // dialogState is read straight from the view model rather than from uiState.
    val dialogState = viewModel.dialogState
    val onCerrarDialogo = remember(viewModel) { viewModel::cerrarDialogo }
    DialogResponseBackend(dialogState = dialogState, onDismiss = onCerrarDialogo)

    // Runs once when the screen enters composition or when a different view model is passed;
    // whether anything is loaded is decided inside the view model.
    LaunchedEffect(viewModel) { viewModel.cargarSiEsNecesario() }

    // rememberUpdatedState lets the collector below, which lives as long as the view model key,
    // always call the latest guardarArchivo without restarting the collection.
    val currentGuardarArchivo by rememberUpdatedState(guardarArchivo)
    // Each exported file is saved one at a time, because the collector suspends inside
    // guardarArchivo until it returns. True reports the file name back; false reports a null name
    // with a fixed error message.
    LaunchedEffect(viewModel) {
        viewModel.archivoExportado.collect { archivo ->
            val guardado = currentGuardarArchivo(archivo)
            if (guardado) viewModel.archivoGuardado(nombre = archivo.nombre) else viewModel.archivoGuardado(nombre = null, error = "No se pudo guardar el archivo")
        }
    }

    // The URI handler is taken from the composition here so the effect below can use it.
    val uriHandler = LocalUriHandler.current
    // runCatching swallows any exception from openUri, for example when no app can open the URL,
    // so one failure does not end the collection and later URLs are still opened.
    LaunchedEffect(viewModel) {
        viewModel.urlReporteCierre.collect { url ->
            runCatching { uriHandler.openUri(url) }
        }
    }
}

/**
 * Picks the side-panel content from panelMode. CREAR and EDITAR show the form, HISTORIAL the turn
 * history, and HISTORIAL_DETALLE one turn's detail; every other mode, DETALLE included, shows the
 * station detail. The function collects the state flow on its own, so it recomposes independently
 * of the list.
 */
@Composable
internal fun CajaPanel(viewModel: CajasFisicasViewModel, modifier: Modifier) {
    val state by viewModel.uiState.collectAsState()

    when (state.panelMode) {
        CajaFisicaPanelMode.CREAR,
        CajaFisicaPanelMode.EDITAR -> CajaFisicaFormPanelHost(viewModel = viewModel, modifier = modifier)
        CajaFisicaPanelMode.HISTORIAL -> HistorialAperturaPanel(
            state = state,
            callbacks = HistorialAperturaCallbacks(
                onVolver = viewModel::volverADetalle,
                onRecargar = viewModel::reintentarHistorial,
                onAbrirTurno = viewModel::abrirTurno,
            ),
            modifier = modifier,
        )
        // In the turn detail, back returns to the history list, and reload reuses refreshPanel
        // instead of the history retry used one level up.
        CajaFisicaPanelMode.HISTORIAL_DETALLE -> DetalleTurnoPanel(
            state = state,
            callbacks = DetalleTurnoCallbacks(
                onVolver = viewModel::volverAHistorial,
                onRecargar = viewModel::refreshPanel,
                onReporte = viewModel::abrirReporteCierre,
                onResolver = viewModel::abrirResolverDiferencia,
            ),
            puedeVerReporteCierre = viewModel.puedeVerReporteCierre,
            puedeResolverDiferencia = viewModel.puedeResolverDiferencia,
            modifier = modifier,
        )
        else -> CajaFisicaDetalleContent(
            state = state,
            callbacks = CajaDetalleCallbacks(
                onCerrar = viewModel::cerrarPanel,
                onRecargar = viewModel::refreshPanel,
                onHistorial = viewModel::abrirHistorial,
                onReporte = viewModel::abrirReporte,
                onCerrarAvisoExportacion = viewModel::cerrarAvisoExportacion,
                onEditar = {
                    val turno = state.turno ?: return@CajaDetalleCallbacks
                    when (turno.estado) {
                        // A turn with a pending difference opens the resolve dialog, drawn over
                        // this panel. Any state other than this one and CERRADO makes this
                        // callback do nothing.
                        TurnoCajaEstado.DIFERENCIA_PENDIENTE -> {
                            viewModel.abrirResolverDiferencia()
                        }
                        // For a closed turn, the same onEditar callback opens the close report
                        // instead of an editor.
                        TurnoCajaEstado.CERRADO -> viewModel.abrirReporteCierre()
                        else -> {}
                    }
                },
            ),
            permisos = PermisosDetalleCaja(
                verDetalle = viewModel.puedeVerDetalle,
                verHistorial = viewModel.puedeVerHistorial,
                exportar = viewModel.puedeExportar,
                editar = viewModel.puedeEditar,
            ),
            modifier = modifier,
        )
    }

    // The difference-resolution dialog is drawn over whichever panel is active.
    state.turno?.let { turno ->
        val aperturaResponse = turno.apertura
        // The dialog needs both the turn's apertura data and a non-null resolver state. A null
        // resolver therefore keeps the dialog hidden even while a turn is loaded.
        val resolver = turno.resolver
        if (aperturaResponse != null && resolver != null) {
            ResolverDiferenciaDialog(
                turno = aperturaResponse,
                estado = resolver,
                onEstadoChange = viewModel::updateDiferenciaEstado,
                onJustificacionChange = viewModel::updateDiferenciaJustificacion,
                onConfirmar = viewModel::confirmarResolverDiferencia,
                onDismiss = viewModel::cerrarResolverDiferencia,
            )
        }
    }
}

// Host composable that connects the physical box form panel to its view model and its dialogs.
@Composable
fun CajaFisicaFormPanelHost(
    viewModel: CajasFisicasViewModel,
    modifier: Modifier = Modifier,
    onCancelar: (() -> Unit)? = null
) {
    // Collects the same state flow as the screen, so form edits made through updateForm come
    // straight back as new form state.
    val state by viewModel.uiState.collectAsState()
    // If the caller gives no onCancelar, cancel calls atras() and drops its Boolean result; the
    // trailing Unit makes the lambda match the () -> Unit parameter.
    CajaFisicaFormPanel(
        state = state,
        callbacks = CajaFormCallbacks(
            onUpdate = viewModel::updateForm,
            onGuardar = viewModel::guardar,
            onCancelar = onCancelar ?: { viewModel.atras(); Unit },
            onReintentar = viewModel::reintentarEdicion,
            onUsarEsteEquipo = viewModel::pedirUsarEsteEquipo
        ),
        puedeUsarEsteEquipo = viewModel.puedeUsarEsteEquipo,
        modifier = modifier
    )
    // Choosing to use this device calls pedirUsarEsteEquipo, which sets confirmarReemplazo. This
    // dialog then confirms through usarEsteEquipo or cancels through cerrarReemplazo.
    if (state.confirmarReemplazo) {
        ReemplazarDispositivoDialog(
            onConfirmar = viewModel::usarEsteEquipo,
            onCancelar = viewModel::cerrarReemplazo
        )
    }
    DialogResponseBackend(
        state = viewModel.dialogState,
        onDismiss = viewModel::cerrarDialogo
    )
}

/**
 * Holds no state of its own beyond focus: everything comes from state, actions and permisos, which
 * lets the previews drive it with sample data.
 */
@Composable
fun CajasFisicasContent(
    state: CajasFisicasUiState,
    actions: CajasFisicasActions,
    permisos: PermisosCajas,
    panel: @Composable (modifier: Modifier) -> Unit = {},
) {
    // Focus is requested once, on first composition, so the surface gets key events without a
    // click; focusable() below is what lets this node take that focus.
    val focus = remember { FocusRequester() }
    LaunchedEffect(Unit) { focus.requestFocus() }
    val abierto = state.panelMode != CajaFisicaPanelMode.NONE
    // F5 refreshes; Escape closes the side panel only while it is open.
    val onKey = remember(actions, abierto) {
        { event: KeyEvent ->
            when {
                // Both key-down and key-up are consumed, but refresh runs only on key-down, so one
                // press of F5 refreshes once and its key-up never reaches child composables.
                event.key == Key.F5 -> {
                    if (event.type == KeyEventType.KeyDown) actions.refresh()
                    true
                }
                // While the panel is closed this branch is skipped and Escape returns false, so
                // the event passes on to whatever else handles it.
                event.key == Key.Escape && abierto -> {
                    if (event.type == KeyEventType.KeyDown) actions.escapePanel()
                    true
                }
                else -> false
            }
        }
    }
    // onPreviewKeyEvent sees key events before descendants such as the search field do, so F5 and
    // Escape work even while the user is typing in the search box.
    AppSurface(
        modifier = Modifier
            .fillMaxSize()
            .onPreviewKeyEvent(onKey)
            .focusRequester(focus)
            .focusable(),
        color = AppTheme.colorScheme.background,
    ) {
        Column(modifier = Modifier.fillMaxSize()) {
            Header(
                state = state, actions = actions,
                permisos = permisos,
            )


            // The weighted Row takes all the height left under the header. Inside it, the list
            // takes the width left after the fixed 320 dp panel: on a 1280 dp window the list gets
            // 960 dp.
            Row(modifier = Modifier.weight(1f)) {
                AppSurface(
                    modifier = Modifier.weight(1f).fillMaxHeight(),
                    color = AppTheme.colorScheme.background,
                ) {
                    CajasFisicasMainContent(
                        state = state,
                        actions = actions,
                        permisos = permisos,
                        baseInputModifier = Modifier.fillMaxWidth(),
                    )
                }
                // Uses the same abierto flag as the Escape handling, so the panel is visible
                // exactly when Escape can close it.
                if (abierto) {
                    AppSurface(
                        modifier = Modifier.fillMaxHeight().width(320.dp),
                        color = AppTheme.colorScheme.background,
                    ) {
                        Column(
                            modifier = Modifier
                                .fillMaxSize()
                                .padding(AppSpacing.lg)
                        ) {
                            // The panel sits inside a padded column, so its usable width is 320 dp
                            // minus twice AppSpacing.lg.
                            panel(Modifier.fillMaxWidth())
                        }
                    }
                }
            }
        }
    }
}

// Header of the cash-register screen: title, search field, refresh button and,
// when allowed, the button to create a new register.
@Composable
private fun Header(
    state: CajasFisicasUiState,
    actions: CajasFisicasActions,
    permisos: PermisosCajas,
) {
    val cs = AppTheme.colorScheme
    Column(
        modifier = Modifier.fillMaxWidth().padding(vertical = Dimens.spaceLarge),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            AppText(
                "Estaciones de cobro",
                modifier = Modifier.weight(1f),
                color = cs.onSurface,
                fontWeight = FontWeight.Bold,
                style = AppTheme.typography.headlineMedium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // Every keystroke goes to updateBusqueda. The filtered result comes back as
            // state.itemsFiltrados, which Listado reads.
            AppTextField(
                state.busqueda,
                actions.updateBusqueda,
                modifier = Modifier.width(Dimens.ventasSearchWidth),
                placeholder = "Buscar por nombre, código, estado o modo",
                leadingIcon = {
                    AppIcon(
                        AppIcons.search,
                        contentDescription = null,
                        tint = cs.onSurfaceVariant
                    )
                },
            )
            // The button is disabled while a load runs. F5 calls the same refresh without this
            // check.
            AppToolbarButton(
                onClick = actions.refresh,
                label = "Recargar",
                icon = AppIcons.refresh,
                enabled = !state.isLoading,
            )
            // Without the crear permission the header has no create button. The empty-list view
            // also drops its create button in that case.
            if (permisos.crear) {
                AppButton(onClick = actions.nuevaCaja) {
                    AppText("Nueva estación")
                }
            }
        }
    }
}

/**
 * The branches below are checked in order, so each one assumes the ones before it did not match.
 */
@Composable
internal fun ColumnScope.Listado(
    state: CajasFisicasUiState,
    actions: CajasFisicasActions,
    permisos: PermisosCajas
) {
    // This banner appears only when data was loaded before, so an earlier list stays visible under
    // the error. A first-load error is handled by the full-screen branch below.
    if (state.cargado && state.error != null) {
        ErrorSeccionView(
            message = state.error,
            onRetry = actions.refresh,
            isRetrying = state.isLoading,
            modifier = Modifier.padding(horizontal = Dimens.spaceMedium)
        )
    }

    // Con el panel abierto la tabla se muestra en modo compacto.
    val compacta = state.panelMode != CajaFisicaPanelMode.NONE

    val filtrados = state.itemsFiltrados
    when {
        // Order of cases: a first-load error shows a full error view, a pending first load shows
        // placeholder rows, zero stations shows the empty state, and a search with no match shows
        // "Sin resultados". Example: with three stations and the search "xyz", the fourth case
        // shows the trimmed search text and a clear button.
        !state.cargado && state.error != null -> ErrorStateView(
            description = state.error,
            onRefresh = actions.refresh,
            modifier = Modifier.fillMaxSize()
        )

        // Ten placeholder rows, with columns matching the compact or full table so the layout does
        // not jump when the data arrives.
        !state.cargado -> ShimmerTabla(
            10,
            columnasShimmerCaja(compacta),
            Modifier.fillMaxSize(),
            InicioFilaShimmer.AVATAR
        )

        // Checking the full list before the filtered one means an empty store reads as "no
        // stations" rather than "no matches".
        state.items.isEmpty() -> EmptyStateView(
            icon = AppIcons.pointOfSale,
            title = "No hay estaciones registradas",
            description = "Registra una caja física para comenzar a operar.",
            primaryButtonText = if (permisos.crear) "Registrar estación" else null,
            onPrimaryClick = if (permisos.crear) actions.nuevaCaja else null,
            modifier = Modifier.fillMaxSize()
        )

        filtrados.isEmpty() -> EmptyStateView(
            icon = AppIcons.pointOfSale,
            title = "Sin resultados",
            description = "No hay estaciones que coincidan con \"${state.busqueda.trim()}\".",
            primaryButtonText = "Limpiar búsqueda",
            onPrimaryClick = actions.limpiarBusqueda,
            modifier = Modifier.fillMaxSize()
        )

        else -> {
            // La lista sigue visible mientras se recarga.
            RecargaListaBox(
                recargando = state.isLoading,
                modifier = Modifier.weight(1f)
            ) {
                // this is the BoxScope that RecargaListaBox opens for its content.
                ListadoBoxContent(filtrados, state, compacta, permisos, actions, this)
            }
            // The count uses the unfiltered items: with three stations and one match, it still
            // shows "3 estaciones".
            AppText(
                text = "${state.items.size} estaciones",
                style = AppTheme.typography.labelMedium,
                color = AppTheme.colorScheme.onSurfaceVariant,
                maxLines = 1,
                modifier = Modifier.padding(
                    horizontal = Dimens.spaceLarge,
                    vertical = Dimens.spaceMedium
                )
            )
        }
    }
}

// ============================================================================
// PREVIEW — datos de ejemplo.
// ============================================================================

internal fun cajasEjemplo(): CajasFisicasUiState = CajasFisicasUiState(
    items = listOf(
        CajaFisicaListResponse(1L, "CAJA-01", "Mostrador principal", "ACTIVA", false, "Computadora caja 1", null, "FIJO", null, "EN_OPERACION", 11L, "Ana López"),
        CajaFisicaListResponse(2L, "CAJA-02", "Farmacia", "ACTIVA", false, null, null, "FLEXIBLE", null, "SIN_TURNO", null, null),
        CajaFisicaListResponse(3L, "POS-03", "Caja rápida", "ACTIVA", true, null, null, "FLEXIBLE", null, "PAUSADA", null, "Luis M.")
    ),
    cargado = true,
    selectedId = 1L,
    panelMode = CajaFisicaPanelMode.DETALLE,
    detalle = cajaDetalleEjemplo()
)

/**
 * Wide preview with the detail panel open for station 1. CajasFisicasActions() is built from its
 * defaults, and the shared flow never emits.
 */
@Preview(name = "Estaciones de cobro", widthDp = 1280, heightDp = 800)
@Composable
private fun CajasFisicasPreview() {
    TiendaAppSaaSTheme {
        val listState = rememberLazyListState()
        PanelMaestroDetalleScreen(
            state = cajasEjemplo(),
            actions = CajasFisicasActions(),
            permisos = PermisosCajas(crear = true, editar = true),
            actionResults = remember { MutableSharedFlow<String>().asSharedFlow() },
            onCierrePanel = {},
            listState = listState,
        )
    }
}

/**
 * Dark-theme preview of the same sample data with panelMode set to NONE, so no side panel is
 * shown.
 */
@Preview(name = "Estaciones de cobro sin panel", widthDp = 1280, heightDp = 800)
@Composable
private fun CajasFisicasSinPanelPreview() {
    TiendaAppSaaSTheme(themeMode = ThemeMode.DARK) {
        val listState = rememberLazyListState()
        SinPanelLayout(
            state = cajasEjemplo().copy(panelMode = CajaFisicaPanelMode.NONE),
            actions = CajasFisicasActions(),
            permisos = PermisosCajas(crear = true, editar = true),
            listState = listState,
        )
    }
}

// ── Cuerpo ─────────────────────────────────────────────────────────────────

/**
 * Cuerpo del listado.
 * Distribuye el alto: el header toma lo suyo y el listado se ESTIRA con
 * `weight(1f)` dentro de un [BoxWithConstraints] que ocupa el resto.
 */
@Composable
private fun CajasFisicasContentBody(
    state: CajasFisicasUiState,
    actions: CajasFisicasActions,
    permisos: PermisosCajas,
    abierto: Boolean,
    panel: AperturaContenidoP,
) {
    // Sin el permiso de listado se ve un mensaje de "acceso restringido", no
    // la tabla ni los botones.
    if (state.permisoDenegado) {
        // Reuses the shared state view with a lock icon tinted in the error color.
        StateViewContent(
            icon = AppIcons.lock,
            iconTint = AppTheme.colorScheme.error,
            title = "Acceso restringido",
            description = "No tienes el permiso necesario para ver las estaciones de cobro.",
            modifier = Modifier.fillMaxSize(),
        )
        // Returning here keeps the header and list out of the composition entirely while
        // permission is denied.
        return
    }
    // Padding is applied at the start, end and bottom only; the header's own vertical padding
    // spaces it from the top.
    Column(
        modifier =
            Modifier
                .fillMaxSize()
                .padding(
                    start = Dimens.spaceExtraLarge,
                    end = Dimens.spaceExtraLarge,
                    bottom = Dimens.spaceExtraLarge,
                ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Header(state, actions, permisos)
        // `BoxWithConstraints` da a `CajasFisicasContentBody` las restricciones
        // reales del espacio que queda bajo el header.
        BoxWithConstraints(Modifier.weight(1f).fillMaxWidth()) {
            CajasFisicasContentBody(state, actions, permisos, abierto, panel)
        }
    }
}

// ── Header ─────────────────────────────────────────────────────────────────

@Composable
private fun HeaderSearchIcon(cs: ColorScheme) {
    // A null contentDescription marks the icon as decorative, so accessibility services skip it.
    AppIcon(
        AppIcons.search,
        contentDescription = null,
        tint = cs.onSurfaceVariant,
    )
}

// Tabla de cajas filtradas; abrir y editar delegan en las acciones con el id de la caja.
@Composable
private fun ListadoBoxContent(
    filtrados: List<CajaFisicaListResponse>,
    state: CajasFisicasUiState,
    compacta: Boolean,
    permisos: PermisosCajas,
    actions: CajasFisicasActions,
    recargaListaBox: BoxScope,
) {
    // Rows pass only their id. In CajasFisicasScreen, abrirCaja maps to seleccionar and editarCaja
    // to abrirEditar. The edit action is enabled only with the editar permission.
    CajasFisicasTabla(
        items = filtrados,
        selectedId = state.selectedId,
        compacta = compacta,
        puedeEditar = permisos.editar,
        onItemClick = { actions.abrirCaja(it.id) },
        onEditar = { actions.editarCaja(it.id) },
        modifier = Modifier.fillMaxSize(),
    )
}
