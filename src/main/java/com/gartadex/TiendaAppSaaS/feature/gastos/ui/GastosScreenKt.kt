/*
 * Compose UI for the gastos screen. GastosScreen collects the view model's uiState, wraps its
 * methods in one remembered GastosActions and hands both to GastosContent. GastosContent draws the
 * surface through gastosContentBody, handles F5 and Escape, and shows the advanced filter dialog.
 * GastosScreenContent picks the side panel from panelMode and is passed in as the panel slot.
 * Modal dialogs appear from flags in the state, and an effect sends each exported file to the
 * guardarArchivo callback and reports the outcome back with archivoGuardado. The second
 * GastosScreen overload draws only the panel, with no list, dialogs or effects.
 */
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
    // The State object is kept rather than delegated, so the panel lambda below reads
    // uiState.value at the moment it runs instead of capturing a snapshot.
    val uiState = viewModel.uiState.collectAsState()
    // Keyed on viewModel, so the same GastosActions instance survives recompositions and is
    // rebuilt only when a different view model is passed in.
    val actions = remember(viewModel) {
        GastosActions(
            updateBusqueda = viewModel::updateBusqueda,
            cambiarTab = viewModel::cambiarTab,
            abrirFiltro = viewModel::abrirFiltroAvanzado,
            cerrarFiltro = viewModel::cerrarFiltroAvanzado,
            updateDraft = viewModel::updateFiltroDraft,
            reintentarCuentas = viewModel::cargarCuentasContables,
            aplicarFiltro = viewModel::aplicarFiltroAvanzado,
            limpiarFiltros = viewModel::limpiarFiltrosAvanzados,
            quitarFiltro = viewModel::quitarFiltro,
            cargarPagina = viewModel::cargarPagina,
            cambiarPageSize = viewModel::cambiarPageSize,
            refresh = viewModel::refresh,
            abrirGasto = viewModel::seleccionar,
            refreshPanel = viewModel::refreshDetalle,
            cerrarPanel = viewModel::cerrarPanel,
            exportar = viewModel::exportar,
            cerrarAvisoExportacion = viewModel::cerrarAvisoExportacion,
            nuevoGasto = viewModel::abrirCrear,
            nuevoConsumoInterno = viewModel::abrirConsumoInterno,
            cancelarFormulario = viewModel::cancelarFormulario
        )
    }

    // False whenever consumoInterno is null; otherwise both disponible and puedeCrear must be
    // true.
    val conConsumo = consumoInterno?.disponible == true && consumoInterno.puedeCrear

    GastosContent(
        state = uiState.value,
        actions = actions,
        puedeExportar = viewModel.puedeExportar,
        puedeCrear = viewModel.puedeCrear,
        conConsumoInterno = conConsumo,
        panel = { modifier ->
            GastosScreenContent(consumoInterno, viewModel, uiState.value, modifier)
        }
    )

    // --- Modal selector de cuenta de gasto ---
    if (uiState.value.mostrarDialogCuenta) {
        // clasificacionBloqueada is the clasificacion whose id equals form.clasificacionId, but
        // only while mostrarDialogSubcuenta is set. For example, with clasificacionId 3 and the
        // subcuenta flag true, clasificacion 3 is passed; with the flag false, null is passed even
        // if one matches.
        CuentaContableSelectorDialog(
            clasificaciones = uiState.value.clasificaciones,
            isLoading = uiState.value.isCargandoCuentas,
            error = uiState.value.cuentasError,
            cuentaSeleccionadaId = uiState.value.form.cuentaContableId,
            clasificacionBloqueada = uiState.value.clasificaciones.firstOrNull { it.clasificacionId == uiState.value.form.clasificacionId }
                .takeIf { uiState.value.mostrarDialogSubcuenta },
            onReintentar = viewModel::cargarCuentasContables,
            onSeleccionar = viewModel::seleccionarCuenta,
            onDismiss = viewModel::cerrarDialogCuenta
        )
    }

    // --- Modal selector de fuente de dinero ---
    if (uiState.value.mostrarSelectorFuente) {
        // selectedId comes from the pago at pagoIndexEditando. getOrNull turns an out-of-range
        // index into null, so with two pagos and index 2 (or -1), no fuente is preselected.
        FuenteSelectorCompra(
            items = uiState.value.fuentesDinero,
            isLoading = uiState.value.isCargandoFuentes,
            error = uiState.value.fuentesError,
            selectedId = uiState.value.form.pagos
                .getOrNull(uiState.value.pagoIndexEditando)
                ?.fuenteDineroId,
            onReintentar = viewModel::cargarFuentesDinero,
            onSelect = viewModel::seleccionarFuenteEnPago,
            onDismiss = viewModel::cerrarSelectorFuente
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
        // The consumo interno view model has its own dialogState, so its backend responses get a
        // second dialog next to the main one.
        DialogResponseBackend(
            dialogState = consumoInterno.dialogState,
            onClose = consumoInterno::cerrarDialogo
        )
    }

    // Runs once per view model instance; passing a new viewModel cancels it and runs it again.
    LaunchedEffect(viewModel) {
        viewModel.cargarSiEsNecesario()
    }

    // Lets the long-running collector below always call the latest guardarArchivo without
    // restarting the effect when the caller passes a new lambda.
    val guardar = rememberUpdatedState(guardarArchivo)
    LaunchedEffect(viewModel) {
        // collect suspends for as long as the effect lives and handles files one at a time; the
        // next file waits until the previous save returns.
        viewModel.archivoExportado.collect { archivo ->
            val guardado = guardar.value(archivo)
            // Reports the file name only when the save returned true, and null otherwise.
            viewModel.archivoGuardado(archivo.nombre.takeIf { guardado })
        }
    }
}

