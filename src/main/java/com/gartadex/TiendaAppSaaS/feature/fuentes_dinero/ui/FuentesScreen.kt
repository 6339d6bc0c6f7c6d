package com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.ui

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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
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
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.data.remote.response.FuenteDineroComboResponse
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.model.FuentePanelMode
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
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

// Preview permissions value for the money sources screen.
val permisosPreview = PermisosFuentes(
    crear      = true,
    fila = FuenteFilaPermisos(true, true, true),
)

/*
 * Conecta el view model con el contenido, el diálogo de desactivación, el diálogo de
 * respuesta y los efectos que cargan datos y recogen los archivos exportados.
 */
@Composable
fun FuentesScreen(
    viewModel: FuentesViewModel,
    guardarArchivo: suspend (ArchivoEstadoCuenta) -> Boolean,
    crearCajaFisica: @Composable ((Long, () -> Unit, () -> Unit, Modifier) -> Unit)? = { _, _, _, _ -> }
) {
    val stateDelegate = viewModel.uiState.collectAsState()
    val uiState by stateDelegate
    // True while a status change is in flight; the dialog gets it as its sending flag.
    val enviandoCambio = uiState.cambiandoEstadoId != null

    // Keyed on the view model so the same actions object survives recompositions and is rebuilt
    // only when the view model changes.
    val actions = remember(viewModel) {
        FuentesActions(
            viewModel::updateBusqueda, viewModel::limpiarBusqueda, viewModel::refresh,
            viewModel::seleccionar, viewModel::abrirEditar, viewModel::abrirCrear, viewModel::activar,
            viewModel::pedirDesactivar, viewModel::abrirCrearCajaFisica,
            viewModel::refreshPanel,
            {
                // Back first tries the view model's own step back; the panel closes only when that
                // returns false.
                if (!viewModel.atras()) {
                    viewModel.cerrarPanel()
                }
                Unit
            },
        )
    }

    val fila = FuenteFilaPermisos(
        editar = viewModel.puedeEditar,
        cambiarEstado = viewModel.puedeCambiarEstado,
        crearCajaFisica = viewModel.puedeCrearCajaFisica,
    )
    FuentesContent(
        uiState, actions, PermisosFuentes(viewModel.puedeCrear, fila),
    ) { panelModifier -> screenContent(viewModel, fila, crearCajaFisica, panelModifier) }

    // The deactivate dialog exists only while a confirmation is pending.
    uiState.confirmarDesactivar?.let { confirmar ->
        val onConfirmar = remember(viewModel) { viewModel::confirmarDesactivar }
        val onDismiss = remember(viewModel) { viewModel::cerrarDesactivar }
        DesactivarFuenteDialog(confirmar, enviandoCambio, onConfirmar, onDismiss)
    }

    val dialogState = viewModel.dialogState
    val onDismissDialog = remember(viewModel) { viewModel::cerrarDialogo }
    DialogResponseBackend(dialogState, onDismissDialog)

    // Carga inicial si hace falta.
    LaunchedEffect(viewModel) { viewModel.cargarSiEsNecesario() }

    // Guarda cada archivo exportado por el view model.
    val guardarState = rememberUpdatedState(guardarArchivo)
    // The collector reads guardarArchivo through the updated state, so a new callback is used
    // without restarting this collection.
    LaunchedEffect(viewModel) {
        viewModel.archivoExportado.collect(GuardarArchivoCollector(viewModel, guardarState))
    }
}

/*
 * FuentePanel collects the screen state and shows the panel that matches the current
 * panel mode, with its callbacks remembered against the view model. The history filter
 * and the cancel-movement dialogs are shown on top when the state asks for them.
 */
