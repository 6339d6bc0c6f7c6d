package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.borrador

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier

/**
 * Cuerpo del modal de pedido pendiente: alterna entre el detalle del borrador
 * ([VentaBorradorPanel]) y la confirmación del cobro ([ConfirmarBorradorPanel]).
 *
 * Al entrar **queda el detalle abierto** (`false`). Si llega un aviso de venta procesada
 * por otra terminal, lo avisa solo mientras se muestra el detalle.
 */
@Composable
fun PedidoPendientePanel(
    borrador: VentaBorradorViewModel,
    confirmar: ConfirmarBorradorViewModel,
    ventaId: Long,
    aperturaCajaId: Long?,
    avisoProcesada: String?,
    onCerrar: () -> Unit,
    onConfirmado: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Se reinicia al detalle cada vez que cambia la venta.
    var confirmando by remember(ventaId) { mutableStateOf(false) }

    // Keyed on confirmando as well, so going back from the confirmation to the detail reruns the
    // effect and forwards a notice that arrived during confirmation. A null notice never calls
    // borrador, and the same notice is sent again each time the detail reappears.
    LaunchedEffect(avisoProcesada, confirmando) {
        if (avisoProcesada != null && !confirmando) borrador.avisarProcesadaPorOtro(ventaId, avisoProcesada)
    }

    if (confirmando) {
        ConfirmarBorradorPanel(
            viewModel = confirmar,
            ventaId = ventaId,
            aperturaCajaId = aperturaCajaId,
            onVolver = { confirmando = false },
            onConfirmado = onConfirmado,
            modifier = modifier,
        )
    } else {
        VentaBorradorPanel(
            viewModel = borrador,
            ventaId = ventaId,
            onCerrar = onCerrar,
            onIniciarConfirmacion = { confirmando = true },
            modifier = modifier,
        )
    }
}
