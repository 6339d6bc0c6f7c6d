package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.Key
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago.PagoViewModel
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pedidos.TrackingViewModel
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pedidos.VentasLocalesViewModel
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.VentaDetalleViewModel

/**
 * Mapa teclado → posición (0..8) de pedido.
 * Solo cubre 1..9, tanto en la fila de números como en el NumPad.
 */
private fun posicionPedidoDeTecla(key: Key): Int? = when (key) {
    // Keys map to the index one below their digit: "1" gives 0 and "9" gives 8. "0" and any other
    // key give null, so callers must handle that case.
    Key.One,   Key.NumPad1 -> 0
    Key.Two,   Key.NumPad2 -> 1
    Key.Three, Key.NumPad3 -> 2
    Key.Four,  Key.NumPad4 -> 3
    Key.Five,  Key.NumPad5 -> 4
    Key.Six,   Key.NumPad6 -> 5
    Key.Seven, Key.NumPad7 -> 6
    Key.Eight, Key.NumPad8 -> 7
    Key.Nine,  Key.NumPad9 -> 8
    else -> null
}

@Composable
fun FacturacionScreen(
    viewModel: FacturacionViewModel,
    pago: PagoViewModel,
    tracking: TrackingViewModel,
    locales: VentasLocalesViewModel,
    detalle: VentaDetalleViewModel,
    modifier: Modifier = Modifier,
) {
    // Toggle "Tomar pedido" vs "Mis pedidos activos"
    var verPedidos by remember { mutableStateOf(false) }

    // Recarga los pedidos y vuelve a "Tomar pedido".
    val alVentaCreada: (String) -> Unit = { uuid ->
        viewModel.recargarPedidos(uuid)
        verPedidos = false
    }
}

@Composable
private fun NuevoPedidoContent(
    viewModel: FacturacionViewModel,
) {
    val state by viewModel.estado.collectAsState()
    // Producto abierto en el AlertDialog (al click en una tarjeta del catálogo).
    var productoEnDialog by remember { mutableStateOf<ProductoUiModel?>(null) }
    // Combo abierto en el AlertDialog (al click en una tarjeta de la banda de combos).
    var comboEnDialog by remember { mutableStateOf<ComboUiModel?>(null) }
    // Buscador de productos abierto.
    var buscadorAbierto by remember { mutableStateOf(false) }

    val combos by viewModel.combos.collectAsState()

    // Último evento del scanner mostrado como banner; null = sin banner.
    var scanBanner by remember { mutableStateOf<FacturacionEvent?>(null) }

    // Índice del combo seleccionado.
    var seleccion by remember { mutableStateOf<Int?>(null) }
    // (índice, intentos) del último combo no seleccionable pulsado; el contador
    // sube en cada intento para que cada rechazo sea un valor nuevo.
    var rechazo by remember { mutableStateOf<Pair<Int, Int>?>(null) }

    // Click en un combo: abre su diálogo si es seleccionable, si no registra el rechazo.
    val alClickCombo: (Int, ComboUiModel) -> Unit = remember {
        { i, c ->
            seleccion = i
            // The combo becomes the selection before this check, so a combo that cannot be
            // selected is still marked as selected.
            if (c.esSeleccionable()) {
                comboEnDialog = c
                // Opening a combo dialog clears any scanner banner.
                scanBanner = null
            } else {
                // This counter continues from the previous rejection even when it was for another
                // combo. The first rejection gives 1. Since each Pair differs from the last,
                // repeated clicks on the same combo still change state.
                rechazo = i to ((rechazo?.second ?: 0) + 1)
            }
        }
    }

    // Diálogo de pago abierto.
    var mostrarPago by remember { mutableStateOf(false) }

    // Estado de la autorización para cobrar por debajo del costo.
    val estadoAutorizacion by viewModel.estadoAutorizacionPrecio.collectAsState()

    // Valor recordado tras aprobar el override; null cuando no hay.
    val utilidadRecordada by viewModel.utilidadRecordadaPorGerente.collectAsState()
}