@Composable
internal fun FuentePanel(
    viewModel: FuentesViewModel,
    permisos: PermisosDetalleFuente,
    crearCajaFisica: @Composable (
        fuenteId: Long,
        onCerrar: () -> Unit,
        onCajaCreada: () -> Unit,
        modifier: Modifier,
    ) -> Unit,
    modifier: Modifier,
) {
    // Each new state recomposes this function, so the lambdas below capture the selectedId of the
    // latest composition.
    val state by viewModel.uiState.collectAsState()
    // Every mode not listed here, including any mode added later, falls through to the detail view
    // without a compile error.
    when (state.panelMode) {
        // Creating and editing share one form panel and are told apart only through state.
        FuentePanelMode.CREAR, FuentePanelMode.EDITAR -> FuenteFormPanel(
            state = state,
            callbacks = FuenteFormCallbacks(
                onUpdate = viewModel::updateForm,
                onGuardar = viewModel::guardar,
                onCancelar = { viewModel.atras() },
                onReintentar = viewModel::reintentarEdicion,
            ),
            modifier = modifier,
        )
        // hoy() is read again on every recomposition, so the date can change while the panel stays
        // open.
        FuentePanelMode.HISTORIAL_MOVIMIENTOS -> MovimientoHistorialPanel(
            state = state,
            callbacks = HistorialCallbacks(
                onVolver = viewModel::volverADetalle,
                onNuevo = viewModel::abrirFormMovimiento,
                onRango = viewModel::elegirRango,
                onDesde = viewModel::elegirDesde,
                onHasta = viewModel::elegirHasta,
                onSiguientePagina = viewModel::cargarSiguientePaginaHistorial,
                onReintentar = viewModel::reintentarHistorial,
                onAbrirFiltro = viewModel::abrirFiltroHistorial,
                onQuitarOrigen = viewModel::quitarOrigenFiltro,
                onLimpiarOrigenes = viewModel::limpiarFiltroHistorial,
                onExportar = viewModel::exportarHistorial,
                onCerrarAvisoExportacion = viewModel::cerrarAvisoExportacion,
                onAnular = viewModel::pedirAnular,
            ),
            puedeNuevo = viewModel.puedeAbrirMovimiento,
            puedeAnular = viewModel.puedeRevertirMovimiento,
            hoy = viewModel.hoy(),
            modifier = modifier,
        )
        FuentePanelMode.NUEVO_MOVIMIENTO -> MovimientoFormPanel(
            state = state,
            callbacks = MovimientoFormCallbacks(
                onUpdate = viewModel::updateMovimientoForm,
                onRegistrar = viewModel::registrarMovimiento,
                onVolver = viewModel::volverDesdeFormMovimiento,
                onRecargarSaldo = viewModel::refreshPanel,
            ),
            puedeTipo = viewModel::puedeTipo,
            modifier = modifier,
        )
        FuentePanelMode.CIERRE_DIARIO -> CierreDiarioPanel(
            state = state,
            callbacks = CierreDiarioCallbacks(
                onVolver = viewModel::volverADetalle,
                onEjecutar = viewModel::pedirConfirmarCierre,
                onConfirmar = viewModel::ejecutarCierreDiario,
                onCancelarConfirmacion = viewModel::cerrarConfirmarCierre,
            ),
            hoy = viewModel.hoy(),
            modifier = modifier,
        )
        // With no selectedId this branch composes nothing, so the panel area is left empty rather
        // than falling back to the detail view.
        FuentePanelMode.CREAR_CAJA_FISICA -> state.selectedId?.let { fuenteId ->
            crearCajaFisica(
                fuenteId,
                viewModel::cerrarPanel,
                viewModel::cajaFisicaCreada,
                modifier,
            )
        }
        else -> FuenteDetalleContent(
            state = state,
            callbacks = FuenteDetalleCallbacks(
                onCerrar = viewModel::cerrarPanel,
                onRecargar = viewModel::refreshPanel,
                onEditar = { state.selectedId?.let(viewModel::abrirEditar) },
                onActivar = { state.selectedId?.let(viewModel::activar) },
                onDesactivar = { state.selectedId?.let(viewModel::pedirDesactivar) },
                onHistorial = viewModel::abrirHistorial,
                onMovimiento = viewModel::abrirFormMovimiento,
                onCierre = viewModel::abrirCierreDiario,
                onCrearCajaFisica = { state.selectedId?.let(viewModel::abrirCrearCajaFisica) },
            ),
            permisos = permisos,
            modifier = modifier,
        )
    }
    // The filter dialog depends only on historial.mostrarFiltro, not on the panel mode, so it can
    // stay open after leaving the history panel.
    val historial = state.historial
    if (historial.filtroDialogoAbierto) {
        MovimientoFiltroDialog(
            draft = historial.filtroDraft,
            aplicados = historial.origenes,
            onToggle = viewModel::toggleOrigenDraft,
            onAplicar = viewModel::aplicarFiltroHistorial,
            onLimpiar = viewModel::limpiarFiltroHistorialDesdeDialog,
            onDismiss = viewModel::cerrarFiltroHistorial,
        )
    }
    // This dialog is shown whenever an anular state exists, whatever the panel mode. It is
    // composed after the panel so it draws on top of it.
    state.anular?.let { anular ->
        AnularMovimientoDialog(
            state = anular,
            onMotivo = viewModel::updateMotivoAnular,
            onConfirmar = viewModel::confirmarAnular,
            onDismiss = viewModel::cerrarAnular,
        )
    }
}

