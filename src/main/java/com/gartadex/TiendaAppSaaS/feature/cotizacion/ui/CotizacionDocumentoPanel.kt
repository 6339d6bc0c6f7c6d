package com.gartadex.TiendaAppSaaS.feature.cotizacion.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.CompartirDocumentoCallbacks
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.CompartirDocumentoDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.dialogs.DialogResponseBackend

// Panel that shows a quote and wires its actions to the view model.
@Composable
fun CotizacionDetallePanel(
    viewModel: CotizacionDetalleViewModel,
    onCerrar: () -> Unit,
    modifier: Modifier = Modifier,
    irACaja: ((Long) -> Unit)? = null
) {
    val state by viewModel.uiState.collectAsState()

    // Remembered per view model so recompositions pass the same callback instances.
    val onRefrescar = remember(viewModel) { viewModel::refresh }
    // Print and share are passed as null when the view model disallows them.
    val onImprimir = if (viewModel.puedeImprimir) remember(viewModel) { viewModel::imprimir } else null
    val onCompartir = if (viewModel.puedeCompartir) remember(viewModel) { viewModel::compartir } else null
    val onDespachar = remember(viewModel) { viewModel::abrirDespachar }
    val onEstadoImpresionTerminal = remember(viewModel) { viewModel::resetearImpresion }

    CotizacionDocumentoContent(
        state = state, onCerrar = onCerrar, onRefrescar = onRefrescar, modifier = modifier,
        onImprimir = onImprimir, onCompartir = onCompartir, onDespachar = onDespachar,
        onEstadoImpresionTerminal = onEstadoImpresionTerminal
    )

    // Diálogo para compartir el documento pendiente.
    state.compartir?.let { pendiente ->
        val compartirCallbacks = remember(viewModel) { CompartirDocumentoCallbacks(
            onFormatoFijadoAutomaticamente = viewModel::recordarFormatoCompartir,
            onCopiarArchivo = viewModel::copiarArchivoCompartir,
            onAbrirArchivo = viewModel::abrirArchivoCompartir,
            onMostrarArchivo = viewModel::mostrarArchivoCompartir,
            onGuardarArchivo = viewModel::guardarArchivoCompartir,
            onGuardadoCompletado = viewModel::avisarArchivoCopiado,
            onCerrarAviso = viewModel::cerrarAvisoCompartir,
            onCerrar = viewModel::cerrarCompartir
        ) }
        CompartirDocumentoDialog(
            pendiente = pendiente,
            aviso = state.avisoCompartir,
            callbacks = compartirCallbacks
        )
    }

    // The dispatch dialog needs the quote header too. It appears only while both despachar and
    // cabecera are non-null.
    state.despachar?.let { pendiente ->
        state.cabecera?.let { cab ->
            val onConfirmarDespachar = remember(viewModel) { viewModel::confirmarDespachar }
            val onCerrarDespachar = remember(viewModel) { viewModel::cerrarDespachar }
            // Keyed on irACaja as well as the view model, so a new navigation callback replaces
            // the cached lambda. It stays null when there is no callback, so the dialog gets no
            // go-to-checkout action.
            val onIrACajaDespachar = if (irACaja == null) null else remember(viewModel, irACaja) { lambda@{ cotizacionId: Long ->
                viewModel.onDespachoCompletado(cotizacionId)
                irACaja(cotizacionId)
            } }
            DespacharCotizacionDialog(
                cabecera = cab,
                pendiente = pendiente,
                onConfirmar = onConfirmarDespachar,
                onCerrar = onCerrarDespachar,
                onIrACaja = onIrACajaDespachar
            )
        }
    }

    // Dialog state is read from the view model directly, not from uiState.
    DialogResponseBackend(
        dialogState = viewModel.dialogState, 
        onClose = remember(viewModel) { viewModel::cerrarDialogo }
    )
}
