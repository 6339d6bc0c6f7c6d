package com.gartadex.TiendaAppSaaS.feature.gastos.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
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
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppDimens
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.compra.ui.FuenteSelectorCompra
import com.gartadex.TiendaAppSaaS.feature.gastos.data.remote.response.GastoResumenResponse
import com.gartadex.TiendaAppSaaS.feature.gastos.model.GastoPanelMode
import com.gartadex.TiendaAppSaaS.feature.gastos.ui.consumo.ConsumoInternoPanel
import com.gartadex.TiendaAppSaaS.feature.gastos.ui.consumo.ConsumoInternoViewModel
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.desktopPointer
import com.gartadex.TiendaAppSaaS.ui.common.components.dialogs.DialogResponseBackend

// Compose entry point of the gastos screen. Wires the screen's state and callbacks
// into GastosContent and the dialogs, and starts its effects.
@Composable
fun GastosScreen(
    viewModel: GastosViewModel,
    guardarArchivo: suspend (ArchivoGastos) -> Boolean,
    consumoInterno: ConsumoInternoViewModel? = null
) {
    val uiState = viewModel.uiState.collectAsState()
    // Keyed on viewModel so the GastosActions instance, and its method references, stays the same
    // across recompositions instead of being rebuilt each time.
    val actions = remember(viewModel) {
        GastosActions(
            onBusquedaChange = viewModel::updateBusqueda,
            onChangeTab = viewModel::cambiarTab,
            onAbrirFiltro = viewModel::abrirFiltroAvanzado,
            onCerrarFiltro = viewModel::cerrarFiltroAvanzado,
            onFiltroDraftChange = viewModel::updateFiltroDraft,
            onCargarCuentas = viewModel::cargarCuentasContables,
            onAplicarFiltro = viewModel::aplicarFiltroAvanzado,
            onLimpiarFiltros = viewModel::limpiarFiltrosAvanzados,
            onQuitarFiltro = viewModel::quitarFiltro,
            onCargarPagina = viewModel::cargarPagina,
            onPageSizeChange = viewModel::cambiarPageSize,
            onRefresh = viewModel::refresh,
            onSeleccionar = viewModel::seleccionar,
            onRefreshDetalle = viewModel::refreshDetalle,
            onCerrarPanel = viewModel::cerrarPanel,
            onExportar = viewModel::exportar,
            onCerrarAviso = viewModel::cerrarAvisoExportacion,
            onAbrirCrear = viewModel::abrirCrear,
            onAbrirConsumo = viewModel::abrirConsumoInterno,
            onCancelarFormulario = viewModel::cancelarFormulario
        )
    }

    // False when consumoInterno is null; both disponible and puedeCrear must hold.
    val conConsumo = consumoInterno?.disponible == true && consumoInterno.puedeCrear

    GastosContent(
        uiState = uiState.value,
        actions = actions,
        puedeExportar = viewModel.puedeExportar,
        puedeCrear = viewModel.puedeCrear,
        conConsumoInterno = conConsumo,
        formularioComposable = { modifier ->
            GastosFormSheet(
                form = uiState.value.form,
                clasificaciones = uiState.value.clasificaciones,
                cuentasMap = uiState.value.cuentasMap,
                onClasificacionChange = viewModel::updateClasificacion,
                onCuentaClick = viewModel::abrirSelectorCuenta,
                onResponsableChange = viewModel::updateResponsable,
                onFechaGastoChange = viewModel::updateFechaGasto,
                onMontoTotalChange = viewModel::updateMontoTotal,
                onOperacionChange = viewModel::updateOperacion,
                onTipoDocumentoChange = viewModel::updateTipoDocumento,
                onNroDocumentoChange = viewModel::updateNroDocumento,
                onRefacturadoDeChange = viewModel::updateRefacturadoDe,
                onDescripcionChange = viewModel::updateDescripcion,
                onDetalleFinancieroChange = viewModel::updateDetalleFinanciero,
                onAbonadoChange = viewModel::updateAbonado,
                onPagoMetodoChange = viewModel::updatePagoMetodo,
                onPagoMontoChange = viewModel::updatePagoMonto,
                onAbrirSelectorFuente = viewModel::abrirSelectorFuente,
                onAddPago = viewModel::addPago,
                onRemovePago = viewModel::removePago,
                onRegistrar = viewModel::registrar,
                onCancelar = viewModel::cancelarFormulario,
                modifier = modifier.fillMaxSize()
            )
        }
    )

    // --- Modal selector de cuenta de gasto ---
    if (uiState.value.mostrarDialogCuenta) {
        // The clasificación filter is passed only when the dialog was opened from a subcuenta. It
        // is null otherwise, or when no clasificación matches the form's clasificacionId.
        CuentaContableSelectorDialog(
            clasificaciones = uiState.value.clasificaciones,
            isCargando = uiState.value.isCargandoCuentas,
            error = uiState.value.cuentasError,
            cuentaEscogidaId = uiState.value.form.cuentaContableId,
            clasificacionFiltroExterno = uiState.value.clasificaciones.firstOrNull { it.clasificacionId == uiState.value.form.clasificacionId }
                .takeIf { uiState.value.mostrarDialogSubcuenta },
            onCargarCuentas = viewModel::cargarCuentasContables,
            onSeleccionarCuenta = viewModel::seleccionarCuenta,
            onCerrar = viewModel::cerrarDialogCuenta
        )
    }

    // --- Modal selector de fuente de dinero ---
    if (uiState.value.mostrarSelectorFuente) {
        // getOrNull keeps an out-of-range pagoIndexEditando from throwing; the selector then opens
        // with no fuente preselected.
        FuenteSelectorCompra(
            fuentes = uiState.value.fuentesDinero,
            isCargando = uiState.value.isCargandoFuentes,
            error = uiState.value.fuentesError,
            fuentePagoSeleccionadaId = uiState.value.form.pagos
                .getOrNull(uiState.value.pagoIndexEditando)
                ?.fuenteDineroId,
            onCargarFuentes = viewModel::cargarFuentesDinero,
            onSeleccionarFuente = viewModel::seleccionarFuenteEnPago,
            onCerrar = viewModel::cerrarSelectorFuente
        )
    }

    // --- Dialog de confirmación de registro ---
    if (uiState.value.isConfirmando) {
        ConfirmarGastoDialog(
            form = uiState.value.form,
            isSubmitting = uiState.value.isSubmitting,
            onConfirmarRegistro = viewModel::confirmarRegistro,
            onCerrar = viewModel::cerrarDialogConfirmacion
        )
    }

    // --- Dialog de respuesta del backend ---
    DialogResponseBackend(
        dialogState = viewModel.dialogState,
        onClose = viewModel::cerrarDialogo
    )

    // Dialog del ConsumoInternoViewModel.
    if (consumoInterno != null) {
        // The consumo interno dialog is shown only when that view model is provided.
        DialogResponseBackend(
            dialogState = consumoInterno.dialogState,
            onClose = consumoInterno::cerrarDialogo
        )
    }

    // Runs once per view model, not on every recomposition.
    LaunchedEffect(viewModel) {
        viewModel.cargarSiEsNecesario()
    }

    // rememberUpdatedState lets the long-running collector below call the latest guardarArchivo
    // without restarting the effect when a new lambda arrives on recomposition.
    val guardar = rememberUpdatedState(guardarArchivo)
    // Keyed on viewModel, so collection starts once per view model and is not restarted by
    // recomposition. Each file is saved before the next one is collected.
    LaunchedEffect(viewModel) {
        viewModel.archivoExportado.collect { archivo ->
            val guardado = guardar.value(archivo)
            // The Boolean from guardarArchivo goes back to the view model, so it can react to
            // whether the save succeeded.
            viewModel.onArchivoGuardado(guardado)
        }
    }
}

