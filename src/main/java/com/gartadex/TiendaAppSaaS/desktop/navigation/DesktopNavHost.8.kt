package com.gartadex.TiendaAppSaaS.desktop.navigation

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel
import com.gartadex.TiendaAppSaaS.core.navigation.PendingDeepLink
import com.gartadex.TiendaAppSaaS.core.navigation.Screen
import com.gartadex.TiendaAppSaaS.feature.compra.ui.CompraViewModel
import com.gartadex.TiendaAppSaaS.feature.cotizacion.ui.CotizacionDetalleViewModel
import com.gartadex.TiendaAppSaaS.feature.cotizacion.ui.CotizacionesScreen
import com.gartadex.TiendaAppSaaS.feature.cotizacion.ui.CotizacionesViewModel
import com.gartadex.TiendaAppSaaS.feature.producto.ui.ProductoViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import org.koin.core.context.GlobalContext

@Composable
private fun ClienteCotizacionesRoute(
    visible: List<Screen>,
    solicitudCaja: MutableStateFlow<Long?>,
    irA: (Screen) -> Unit,
    clienteId: Long,
    modifier: Modifier,
) {
    // Fixed keys keep these two instances apart from other uses of the same view model classes in
    // this store. The same instances come back across recompositions.
    val cotizaciones = viewModel<CotizacionesViewModel>(key = "cliente-cotizaciones") { cotizacionesInitializer() }
    val detalle = viewModel<CotizacionDetalleViewModel>(key = "cliente-cotizacion-detalle") { cotizacionDetalleInitializer() }
    // Matched by route rather than by object identity. This is null when the cash register screen
    // is not among the visible screens.
    val miCaja = visible.firstOrNull { it.route == Screen.AperturaCaja.route }
    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        CotizacionesScreen(
            vm = cotizaciones,
            detalleVm = detalle,
            accion = remember { accionCotizaciones() },
            // Opening a sale is only offered when the cash register screen is available
            onVerVenta = miCaja?.let { destino ->
                remember(solicitudCaja, irA, destino) { { ventaId: Long -> seleccionarVentaCaja(solicitudCaja, irA, destino, ventaId) } }
            },
            clienteId = clienteId,
        )
    }
}

/**
 * Resolved from Koin's global context, which must already be started or get throws.
 */
private fun compraInitializer(): CompraViewModel = GlobalContext.get().get<CompraViewModel>()

private fun seleccionarCompra(compras: CompraViewModel, id: Long, link: PendingDeepLink) {
    compras.seleccionar(id)
}

@Composable
private fun FichaCompraProducto(productoId: Long, onVolver: () -> Unit) {
    FichaProductoDirecta("compra-producto", productoId, "Compras", onVolver)
}

/**
 * Same Koin requirement as compraInitializer.
 */
private fun productoInitializer(): ProductoViewModel = GlobalContext.get().get<ProductoViewModel>()