/**
 * Hosts the listing surface and its keyboard shortcuts, and places the advanced filter dialog
 * beside it. The panel slot is forwarded unchanged to gastosContentBody.
 */
@Composable
fun GastosContent(
    state: GastosUiState,
    actions: GastosActions,
    puedeExportar: Boolean,
    puedeCrear: Boolean,
    conConsumoInterno: Boolean = false,
    panel: @Composable (Modifier) -> Unit = {},
) {
    val focusRequester = remember { FocusRequester() }
    // Requests focus once on first composition so key events reach onPreviewKeyEvent without a
    // click. The focusable modifier below is what makes the surface a valid focus target.
    LaunchedEffect(Unit) { focusRequester.requestFocus() }

    val panelAbierto = state.panelMode != GastoPanelMode.NONE
    // Any of these open dialogs turns off the Escape shortcut, so Escape does not close the panel
    // underneath a dialog.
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
                    event.key == Key.F5 -> {
                        // Acts only on KeyDown but returns true for KeyUp too, so both halves of
                        // the key press are consumed and never reach child composables.
                        if (event.type == KeyEventType.KeyDown) actions.refresh()
                        true
                    }
                    // Example: in EDITAR mode with no dialog open, Escape calls
                    // cancelarFormulario; in detail mode it calls cerrarPanel. If isConfirmando is
                    // true, this branch is skipped and the event falls to the else branch,
                    // returning false so it is not consumed.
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
            // panelAbierto is computed here once and passed down, so the body and the Escape
            // handler agree on whether a panel is open.
            gastosContentBody(state, actions, puedeExportar, puedeCrear, conConsumoInterno, panelAbierto, panel)
        }
    }

    // Composed after the AppSurface rather than inside it, and driven only by
    // mostrarFiltroAvanzado.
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
 * Panel-only variant: it shows the same panel as the full screen but starts no effects, draws no
 * dialogs and builds no GastosActions.
 */
