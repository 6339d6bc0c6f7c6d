package com.gartadex.TiendaAppSaaS.feature.gastos.ui

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.collectAsState
import com.gartadex.TiendaAppSaaS.feature.compra.ui.FuenteSelectorCompra
import com.gartadex.TiendaAppSaaS.feature.gastos.ui.consumo.ConsumoInternoViewModel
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
                .takeIf { uiState.value.dialogCuentaDesdeSubcuenta },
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
    if (uiState.value.mostrarDialogConfirmacion) {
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
