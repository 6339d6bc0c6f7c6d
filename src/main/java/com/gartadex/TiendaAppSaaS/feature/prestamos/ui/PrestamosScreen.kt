package com.gartadex.TiendaAppSaaS.feature.prestamos.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import com.gartadex.TiendaAppSaaS.feature.prestamos.model.ContraparteTipo
import com.gartadex.TiendaAppSaaS.feature.prestamos.model.TipoPrestamo
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.ExportFormato
import com.gartadex.TiendaAppSaaS.ui.common.components.dialogs.DialogResponseBackend

@Composable
fun PrestamosScreen(
    viewModel: PrestamosViewModel,
    guardarArchivo: suspend (ArchivoPrestamos) -> Boolean
) {
    // Estado compartido entre content y dialogs : un único collectAsState.
    val state by viewModel.uiState.collectAsState()

    // Keyed on viewModel so the same actions object survives recomposition and is rebuilt only if
    // the view model changes.
    val actions = remember(viewModel) {
        PrestamosActions(
            onBusquedaChange = viewModel::updateBusqueda,
            onVistaRapidaChange = viewModel::aplicarVistaRapida,
            onAbrirFiltroAvanzado = viewModel::abrirFiltroAvanzado,
            onQuitarFiltro = viewModel::quitarFiltro,
            onLimpiarTodosLosFiltros = viewModel::limpiarFiltroAvanzado,
            onCargarPagina = viewModel::cargarPagina,
            onCambiarPageSize = viewModel::cambiarPageSize,
            onRefrescar = viewModel::refresh,
            onSeleccionarPrestamo = viewModel::seleccionar,
            onRefrescarDetalle = viewModel::refreshDetalle,
            onCerrarDetalle = viewModel::cerrarPanel,
            onExportar = viewModel::exportar,
            onCerrarSnackbarExportacion = viewModel::cerrarAvisoExportacion,
            onAbrirFormulario = viewModel::abrirCrear,
            onCerrarFormulario = viewModel::cancelarFormulario
        )
    }

    // Layout principal.
    PrestamosContent(
        state = state,
        actions = actions,
        puedeExportar = viewModel.puedeExportar,
        puedeCrear = viewModel.puedeCrear,
        content = { modifier ->
            PrestamoFormPanel(
                state = state,
                viewModel = viewModel,
                modifier = modifier
            )
        }
    )

    // Diálogos overlay.
    if (state.mostrarFiltroAvanzado && !state.mostrarDialogContraparte) {
        // Hidden while the counterparty selector is open so the two dialogs never stack. Edits
        // stay in filtroDraft and reappear when the selector closes.
        PrestamoFiltroDialog(
            draft = state.filtroDraft,
            hoy = state.hoy,
            hayFiltrosAplicados = (state.hayFiltrosAplicados || state.filtroTipo != null),
            onUpdateDraft = viewModel::updateFiltroDraft,
            onAbrirSelectorContraparte = viewModel::abrirDialogContraparteFiltro,
            onAplicar = viewModel::aplicarFiltroAvanzado,
            onLimpiar = viewModel::limpiarFiltroAvanzado,
            onCerrar = viewModel::cerrarFiltroAvanzado
        )
    }

    if (state.mostrarDialogContraparte) {
        val delFormulario =
            state.selectorContraparteTarget == SelectorContraparteTarget.FORM
        val tabActual = state.contraparteTab
        val contrapartesActuales = state.contrapartesDelTab
        val cargando = state.isCargandoContraparteTab
        val refrescando = state.isRefrescandoContraparteTab
        val error = state.contrapartesError

        // The highlighted selection comes from whichever target opened the selector, the form or
        // the filter draft.
        val seleccionTipo: ContraparteTipo? =
            if (delFormulario) state.form.contraparteTipo
            else state.filtroDraft.contraparteTipo
        val seleccionId: Long? =
            if (delFormulario) state.form.contraparteId
            else state.filtroDraft.contraparteId

        val headerAdvertencia: String? =
            if (!delFormulario) {
                "Ver solo sus préstamos"
            } else {
                if (state.form.tipo == TipoPrestamo.COBRAR) "¿A quién le prestaste?"
                else "¿Quién te prestó?"
            }

        // From the filter, creation is always allowed. From the form, it is allowed only for
        // COBRAR loans.
        val permitirCrearContraparte = !delFormulario
                || (state.form.tipo == TipoPrestamo.COBRAR)

        val creandoPersona = state.isCreandoPersona
        val personaError = state.personaError

        // The create-person callback is wired only when the selector serves the form. From the
        // filter it is null.
        val crearPersona: ((String, String) -> Unit)? =
            if (delFormulario) {
                viewModel::crearPersona
            } else {
                null
            }

        ContraparteSelectorDialog(
            tabSeleccionado = tabActual,
            contrapartes = contrapartesActuales,
            cargando = cargando,
            refrescando = refrescando,
            seleccionTipo = seleccionTipo,
            seleccionId = seleccionId,
            headerAdvertencia = headerAdvertencia,
            onTabChange = viewModel::setContraparteTab,
            onRefresh = viewModel::refrescarContrapartes,
            onSeleccionar = viewModel::seleccionarContraparte,
            onCerrar = viewModel::cerrarDialogContraparte,
            permitirCrearContraparte = permitirCrearContraparte,
            error = error,
            creandoPersona = creandoPersona,
            personaError = personaError,
            onLimpiarPersonaError = viewModel::limpiarPersonaError,
            onCrearPersona = crearPersona
        )
    }

    if (state.mostrarSelectorFuente) {
        FuentePrestamoSelectorDialog(
            fuentes = state.fuentesDinero,
            cargando = state.isCargandoFuentes,
            error = state.fuentesError,
            fuenteSeleccionadaId = viewModel.fuenteSeleccionadaId,
            onReintentar = viewModel::cargarFuentesDinero,
            onSeleccionar = viewModel::seleccionarFuente,
            onCerrar = viewModel::cerrarSelectorFuente
        )
    }

    if (state.mostrarDialogConfirmacion) {
        // Shows the live form, so later form changes appear while the dialog is open.
        val pendiente = state.form
        ConfirmarPrestamoDialog(
            form = pendiente,
            submitting = state.isSubmitting,
            onConfirmar = viewModel::confirmarRegistro,
            onCancelar = viewModel::cerrarDialogConfirmacion
        )
    }

    DialogResponseBackend(
        state = viewModel.dialogState,
        onCloseDialog = viewModel::cerrarDialogo
    )

    // Trigger inicial.
    LaunchedEffect(viewModel) {
        // Runs when the screen enters composition or viewModel changes, not on every
        // recomposition.
        viewModel.cargarSiEsNecesario()
    }

    // Archivo exportado : se guarda con guardarArchivo.
    val guardarState = rememberUpdatedState(guardarArchivo)
    // Keyed only on viewModel so the collection is not restarted, and pending exports are not
    // lost, when the caller passes a new guardarArchivo lambda. rememberUpdatedState makes each
    // emission use the latest lambda.
    LaunchedEffect(viewModel) {
        viewModel.archivoExportado.collect { exportado ->
            val archivo = ArchivoPrestamos(
                bytes = exportado.bytes,
                nombreArchivo = exportado.nombreArchivo,
                mimeType = exportado.mimeType,
                formato = when (exportado.formato) {
                    // The when is used as a value, so adding an ExportFormato requires a new
                    // branch here before it compiles.
                    ExportFormato.EXCEL -> ArchivoPrestamos.Formato.XLSX
                    ExportFormato.PDF -> ArchivoPrestamos.Formato.PDF
                }
            )
            // This call suspends, so the next exported file is not collected until this save
            // returns.
            val ok = guardarState.value(archivo)
            if (ok) {
                viewModel.notificarExportacionExitosa()
            } else {
                viewModel.notificarExportacionFallida()
            }
        }
    }
}