// Lays out the screen surface, requests focus on start,
// and handles the F5 refresh and Escape keys.
@Composable
fun FuentesContent(
    state: FuentesUiState,
    actions: FuentesActions,
    permisos: PermisosFuentes,
    panel: @Composable (Modifier) -> Unit = {},
) {
    val focus = remember { FocusRequester() }
    // Keyed on Unit, focus is requested once when the screen enters composition, not on every
    // recomposition. The surface must hold focus to receive keys.
    LaunchedEffect(Unit) { focus.requestFocus() }
    val abierto = state.panelMode != FuentePanelMode.NONE
    AppSurface(
        modifier = Modifier
            .fillMaxSize()
            .onPreviewKeyEvent { e ->
                // F5 refreshes; Escape closes the open panel. Both keys are consumed on press and release.
                when {
                    // Only KeyDown triggers refresh, so one press and release refreshes once.
                    e.key == Key.F5 -> { if (e.type == KeyEventType.KeyDown) actions.refresh(); true }
                    // Escape is only handled while a panel is open. Otherwise it returns false, so
                    // the key still reaches other handlers.
                    e.key == Key.Escape && abierto -> { if (e.type == KeyEventType.KeyDown) actions.escapePanel(); true }
                    else -> false
                }
            }
            .focusRequester(focus)
            .focusable(),
        color = AppTheme.colorScheme.background,
    ) { ContenidoFuentes(state, actions, permisos, abierto, panel) }
}

/**
 * El contenido de la pantalla: sin permiso, el aviso de acceso restringido; si no, el encabezado y
 * el listado con el panel lateral mientras [abierto].
 */
@Composable
private fun ContenidoFuentes(
    state: FuentesUiState,
    actions: FuentesActions,
    permisos: PermisosFuentes,
    abierto: Boolean,
    panel: @Composable (Modifier) -> Unit,
) {
    // A denied permission replaces the whole screen, with no header, list or dialog.
    if (state.sinPermiso) {
        StateViewContent(
            icon = AppIcons.lock,
            iconTint = AppTheme.colorScheme.error,
            title = "Acceso restringido",
            description = "No tienes el permiso necesario para ver las fuentes de dinero.",
            modifier = Modifier.fillMaxSize()
        )
        // Return early so nothing below composes without permission.
        return
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(
                start = Dimens.spaceExtraLarge,
                end = Dimens.spaceExtraLarge,
                bottom = Dimens.spaceExtraLarge
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Header(state = state, actions = actions, permisos = permisos)

        BoxWithConstraints(
            modifier = Modifier.weight(1f).fillMaxWidth()
        ) {
            // The constraints scope is passed along so listadoBox can run as a BoxScope extension.
            FuentesContentBoxBody(abierto, panel, state, actions, permisos, this)
        }
    }
}

// ---------------------------------------------------------------------------
// Header
// ---------------------------------------------------------------------------

// Title row with the search field, the refresh button and the create button.
@Composable
private fun Header(
    state: FuentesUiState,
    actions: FuentesActions,
    permisos: PermisosFuentes
) {
    val cs = AppTheme.colorScheme
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = Dimens.spaceLarge),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Weight 1f gives the title whatever width the fixed-width search field and the
            // buttons leave. One line with an ellipsis keeps the row height steady when that space
            // is narrow.
            AppText(
                text = "Fuentes de dinero",
                modifier = Modifier.weight(1f),
                style = AppTheme.typography.headlineMedium,
                color = cs.onSurface,
                fontWeight = FontWeight.Bold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            // Controlled field: the shown text changes only when state.busqueda changes after
            // updateBusqueda. The search icon has no content description, so the placeholder is
            // its only label.
            AppTextField(
                value = state.busqueda,
                onValueChange = actions.updateBusqueda,
                modifier = Modifier.width(Dimens.ventasSearchWidth),
                placeholder = "Buscar por nombre, código o tipo",
                leadingIcon = {
                    Icon(
                        imageVector = AppIcons.search,
                        contentDescription = null,
                        tint    = cs.onSurfaceVariant,
                        modifier = Modifier.size(Dimens.iconSizeMedium)
                    )
                }
            )
            // Disabled while state.isLoading is true, so refresh cannot be triggered again until
            // loading ends.
            AppToolbarButton(
                icon = AppIcons.refresh,
                label = "Recargar",
                onClick = actions.refresh,
                enabled = !state.isLoading
            )
            // The create button is left out entirely without the permission rather than shown
            // disabled, so the title gains that width.
            if (permisos.crear) {
                AppButton(
                    onClick = actions.nuevaFuente
                ) {
                    AppText(text = "Nueva fuente")
                }
            }
        }
    }
}