@Composable
fun GastosScreen(
    viewModel: GastosViewModel,
    modifier: Modifier = Modifier,
    consumoInternoViewModel: ConsumoInternoViewModel? = null
) {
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
    // Any mode not listed in the first two branches, including NONE, falls through to
    // GastoDetalleContent.
    when (uiState.panelMode) {
        GastoPanelMode.CONSUMO_INTERNO ->
            // Nothing is shown when no consumo interno view model was provided
            consumoInterno?.let { model ->
                ConsumoInternoPanel(
                    model,
                    onCerrar = remember(viewModel) { viewModel::cerrarPanel },
                    onRegistrado = remember(viewModel) { viewModel::consumoInternoRegistrado },
                    modifier = modifier
                )
            }
        // Each method reference is remembered per viewModel so it keeps the same identity across
        // recompositions; the GastoFormCallbacks wrapper itself is created anew each time.
        GastoPanelMode.CREAR, GastoPanelMode.EDITAR ->
            GastoFormPanel(
                uiState = uiState,
                callbacks = GastoFormCallbacks(
                    onUpdate = remember(viewModel) { viewModel::updateForm },
                    onGuardar = remember(viewModel) { viewModel::intentarGuardar },
                    onCancelar = remember(viewModel) { viewModel::cancelarFormulario },
                    onReintentar = remember(viewModel) { viewModel::reintentarEdicion },
                    onSeleccionarCuenta = remember(viewModel) { viewModel::abrirDialogCuenta },
                    onSeleccionarSubcuenta = remember(viewModel) { viewModel::abrirDialogSubcuenta },
                    onSeleccionarFuente = remember(viewModel) { viewModel::abrirSelectorFuente }
                ),
                modifier = modifier
            )
        else ->
            GastoDetalleContent(
                uiState = uiState,
                callbacks = GastoDetalleCallbacks(
                    onCerrar = remember(viewModel) { viewModel::cerrarPanel },
                    onRecargar = remember(viewModel) { viewModel::refreshDetalle },
                    onEditar = remember(viewModel) { viewModel::abrirEditar },
                    onAnular = remember(viewModel) { viewModel::abrirAnular },
                    onMotivoAnulacion = remember(viewModel) { viewModel::updateMotivoAnulacion },
                    onConfirmarAnulacion = remember(viewModel) { viewModel::confirmarAnulacion },
                    onCerrarAnular = remember(viewModel) { viewModel::cerrarAnular }
                ),
                permisos = PermisosDetalleGasto(
                    editar = viewModel.puedeEditar,
                    anular = viewModel.puedeAnular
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
internal fun FlowRowScope.FiltrosActivosContenido(
    chips: List<Pair<GastoFiltroCampo, String>>,
    actions: GastosActions,
    colorScheme: ColorScheme,
) {
    // The whole chip is the click target, so tapping either the label or the close icon removes
    // that filter.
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
            AppText(
                label,
                style = AppTheme.typography.labelMedium,
                color = colorScheme.onSecondaryContainer,
                maxLines = 1,
            )
            // The description repeats the chip's label, so a chip labelled "Proveedor" is
            // announced as "Quitar Proveedor".
            AppIcon(
                imageVector = AppIcons.close,
                contentDescription = "Quitar $label",
                modifier = Modifier.size(14.dp),
                tint = colorScheme.onSecondaryContainer,
            )
        }
    }
    if (chips.size > 1) {
        AppTextButton(onClick = actions.limpiarFiltros) {
            AppText("Limpiar filtros")
        }
    }
}

/** Contenido de la caja de recarga del listado: la tabla de los gastos visibles. */
@Composable
internal fun BoxScope.ListadoRecarga(
    visibles: List<GastoResumenResponse>,
    state: GastosUiState,
    compacta: Boolean,
    actions: GastosActions,
) {
    // Clicking a row passes only the gasto's id to abrirGasto; selectedId from the state lets the
    // table receive which gasto is currently selected.
    GastosTabla(
        items = visibles,
        selectedId = state.selectedId,
        compacta = compacta,
        onItemClick = { actions.abrirGasto(it.id) },
        modifier = Modifier.fillMaxSize(),
    )
}