@Composable
fun GastosContent(
    state: GastosUiState,
    actions: GastosActions,
    puedeExportar: Boolean,
    puedeCrear: Boolean,
    conConsumoInterno: Boolean = false,
    panel: @Composable (Modifier) -> Unit = {},
) {
    // Requested once on first composition so the preview key handler below gets F5 and Escape
    // before the user clicks anything.
    val focusRequester = remember { FocusRequester() }
    LaunchedEffect(Unit) { focusRequester.requestFocus() }

    val panelAbierto = state.panelMode != GastoPanelMode.NONE
    // While any of these dialogs is shown, Escape is left alone so it does not also close the
    // panel underneath.
    val hayModal = state.anular != null ||
        state.mostrarDialogCuenta ||
        state.mostrarSelectorFuente ||
        state.isConfirmando
    val enFormulario = state.panelMode == GastoPanelMode.CREAR || state.panelMode == GastoPanelMode.EDITAR
    val consumoInternoActivo = state.panelMode == GastoPanelMode.CONSUMO_INTERNO

    AppSurface(
        // F5 refreshes; Escape closes the open panel unless a dialog or internal consumption is active
        modifier = Modifier
            .fillMaxSize()
            .onPreviewKeyEvent { event ->
                when {
                    // F5 is consumed whether or not the event is KeyDown, so the matching KeyUp
                    // does not leak to other handlers.
                    event.key == Key.F5 -> {
                        if (event.type == KeyEventType.KeyDown) actions.refresh()
                        true
                    }
                    // Both KeyDown and KeyUp are consumed so neither reaches children, but the
                    // action runs only on KeyDown, so one press acts once. CREAR and EDITAR cancel
                    // the form; every other open mode just closes the panel.
                    event.key == Key.Escape && panelAbierto && !hayModal && !consumoInternoActivo -> {
                        if (event.type == KeyEventType.KeyDown) {
                            if (enFormulario) actions.cancelarFormulario() else actions.cerrarPanel()
                        }
                        true
                    }
                    else -> false
                }
            }
            .focusRequester(focusRequester)
            .focusable(),
        color = AppTheme.colorScheme.background,
    ) {
        Box(Modifier.fillMaxSize()) {
            Row(Modifier.fillMaxSize()) {
                Column(
                    modifier = Modifier
                        .weight(0.38f)
                        .fillMaxHeight()
                        .padding(horizontal = 20.dp, vertical = 16.dp),
                ) {
                    GastosListPanel(
                        state = state,
                        onSeleccionar = actions.seleccionarGasto,
                        onSetMes = actions.setMesConsulta,
                        onSetTab = actions.setTab,
                        onBuscar = actions.buscar,
                        onFiltrarPendencias = actions.filtrarPendencias,
                        onCambiarOrden = actions.cambiarOrden,
                        onAplicarRango = actions.aplicarRango,
                        onLimpiarRango = actions.limpiarRango,
                        onAbrirFiltro = actions.abrirFiltro,
                        onLimpiarFiltros = actions.limpiarFiltros,
                        onRefresh = actions.refresh,
                        onNuevoGasto = actions.nuevoGasto,
                        onConsumoInterno = actions.consumoInterno,
                        onExportarPdf = actions.exportarPdf,
                        onExportarExcel = actions.exportarExcel,
                        puedeExportar = puedeExportar,
                        puedeCrear = puedeCrear,
                        puedeRegistrarConsumoInterno = conConsumoInterno,
                    )
                }
                // Row weights are relative. When closed, 0.38 + 0.62 = 1.0, giving 38% and 62%.
                // When open, 0.38 + 0.54 = 0.92, so the columns get about 41% and 59% of the
                // width.
                Column(
                    modifier = Modifier
                        .weight(if (!panelAbierto) 0.62f else 0.54f)
                        .fillMaxHeight()
                        .padding(end = 20.dp, top = 16.dp, bottom = 16.dp),
                ) {
                    GastosPanelView(
                        state = state,
                        onEditar = actions.editarGasto,
                        onEliminar = actions.preConfirmarEliminar,
                        onAnular = actions.preConfirmarAnular,
                        onRevertir = actions.revertirGasto,
                        onNuevoGasto = actions.nuevoGasto,
                        onVerConsumos = actions.verConsumosDesdeCosto,
                        onCancelarDetalle = actions.cancelarDetalle,
                        puedeCrear = puedeCrear,
                        modifier = Modifier.fillMaxSize(),
                    )
                }
            }
            // Drawn after the Row in the same Box, so it overlays the top of both columns instead
            // of taking layout space. Its height is capped by SlideInPanelMaxHeight.
            panel(
                Modifier
                    .fillMaxWidth()
                    .heightIn(max = AppDimens.SlideInPanelMaxHeight)
                    .align(Alignment.TopCenter),
            )
        }
    }

    // Placed outside AppSurface and shown only while mostrarFiltroAvanzado is true. It edits
    // filtroDraft through updateDraft until the filter is applied or cleared.
    if (state.mostrarFiltroAvanzado) {
        GastoFiltroDialog(
            state.filtroDraft,
            state.hoy,
            state.clasificaciones,
            state.isCargandoCuentas,
            state.cuentasError,
            actions.updateDraft,
            actions.reintentarCuentas,
            actions.aplicarFiltro,
            actions.limpiarFiltros,
            actions.cerrarFiltro,
        )
    }
}

