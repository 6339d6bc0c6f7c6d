package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago.PagoOrigen
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago.PagoViewModel
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pedidos.PedidosScreen
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pedidos.TrackingViewModel
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pedidos.VentasLocalesViewModel
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.VentaDetalleViewModel

/**
 * Which view is shown is kept in local state, so it resets to the new-order view whenever this
 * screen leaves the composition.
 */
@Composable
fun FacturacionScreen(
    viewModel: FacturacionViewModel,
    pago: PagoViewModel,
    tracking: TrackingViewModel,
    locales: VentasLocalesViewModel,
    detalle: VentaDetalleViewModel,
    modifier: Modifier = Modifier,
) {
    // El usuario arranca en el flujo de nuevo pedido; "Ver pedidos" alterna
    // al seguimiento de sus pedidos (PedidosScreen).
    var verPedidos by remember { mutableStateOf(false) }

    // Each view gets weight 1f, so it fills the height left inside the padded column rather than
    // sizing to its content.
    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(horizontal = Dimens.SpaceExtraLarge, vertical = Dimens.SpaceLarge),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        if (verPedidos) {
            // Selecting an order loads it into the view model before switching views, so the
            // new-order view opens on that order instead of the previous draft.
            PedidosScreen(
                tracking = tracking,
                locales = locales,
                detalle = detalle,
                onNuevoPedido = { verPedidos = false },
                onPedidoSeleccionado = { uuid ->
                    viewModel.abrirPedidoActivo(uuid)
                    verPedidos = false
                },
                modifier = Modifier.weight(1f),
            )
        } else {
            // From this screen, payment always starts from the draft order.
            NuevoPedidoContent(
                viewModel = viewModel,
                pago = pago,
                pagoOrigen = PagoOrigen.DesdeBorrador,
                onVerPedidos = { verPedidos = true },
                modifier = Modifier.weight(1f),
            )
        }
    }
}
