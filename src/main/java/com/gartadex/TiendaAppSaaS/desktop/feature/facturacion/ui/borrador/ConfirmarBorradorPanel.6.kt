package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.borrador

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import java.math.BigDecimal
import java.math.RoundingMode

@Composable
fun ConfirmarBorradorPanel(
    viewModel: ConfirmarBorradorViewModel,
    ventaId: Long,
    aperturaCajaId: Long?,
    onVolver: () -> Unit,
    onConfirmado: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val st by viewModel.uiState.collectAsState()
    // Read through updated state so the long-running event collector below always calls the latest
    // onConfirmado without restarting the collection when the caller passes a new lambda.
    val confirmado by rememberUpdatedState(onConfirmado)
    // Keyed on viewModel and onVolver only; the other callbacks go through viewModel, so they stay
    // correct without rebuilding the actions.
    val acciones = remember(viewModel, onVolver) {
        ConfirmarBorradorAcciones(
            onConfirmar = { viewModel.confirmar() },
            onVolver = onVolver,
            onReintentar = { viewModel.reintentar() },
            onListenerRegistrado = { viewModel.notificarListenerRegistrado() },
            onSerieChange = { viewModel.actualizarSerieSeleccionada(it) },
            onToggleComprobante = { viewModel.actualizarPrefiereComprobanteElectronico(it) },
        )
    }

    // Runs on first composition and reloads whenever the sale or cash-opening id changes.
    LaunchedEffect(ventaId, aperturaCajaId) {
        viewModel.cargar(ventaId, aperturaCajaId)
    }

    // Keyed on viewModel so the collection restarts only when a different view model is passed in.
    LaunchedEffect(viewModel) {
        viewModel.events.collect { evento ->
            when (evento) {
                ConfirmarBorradorEvent.Confirmado -> confirmado()
            }
        }
    }

    ConfirmarBorradorContent(st, modifier, acciones)
}

@Preview
@Composable
private fun ConfirmarBorradorPreview() {
    TiendaAppSaaSTheme {
        ConfirmarBorradorContent(
            st = ConfirmarBorradorUiState(
                isLoading = false,
                totalComprobante = BigDecimal("100.00"),
                series = listOf(
                    SerieDisponibleUi(1L, "B001", 1, 1),
                    SerieDisponibleUi(2L, "F001", 2, 1),
                ),
                serieSeleccionada = "F001",
                cantidadSeries = 2,
                prefiereComprobanteElectronico = true,
            ),
            modifier = Modifier.padding(24.dp).widthIn(max = 420.dp),
            acciones = ConfirmarBorradorAcciones(
                onConfirmar = {},
                onVolver = {},
                onReintentar = {},
                onListenerRegistrado = {},
                onSerieChange = {},
                onToggleComprobante = {},
            ),
        )
    }
}

@Preview
@Composable
private fun ConfirmarBorradorComprobantePreview() {
    TiendaAppSaaSTheme {
        ConfirmarBorradorContent(
            st = ConfirmarBorradorUiState(
                isLoading = false,
                totalComprobante = BigDecimal("0.00"),
                series = listOf(SerieDisponibleUi(id = 1L, codigo = "PN01", siguienteNumero = 1, cantidadSeries = 1)),
                serieSeleccionada = "PN01",
                cantidadSeries = 1,
                prefiereComprobanteElectronico = false,
            ),
            modifier = Modifier.padding(24.dp).widthIn(max = 420.dp),
            acciones = ConfirmarBorradorAcciones(
                onConfirmar = {},
                onVolver = {},
                onReintentar = {},
                onListenerRegistrado = {},
                onSerieChange = {},
                onToggleComprobante = {},
            ),
        )
    }
}

/**
 * Confirming is allowed only after loading, with a valid state and no cash-listener error; a
 * series error blocks it only while validarSerieFacturacion is on.
 */
private val ConfirmarBorradorUiState.confirmarHabilitado: Boolean
    get() = !isLoading &&
        isValid &&
        validarListenerCobro == null &&
        (!validarSerieFacturacion || validarSerie == null)

/**
 * Rounds half-up to two decimals, e.g. 12.345 gives "12.35"; toPlainString keeps large amounts out
 * of exponent notation.
 */
private fun BigDecimal.formatMoneyForDisplay(): String =
    setScale(2, RoundingMode.HALF_UP).toPlainString()