/**
 * Entry point for the gastos feature. If consumoInternoViewModel is left null, the CONSUMO_INTERNO
 * panel mode draws nothing.
 */
@Composable
fun GastosScreen(
    viewModel: GastosViewModel,
    modifier: Modifier = Modifier,
    consumoInternoViewModel: ConsumoInternoViewModel? = null
) {
    // Each new uiState emission recomposes this screen, and the snapshot is passed down so the
    // children never collect the flow themselves.
    val state by viewModel.uiState.collectAsState()
    GastosScreenContent(
        consumoInterno = consumoInternoViewModel,
        viewModel = viewModel,
        uiState = state,
        modifier = modifier
    )
}

// Draws the consumo interno, form or detail panel for the current panel mode.
@Composable
private fun GastosScreenContent(
    consumoInterno: ConsumoInternoViewModel?,
    viewModel: GastosViewModel,
    uiState: GastosUiState,
    modifier: Modifier
) {
    // Every mode other than CONSUMO_INTERNO, CREAR and EDITAR falls to the detail content, so a
    // new panel mode lands there unless it gets its own branch.
    when (uiState.panelMode) {
        GastoPanelMode.CONSUMO_INTERNO ->
            // Nothing is shown when no consumo interno view model was provided
            consumoInterno?.let { model ->
                ConsumoInternoPanel(
                    model,
                    onVolver = remember(viewModel) { viewModel::volverAlListado },
                    onRegistrado = remember(viewModel) { viewModel::consumoInternoRegistrado },
                    modifier = modifier
                )
            }
        // Creating and editing share one form, so any difference between them has to come from
        // uiState.
        GastoPanelMode.CREAR, GastoPanelMode.EDITAR ->
            GastoFormPanel(
                uiState = uiState,
                callbacks = GastoFormCallbacks(
                    onDescripcionChange = remember(viewModel) { viewModel::actualizarDescripcion },
                    onMontoChange = remember(viewModel) { viewModel::actualizarMonto },
                    onTipoChange = remember(viewModel) { viewModel::actualizarTipo },
                    onFechaChange = remember(viewModel) { viewModel::actualizarFecha },
                    onLimpiarError = remember(viewModel) { viewModel::limpiarErrorFormulario },
                    onGuardar = remember(viewModel) { viewModel::guardar },
                    onCancelar = remember(viewModel) { viewModel::volverAlListado }
                ),
                modifier = modifier
            )
        else ->
            GastoDetalleContent(
                uiState = uiState,
                callbacks = GastoDetalleCallbacks(
                    onEditar = remember(viewModel) { viewModel::editarDesdeDetalle },
                    onEliminar = remember(viewModel) { viewModel::eliminarDesdeDetalle },
                    onCancelar = remember(viewModel) { viewModel::limpiarAnulacion },
                    onVolver = remember(viewModel) { viewModel::volverAlListado },
                    onConfirmarAnulacion = remember(viewModel) { viewModel::confirmarAnulacion },
                    onClearFormError = remember(viewModel) { viewModel::limpiarErrorFormulario },
                    onDismissError = remember(viewModel) { viewModel::limpiarErrorFormulario }
                ),
                permisos = PermisosDetalleGasto(
                    puedeEditar = viewModel.puedeEditar,
                    puedeAnular = viewModel.puedeAnular
                ),
                modifier = modifier
            )
    }
}