/**
 * Confirmation dialog for deactivating a fuente. While enviando is true, back press, outside click
 * and both buttons are all blocked, so the request cannot be abandoned or sent twice.
 */
@Composable
private fun DesactivarFuenteDialog(
    state: ConfirmarDesactivarState,
    enviando: Boolean,
    onConfirmar: () -> Unit,
    onDismiss: () -> Unit,
) {
    val cs = AppTheme.colorScheme
    // A blank name falls back to "esta fuente". Otherwise the name is quoted, e.g. "Caja
    // principal" gives: Marca "Caja principal" como inactiva.
    val objetivo = if (state.nombre.isBlank()) "esta fuente" else "\"${state.nombre}\""
    // Mientras se envía, el diálogo no se puede cerrar.
    AppDialog(
        onDismissRequest = remember(enviando, onDismiss) { { if (!enviando) onDismiss() } },
        dismissOnBackPress = !enviando,
        dismissOnClickOutside = !enviando,
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceXS2)) {
            Text(
                text = "Desactivar fuente",
                style = AppTheme.typography.titleMedium,
                color = cs.onSurface,
            )
            Text(
                text = "Marca $objetivo como inactiva.",
                style = AppTheme.typography.bodyMedium,
                color = cs.onSurface,
            )
            Text(
                text = "La fuente dejará de aplicarse a movimientos y ventas.",
                style = AppTheme.typography.bodySmall,
                color = cs.onSurfaceVariant,
            )
            // The extra warning appears only when the fuente has an active bank account, since
            // deactivating it deactivates that account too.
            if (state.esBancariaActiva) {
                Text(
                    text = "También se desactivará su cuenta bancaria activa.",
                    style = AppTheme.typography.bodySmall,
                    color = cs.onSurfaceVariant,
                )
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceXS2, Alignment.End),
            ) {
                // Calls onDismiss directly, without the enviando guard, so the disabled state is
                // what keeps it from firing during a send.
                TextButton(onClick = onDismiss, enabled = !enviando) {
                    Text(text = "Cancelar")
                }
                // Uses the error colours to mark the action as destructive.
                Button(
                    onClick = onConfirmar,
                    enabled = !enviando,
                    colors = ButtonDefaults.buttonColors(containerColor = cs.error, contentColor = cs.onError),
                ) {
                    Text(text = "Desactivar")
                }
            }
        }
    }
}

// ----------------------------------------------------------------------------------------------
// Helpers
// ----------------------------------------------------------------------------------------------

private fun fuentesEjemplo(): FuentesUiState {
    // Sample data for the previews only. Arguments are positional, so they must follow
    // FuenteDineroComboResponse's parameter order.
    val items = listOf(
        FuenteDineroComboResponse(1, "BANCO_BI", "Banco Industrial", "BANCO", Decimal("45820.50"), true, true, false, true),
        FuenteDineroComboResponse(2, "CAJA_PRINCIPAL", "Caja principal", "CAJA_OPERATIVA", Decimal("1250.00"), true, true, true, true, true, "CAJA-01", "Mostrador"),
        FuenteDineroComboResponse(3, "BOVEDA_GENERAL", "Bóveda general", "BOVEDA", Decimal("98000.00"), true, true, false, true),
        FuenteDineroComboResponse(4, "FONDO_EMERGENCIA", "Fondo de emergencia", "FONDO", Decimal.ZERO, true, false, false, true),
    )
    // seleccionadoId 1 matches the first sample item, and the DETALLE panel makes the table render
    // in compact mode.
    return FuentesUiState(
        items = items,
        cargado = true,
        selectedId = 1L,
        panelMode = FuentePanelMode.DETALLE,
        detalle = fuenteDetalleEjemplo(),
    )
}

