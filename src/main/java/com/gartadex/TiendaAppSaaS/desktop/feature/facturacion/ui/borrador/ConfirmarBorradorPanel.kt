package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.borrador

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.CompartirDocumentoCallbacks
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.CompartirDocumentoDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.dialogs.DialogResponseBackend

import java.math.BigDecimal

// Formats an amount as currency with its symbol.
private fun BigDecimal.enQ(): String =
    Decimal(toPlainString()).formatCurrencyWithSymbol()

// Panel that confirms a sale draft: it loads the sale, reacts to confirmation events,
// and wires the draft actions, payment dialogs and sharing callbacks.
@Composable
fun ConfirmarBorradorPanel(
    viewModel: ConfirmarBorradorViewModel,
    ventaId: Long,
    aperturaCajaId: Long?,
    onVolver: () -> Unit,
    onConfirmado: () -> Unit,
    modifier: Modifier = Modifier
) {
    val state by viewModel.uiState.collectAsState()
    // Reloads only when ventaId changes. Recompositions with the same id do not refetch.
    LaunchedEffect(ventaId) { viewModel.cargar(ventaId) }
    // The collector below lives as long as viewModel does, so it reads the latest onConfirmado
    // through this holder instead of restarting collection whenever the caller passes a new
    // lambda.
    val onConfirmadoActual by rememberUpdatedState(onConfirmado)
    LaunchedEffect(viewModel) {
        viewModel.events.collect { event ->
            when (event) {
                ConfirmarBorradorEvent.Confirmado -> onConfirmadoActual()
            }
        }
    }
    // Built only when viewModel or aperturaCajaId changes. onVolver, puedeImprimir and
    // puedeCompartir are read at that moment and kept until then. onDescartar goes through
    // onConfirmadoActual, so it always calls the current callback.
    val acciones = remember(viewModel, aperturaCajaId) {
        ConfirmarBorradorAcciones(
            onVolver = onVolver,
            onTipoPago = viewModel::updateTipoPago,
            onMontoCobrar = viewModel::updateMontoCobrar,
            onMontoRecibido = viewModel::updateMontoRecibido,
            onReferencia = viewModel::updateReferencia,
            onConfirmar = { viewModel.intentarConfirmar(aperturaCajaId) },
            onDescartar = {
                viewModel.limpiar()
                onConfirmadoActual()
            },
            onImprimir = if (viewModel.puedeImprimir) viewModel::imprimir else null,
            onResetearImpresion = viewModel::resetearImpresion,
            onCompartir = if (viewModel.puedeCompartir) viewModel::compartir else null,
            onDescartarErrorCompartir = viewModel::cerrarErrorCompartir,
            onCerrarAvisoEnviado = viewModel::cerrarAvisoEnviado
        )
    }
    ConfirmarBorradorContent(
        uiState = state,
        sesionCajaAbierta = aperturaCajaId != null,
        acciones = acciones,
        modifier = modifier
    )

    // Remembered so the dialog gets the same callback instance on every recomposition.
    DialogResponseBackend(viewModel.dialogState, remember(viewModel) { viewModel::cerrarDialogo })

    if (state.mostrarDialogReferencia) {
        DialogReferenciaVacia(
            referencia = state.referencia,
            tipoPago = state.tipoPago,
            onReferencia = remember(viewModel) { viewModel::updateReferencia },
            onConfirmar = remember(viewModel, aperturaCajaId) { { viewModel.confirmar(aperturaCajaId) } },
            onDismiss = remember(viewModel) { viewModel::cerrarDialogReferencia }
        )
    }

    // Copied to a local so the null check smart-casts it for the dialog call.
    val compartir = state.compartir
    if (compartir != null) {
        // This sits inside the if, so it is forgotten when compartir becomes null and rebuilt the
        // next time the dialog opens.
        val callbacks = remember(viewModel) {
            CompartirDocumentoCallbacks(
                onFormato = viewModel::recordarFormatoCompartir,
                onCopiar = viewModel::copiarArchivoCompartir,
                onAbrir = viewModel::abrirArchivoCompartir,
                onMostrar = viewModel::mostrarArchivoCompartir,
                onGuardar = viewModel::guardarArchivoCompartir,
                onAvisarGuardado = viewModel::avisarArchivoCopiado,
                onCerrarAviso = viewModel::cerrarAvisoCompartir,
                onCerrar = viewModel::cerrarCompartir
            )
        }
        CompartirDocumentoDialog(compartir, state.avisoCompartir, callbacks)
    }
}