/**
 * Chips de los filtros activos, cada uno con × para quitarlo, y un botón para
 * limpiar todos cuando hay más de uno.
 */
@Composable
private fun FlowRowScope.FiltrosActivosContenido(
    chips: List<Pair<GastoFiltroCampo, String>>,
    actions: GastosActions,
    colorScheme: ColorScheme,
) {
    // The whole chip is the click target, so a tap anywhere on it removes that filter. The close
    // icon has no handler of its own.
    chips.forEach { (campo, label) ->
        Row(
            modifier = Modifier
                .clip(AppTheme.shapes.small)
                .background(colorScheme.secondaryContainer)
                .desktopPointer(true)
                .clickable { actions.quitarFiltro(campo) }
                .padding(start = 10.dp, end = 6.dp, top = 4.dp, bottom = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // One line keeps every chip the same height in the flow row, however long its label.
            AppText(
                label,
                style = AppTheme.typography.labelMedium,
                color = colorScheme.onSecondaryContainer,
                maxLines = 1,
            )
            // The description includes the label so a screen reader can tell the chips' remove
            // actions apart.
            AppIcon(
                imageVector = AppIcons.close,
                contentDescription = "Quitar $label",
                modifier = Modifier.size(14.dp),
                tint = colorScheme.onSecondaryContainer,
            )
        }
    }
    // With one chip its own tap is enough, so the clear-all button shows only from two chips on.
    // An empty list renders nothing.
    if (chips.size > 1) {
        AppTextButton(onClick = actions.limpiarFiltros) {
            AppText("Limpiar filtros")
        }
    }
}

/** Contenido de la caja de recarga del listado: la tabla de los gastos visibles. */
@Composable
private fun BoxScope.ListadoRecarga(
    visibles: List<GastoResumenResponse>,
    state: GastosUiState,
    compacta: Boolean,
    actions: GastosActions,
) {
    // The table gets only the already filtered visible rows, and clicks open a gasto by its id.
    GastosTabla(
        gastos = visibles,
        selectedId = state.selectedId,
        compacta = compacta,
        onClickGasto = { actions.abrirGasto(it.id) },
        modifier = Modifier.fillMaxSize(),
    )
}