@Composable
private fun FuentesContentBoxBody(
    abierto: Boolean,
    panel: @Composable (Modifier) -> Unit,
    state: FuentesUiState,
    actions: FuentesActions,
    permisos: PermisosFuentes,
    boxScope: androidx.compose.foundation.layout.BoxWithConstraintsScope
) {
    // Recomputed only when the list or the query changes, so fuentesFiltradas must depend on
    // nothing else in the state or the rows shown go stale.
    val filtrados = remember(state.items, state.busqueda) { state.itemsFiltrados }
    when {
        // Branch order matters: loading wins over an error, and an error wins over an empty list.
        state.isLoading -> {
            StateViewContent(
                icon = AppIcons.info, modifier = Modifier.fillMaxSize(),
                title = "Cargando fuentes de dinero",
                description = "Obteniendo información de las fuentes por favor espere...",
                isRefreshing = true,
                iconTint = AppTheme.colorScheme.primary
            )
        }
        state.error != null -> {
            StateViewContent(
                icon = AppIcons.error, modifier = Modifier.fillMaxSize(),
                title = "Error al cargar",
                description = state.error,
                iconTint = AppTheme.colorScheme.error,
                primaryButtonText =  "Reintentar",
                onPrimaryClick = actions.refresh
            )
        }
        // Emptiness is checked on the full list, not the filtered one, so a search with no matches
        // still shows the table card with zero rows.
        state.items.isEmpty() -> {
            StateViewContent(
                modifier = Modifier.fillMaxSize(),
                icon = AppIcons.catalog,
                title = "No hay fuentes de dinero",
                description = "Aún no se registran fuentes de dinero.",
                iconTint = AppTheme.colorScheme.outline
            )
        }
        else -> {
            FuentesContentBoxElse(
                filtrados,
                state,
                actions,
                permisos,
                abierto,
                boxScope
            )
        }
    }

    // The side panel is drawn at the right of the list while a panel is open (a selected fuente or a new one).
    if (abierto) panel(with(boxScope) { Modifier.align(Alignment.TopEnd).width(Dimens.ventasDetalleMaxWidth).fillMaxHeight() })

}

@Composable
private fun headerSearchIcon(cs: ColorScheme) {
    // No content description, so screen readers skip this decorative icon.
    AppIcon(AppIcons.search, contentDescription = null, tint = cs.onSurfaceVariant)
}

@Composable
private fun FuentesContentBoxElse(
    filtrados: List<FuenteDineroComboResponse>,
    state: FuentesUiState,
    actions: FuentesActions,
    permisos: PermisosFuentes,
    abierto: Boolean,
    boxScope: androidx.compose.foundation.layout.BoxWithConstraintsScope
) {
    FuentesCardListado(
        filtradono = { boxScope.listadoBox(filtrados, state, abierto, permisos, actions) },
        totalFuentes = state.items.size,
        fuentesFiltradasSize = filtrados.size,
        busqueda = state.busqueda,
        modifier = Modifier.fillMaxSize(),
        fillHeight = true
    )
}

@Composable
private fun BoxScope.listadoBox(
    filtrados: List<FuenteDineroComboResponse>,
    state: FuentesUiState,
    compacta: Boolean,
    permisos: PermisosFuentes,
    actions: FuentesActions
){
    FuentesTabla(
        items = filtrados,
        selectedId = state.selectedId,
        compacta = compacta,
        permisos = permisos.fila,
        cambiandoEstadoId = state.cambiandoEstadoId,
        onItemClick = remember(actions) { { f: FuenteDineroComboResponse -> actions.abrirFuente(f.id) } },
        onEditar = remember(actions) { { f: FuenteDineroComboResponse -> actions.editarFuente(f.id) } },
        onActivar = remember(actions) { { f: FuenteDineroComboResponse -> actions.activar(f.id) } },
        onDesactivar = remember(actions) { { f: FuenteDineroComboResponse -> actions.desactivar(f.id) } },
        onCrearCajaFisica = remember(actions) { { f: FuenteDineroComboResponse -> actions.crearCajaFisica(f.id) } },
        modifier = Modifier.fillMaxSize()
    )
}
