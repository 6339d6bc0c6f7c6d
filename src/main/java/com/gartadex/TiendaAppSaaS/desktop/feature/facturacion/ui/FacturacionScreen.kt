/*
 * Runs the desktop point-of-sale screen for new orders. FacturacionScreen switches between the
 * order list and the new-order flow with a local flag. NuevoPedidoContent puts a catalog grid on
 * the left and the active cart on the right. Lasting data comes from FacturacionViewModel flows
 * collected here, while remembered locals track which dialog is open, the grid selection and the
 * scan banner. One grid index covers combos first and then products, so every handler that turns
 * an index into an item subtracts combos.size. Payment runs through PagoViewModel, whose events
 * are sent back to FacturacionViewModel. The private helpers at the end take state holders as
 * parameters and call the same view model methods as the inline lambdas.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isAltPressed
import androidx.compose.ui.input.key.isCtrlPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.desktop.core.sonido.TonoEscaner
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.descuento.DescuentoLineaDialog
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago.PagoDialog
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago.PagoOrigen
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago.PagoViewModel
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pedidos.PedidosScreen
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pedidos.TrackingViewModel
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pedidos.VentasLocalesViewModel
import com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.ui.PantallaClienteIndicador
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.VentaDetalleViewModel
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppToolbarButton
import com.gartadex.TiendaAppSaaS.ui.common.components.dialogs.DialogResponseBackend
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.RecargaListaBox
import kotlinx.coroutines.delay
import org.koin.core.context.GlobalContext

/**
 * Shows either PedidosScreen or the new-order content in one padded column. verPedidos is plain
 * remembered state, so when this composable leaves composition and comes back, it starts again on
 * the new-order flow.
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

    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(horizontal = Dimens.SpaceExtraLarge, vertical = Dimens.SpaceLarge),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        if (verPedidos) {
            // onEditarVenta passes the chosen uuid to viewModel.recargarPedidos before it clears
            // verPedidos, so the new-order content appears after the view model has been told
            // which sale to load.
            PedidosScreen(
                tracking = tracking,
                locales = locales,
                detalle = detalle,
                onVolver = { verPedidos = false },
                onEditarVenta = { uuid ->
                    viewModel.recargarPedidos(uuid)
                    verPedidos = false
                },
                modifier = Modifier.weight(1f),
            )
        } else {
            // With PagoOrigen.DesdeBorrador, the local-save flag sent to the payment depends only
            // on uiState.guardarLocalPrincipal, because the DesdePedidos check in abrirPago is
            // false for this origin.
            NuevoPedidoContent(
                viewModel = viewModel,
                pago = pago,
                origen = PagoOrigen.DesdeBorrador,
                onVerPedidos = { verPedidos = true },
                modifier = Modifier.weight(1f),
            )
        }
    }
}

/**
 * Composes the full new-order flow. When onVerPedidos is null, the Pedidos toolbar button is left
 * out. origen is passed to the payment unchanged and also decides the local-save flag there.
 */
@Composable
fun NuevoPedidoContent(
    viewModel: FacturacionViewModel,
    pago: PagoViewModel,
    origen: PagoOrigen,
    onVerPedidos: (() -> Unit)? = null,
    modifier: Modifier = Modifier
) {
    // uiState is a delegated local, so remembered lambdas that read it go through the State holder
    // and see the current value when they run, not the value from when they were remembered.
    val uiState by viewModel.uiState.collectAsState()
    val cs = AppTheme.colorScheme
    // A single FocusRequester shared by every close path (payment, price search, combo, product),
    // so the cashier always goes back to the search field after a dialog.
    val busquedaFoco = remember { FocusRequester() }
    // Diálogo abierto de producto o de combo.
    var productoEnDialog by remember { mutableStateOf<ProductoUiModel?>(null) }
    var comboEnDialog by remember { mutableStateOf<ComboUiModel?>(null) }
    // Buscador de precios (F5 / botón "Buscador").
    var buscadorAbierto by remember { mutableStateOf(false) }
    // Tells the view model first and then sets the flag that composes BuscadorProductoDialog. The
    // F5 key and the toolbar button both use this same lambda.
    val abrirBuscador = remember(viewModel) { { viewModel.abrirBuscador(); buscadorAbierto = true } }
    // La grilla muestra combos primero y productos después; el índice
    // seleccionado es la posición plana en esa unión.
    val combos by viewModel.combosCatalogo.collectAsState()
    // Size of the combined grid. For example, 3 combos and 10 products give 13, with positions
    // 0..2 being combos and 3..12 being products 0..9.
    val totalGrilla = combos.size + uiState.productos.size
    // Holds the last event from viewModel.events. It is shown by BusquedaProductoField and cleared
    // by the timer effect below.
    var scanBanner by remember { mutableStateOf<FacturacionEvent?>(null) }
    // The grid state supplies layoutInfo.maxSpan, which arrow-key navigation needs to move a whole
    // row up or down.
    val gridState = rememberLazyGridState()
    // Índice seleccionado en la grilla; null sin selección.
    var seleccion by remember { mutableStateOf<Int?>(null) }
    var rechazo by remember { mutableStateOf<Int?>(null) }
    // Un clic selecciona la tarjeta y abre su diálogo.
    val abrirCombo: (Int, ComboUiModel) -> Unit = remember {
        { indice, combo ->
            seleccion = indice
            comboEnDialog = combo
        }
    }
    // The selection moves even when the product cannot be sold, so the card is highlighted while
    // the view model shows its warning; only a selectable product opens the quantity dialog.
    val abrirProducto: (Int, ProductoUiModel) -> Unit = remember(viewModel) {
        { indice, producto ->
            seleccion = indice
            if (!esSeleccionable(producto)) viewModel.avisarVentaBloqueada(producto) else
            productoEnDialog = producto
        }
    }
    // Un cambio de búsqueda, categoría o filtro de combos reinicia la selección.
    LaunchedEffect(
        uiState.busqueda,
        uiState.categoriaSeleccionada,
        uiState.soloCombos,
    ) {
        // Runs before the size effect below. If the new filter leaves the count unchanged, the
        // selection stays null, and Enter then falls back to position 0 in onSearch.
        seleccion = null
    }
    // Mantiene la selección dentro de la grilla cuando cambia su tamaño.
    LaunchedEffect(totalGrilla) {
        // A grid that gains items with no selection starts at position 0.
        if (totalGrilla > 0 && seleccion == null) {
            seleccion = 0
        }
        // Clamps an out-of-range selection. For example, selection 12 with the grid shrinking to 5
        // becomes 4; an empty grid gives -1, which takeIf turns into null.
        if ((seleccion ?: 0) > totalGrilla - 1) {
            seleccion = (totalGrilla - 1).takeIf { it >= 0 }
        }
    }
    // Looked up in Koin's global container with getOrNull, so without a TonoEscaner binding no
    // sound plays and the safe call below skips it.
    val tono = remember { GlobalContext.get().getOrNull<TonoEscaner>() }
    // Each event plays the success tone only for BarcodeEncontrado and any other event with the
    // failure flag, then replaces the banner.
    LaunchedEffect(viewModel) {
        viewModel.events.collect { evento ->
            tono?.sonar(evento is FacturacionEvent.BarcodeEncontrado)
            scanBanner = evento
        }
    }
    // El banner del escaneo se oculta solo: más tiempo si el código está bloqueado.
    LaunchedEffect(scanBanner) {
        if (scanBanner != null) {
            // The effect is keyed on scanBanner, so a new event cancels the running delay and
            // starts a new one. A blocked code stays 2500 ms, anything else 800 ms.
            delay(if (scanBanner is FacturacionEvent.BarcodeBloqueado) 2500L else 800L)
            scanBanner = null
        }
    }
    // Foco inicial en la búsqueda; runCatching por si aún no está adjunto.
    LaunchedEffect(Unit) {
        runCatching { busquedaFoco.requestFocus() }
    }
    // Recarga la configuración de ventas al entrar.
    LaunchedEffect(viewModel) { viewModel.refrescarConfiguracion() }
    var mostrarPago by remember { mutableStateOf(false) }
    // Remembered only on pago and origen. The cart contents and totals are read through the
    // uiState delegate each time it runs, so they are never stale.
    val abrirPago = remember(pago, origen) {
        {
            // Un pedido vacío no se cobra; el cobro toma el cajero y el turno de la sesión y el cliente se elige en el cobro.
            val pedido = uiState.pedidoActivo
            if (pedido.items.isNotEmpty()) {
                // The fourth argument marks a quotation. The last one is true when local saving is
                // on or the order comes from DesdePedidos: guardarLocalPrincipal=false with
                // DesdePedidos still gives true.
                pago.inicializarPedido(pedido.id, uiState.total, pedido.items, pedido.tipo == TipoPedido.COTIZACION,
                    origen, uiState.guardarLocalPrincipal || origen is PagoOrigen.DesdePedidos)
                mostrarPago = true
            }
        }
    }
    // Used for both cancel and completion: it clears the payment view model before hiding the
    // dialog, then returns focus to the search field.
    val cerrarPago: () -> Unit = {
        pago.limpiar()
        mostrarPago = false
        runCatching { busquedaFoco.requestFocus() }
    }
    // Registers the leave-screen callback once per viewModel. It empties every pedido except the
    // current cart, and nothing is unregistered on dispose.
    // El carrito se muestra en la pantalla del cliente mientras esta vista está abierta.
    DisposableEffect(viewModel) { mostrarEnPantallaClienteEffect(viewModel, this) }
    DisposableEffect(viewModel) {
        viewModel.alDejarPantalla {
            viewModel.vaciarPedidos(excluirCarritoActual = true)
        }
        // DisposableEffect must end with an onDispose result; this one has nothing to release.
        onDispose {}
    }
    // Avisa al VM mientras el diálogo de pago está abierto.
    LaunchedEffect(mostrarPago) {
        // Runs on first composition with false and then on each change, so the view model is told
        // both when payment opens and when it closes.
        viewModel.marcarCobrando(mostrarPago)
    }
    LaunchedEffect(pago) {
        // Collection restarts if a different PagoViewModel is passed, so events always reach
        // viewModel.onPagoEvent from the current one.
        pago.events.collect { viewModel.onPagoEvent(it) }
    }
    // Cantidad ya agregada al pedido activo por producto; solo cuenta ítems
    // que no son de combo.
    val cantidades: Map<Long, Double> = remember(uiState.pedidoActivo.items) {
        // Example: two non-combo lines for product 7 with quantities 1.0 and 2.5 give 7 → 3.5;
        // lines with a comboId are ignored. The result is recomputed only when the items list
        // changes.
        uiState.pedidoActivo.items
            .filter { it.comboId == null }
            .groupBy { it.productoId }
            .mapValues { (_, lineas) -> lineas.sumOf { it.cantidad } }
    }

    // Atajos: F12 cobra; Ctrl+1..n / Ctrl+Tab cambian de pedido y Ctrl+N agrega
    // uno, solo sin diálogos abiertos.
    val modifierAtajos = modifier
        .fillMaxSize()
        .onPreviewKeyEvent { ke ->
            // Sin atajos de pedido mientras hay un diálogo abierto.
            val libre = productoEnDialog == null && comboEnDialog == null &&
                !buscadorAbierto && !mostrarPago
            // The F12 branch does not check mostrarPago or inicializando. It consumes only
            // KeyDown, and with an empty active order abrirPago does nothing, but the key is still
            // consumed.
            when {
                // F12 abre el cobro si no hay un diálogo del catálogo abierto.
                ke.type == KeyEventType.KeyDown && ke.key == Key.F12 &&
                    productoEnDialog == null &&
                    comboEnDialog == null &&
                    !buscadorAbierto -> {
                    abrirPago(); true
                }
                // Ctrl without Alt, outside every dialog and after initialization. Key events are
                // consumed here before they reach the focused text field.
                libre && ke.isCtrlPressed && !ke.isAltPressed &&
                    !uiState.inicializando -> {
                    val n = posicionPedidoDeTecla(ke.key)
                    when {
                        n != null -> {
                            // Se consumen todos los eventos de la tecla, no solo el down.
                            if (ke.type == KeyEventType.KeyDown && n < uiState.pedidos.size) {
                                viewModel.setPedidoActivo(n)
                            }
                            true
                        }
                        ke.key == Key.Tab -> {
                            // Cycles with wrap-around: active index 2 of 3 goes to (2+1)%3 = 0.
                            // With a single order, nothing happens.
                            if (ke.type == KeyEventType.KeyDown && uiState.pedidos.size > 1) {
                                viewModel.setPedidoActivo(
                                    (uiState.pedidoActivoIndex + 1) % uiState.pedidos.size,
                                )
                            }
                            true
                        }
                        ke.key == Key.N -> {
                            if (ke.type == KeyEventType.KeyDown) {
                                // Ctrl+N always adds an order of type PEDIDO; other types are
                                // created from the cart panel.
                                viewModel.agregarPedido(TipoPedido.PEDIDO)
                            }
                            true
                        }
                        else -> false
                    }
                }
                else -> false
            }
        }

    // The shortcut modifier sits on the root row. Preview key events travel from the root toward
    // the focused child, so the shortcuts work wherever focus is inside this screen.
    Row(
        modifier = modifierAtajos,
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge),
        verticalAlignment = Alignment.Top,
    ) {
        // Izquierda: búsqueda, categorías y grilla del catálogo.
        Column(
            modifier = Modifier.weight(0.6f).fillMaxHeight(),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // A scanned code goes to agregarPorCodigoBarras. Its outcome comes back through
                // viewModel.events, which sets the banner and the tone.
                BusquedaProductoField(
                    query = uiState.busqueda,
                    onQueryChange = remember(viewModel) { { q -> viewModel.setBusqueda(q) } },
                    onScanCode = remember(viewModel) { { code -> viewModel.agregarPorCodigoBarras(code) } },
                    focusRequester = busquedaFoco,
                    scanEvent = scanBanner,
                    onSearch = remember(combos, uiState, abrirProducto) {
                        {
                            // Enter abre la tarjeta seleccionada, o la primera si no
                            // hay selección, sobre la misma unión combos+productos.
                            val totalVisible = combos.size + uiState.productos.size
                            // A stale selection falls back to 0. For example, seleccion 20 with 13
                            // visible cards opens the first card.
                            val indice = seleccion.takeIf { it != null && it < totalVisible } ?: 0
                            // Positions below combos.size are combos. Otherwise the product index
                            // is the position minus combos.size, and getOrNull skips a position
                            // with no product.
                            if (indice < combos.size) {
                                abrirCombo(indice, combos[indice])
                            } else {
                                uiState.productos.getOrNull(indice - combos.size)
                                    ?.let { abrirProducto(indice, it) }
                            }
                        }
                    },
                    // F5 abre el buscador; las flechas mueven la selección de la grilla.
                    onEscape = remember(abrirBuscador, totalGrilla, gridState) {
                        { ke ->
                            when {
                                // Any other key goes to siguienteSeleccionCatalogo. A null result
                                // means the key did not move the selection, so false is returned
                                // and the field handles it as usual.
                                ke.key == Key.F5 -> { abrirBuscador(); true }
                                else -> siguienteSeleccionCatalogo(
                                    key = ke.key,
                                    total = totalGrilla,
                                    maxSpan = gridState.layoutInfo.maxSpan,
                                    seleccion = seleccion,
                                )?.let { nueva -> seleccion = nueva; true } ?: false
                            }
                        }
                    },
                    modifier = Modifier.weight(1f),
                )
                // Buscador de precios también como botón (además del atajo F5).
                AppToolbarButton(onClick = abrirBuscador, description = "Buscador (F5)",
                    icon = AppIcons.search, label = "Buscador")
                // Refresco manual del catálogo.
                AppToolbarButton(
                    onClick = remember(viewModel) { { viewModel.forzarSync() } },
                    description = "Sincronizar",
                    icon = AppIcons.sync,
                    label = "Sincronizar",
                    enabled = !uiState.refrescandoCatalogo && !uiState.sincronizando,
                )
                // Acceso a la lista de pedidos.
                if (onVerPedidos != null) {
                    // FacturacionScreen always passes onVerPedidos, so this button switches that
                    // screen to PedidosScreen.
                    AppToolbarButton(onClick = onVerPedidos, description = "Pedidos",
                        icon = AppIcons.receipt, label = "Pedidos")
                }
                // Estado de la pantalla del cliente.
                PantallaClienteIndicador(
                    indicador = viewModel.pantallaClienteUi.collectAsState().value,
                )
            }
            // Chips de categoría y filtro de solo combos.
            val toggleCombos = remember(viewModel) { { viewModel.setSoloCombos() } }
            // onToggleCombos is null when viewModel.conCombos is false.
            CategoryChipsRow(
                categorias = uiState.categorias,
                seleccionada = uiState.categoriaSeleccionada,
                onSeleccionar = remember(viewModel) { { cat -> viewModel.setCategoria(cat) } },
                soloCombos = uiState.soloCombos,
                // Solo con combos disponibles.
                onToggleCombos = if (viewModel.conCombos) toggleCombos else null,
            )
            SyncInfoBanner(
                sincronizando = uiState.sincronizando,
                estaActualizado = !uiState.syncActualizado,
                productosCambiados = uiState.productosCambiados,
                combosCambiados = uiState.combosCambiados,
                syncProgreso = uiState.syncProgreso,
                syncTotal = uiState.syncTotal,
                faseCombos = uiState.syncFaseCombos,
            )
            // Catálogo vacío mientras sincroniza: indicador de progreso.
            if (uiState.sincronizando && uiState.productos.isEmpty() && combos.isEmpty()) {
                // The spinner shows only while syncing with both lists empty. Once any combo or
                // product arrives, the grid takes over.
                Column(
                    modifier = Modifier.fillMaxWidth().weight(1f),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    AppCircularProgressIndicator()
                    Spacer(Modifier.height(Dimens.spaceMedium))
                    AppText("Preparando catálogo...",
                        color = cs.onSurfaceVariant,
                        style = AppTheme.typography.bodySmall)
                }
            } else {
                RecargaListaBox(
                    recargando = uiState.refrescandoCatalogo,
                    modifier = Modifier.fillMaxWidth().weight(1f),
                ) {
                    // The grid works in the same combined index space as seleccion, so its arrow
                    // and barcode callbacks update seleccion directly.
                    CatalogGrid(
                        combos = combos,
                        productos = uiState.productos,
                        query = uiState.busqueda,
                        cantidadesPedido = cantidades,
                        gridState = gridState,
                        seleccionIndex = seleccion,
                        onArriba = { key ->
                            siguienteSeleccionCatalogo(key, totalGrilla, gridState.layoutInfo.maxSpan, seleccion)
                                ?.let { seleccion = it }
                        },
                        onSeleccion = { code ->
                            when (val hit = viewModel.resolverScanBarcode(code)) {
                                is ScanResolucion.Producto -> {
                                    // Products come after the combos. A product at index 2 with 3
                                    // combos becomes selection 5, and an unknown uuid leaves the
                                    // selection unchanged.
                                    val idx = uiState.productos.indexOfFirst { it.id == hit.uuid }
                                    if (idx >= 0) seleccion = combos.size + idx
                                }
                                is ScanResolucion.Combo -> {
                                    val idx = combos.indexOfFirst { it.id == hit.id }
                                    // A combo's position equals its index in combos.
                                    if (idx >= 0) seleccion = idx
                                }
                                // An unresolved code leaves the selection as it is.
                                null -> {}
                            }
                        },
                        onProductoClick = abrirProducto,
                        onComboClick = abrirCombo,
                        rechazoBarcode = rechazo,
                        mostrarInicial = uiState.busqueda.isNotEmpty(),
                    )
                }
            }
        }

        // Derecha: carrito del pedido activo. Las lambdas van memoizadas para no
        // recomponer el carrito en cada recomposición de la pantalla.
        val onSetPedidoActivo = remember(viewModel) { { i: Int -> viewModel.setPedidoActivo(i) } }
        val onAgregarPedido = remember(viewModel) { { t: TipoPedido -> viewModel.agregarPedido(t) } }
        val onEliminarPedido = remember(viewModel) { { i: Int -> viewModel.eliminarPedido(i) } }
        val onSumarItem = remember(viewModel) { { id: String -> viewModel.sumarItem(id) } }
        val onRestarItem = remember(viewModel) { { id: String -> viewModel.restarItem(id) } }
        val onEliminarItem = remember(viewModel) { { id: String -> viewModel.eliminarItem(id) } }
        val onComentarItem = remember(viewModel) {
            { id: String, texto: String -> viewModel.comentarItem(id, texto) }
        }
        val onDescuentoLinea = remember(viewModel) { { id: String -> viewModel.abrirDescuentoLinea(id) } }
        // CarritoPanel gets the same abrirPago used by F12, so its button follows the same
        // empty-order check.
        CarritoPanel(
            state = uiState,
            onSetPedidoActivo = onSetPedidoActivo,
            onAgregarPedido = onAgregarPedido,
            onEliminarPedido = onEliminarPedido,
            onSumarItem = onSumarItem,
            onRestarItem = onRestarItem,
            onEliminarItem = onEliminarItem,
            onComentarItem = onComentarItem,
            onAbrirPago = abrirPago,
            modifier = Modifier
                .weight(0.4f)
                .widthIn(min = Dimens.posCarritoWidth)
                .padding(bottom = 8.dp),
            onDescuentoLinea = onDescuentoLinea,
            aviso = viewModel.avisoSinCosto.collectAsState().value,
        )
    }

    // Diálogo de pago.
    if (mostrarPago) {
        // Closing and completing share cerrarPago, so both clear PagoViewModel and reset
        // mostrarPago, which in turn calls marcarCobrando(false).
        PagoDialog(viewModel = pago, onCerrar = cerrarPago, onCompletado = cerrarPago)
    }

    // Datos para los diálogos de descuento.
    val estadoAutorizacion by viewModel.estadoAutorizacion.collectAsState()
    val utilidadRecordada by viewModel.utilidadRecordada.collectAsState()
    val puedeDescontar = viewModel.puedeDescontar
    val puedeExcederTope = viewModel.puedeExcederTope
    val mostrarCostos = uiState.mostrarCostos
    val configuracionVentas = uiState.configuracionVentas
    // Built again on each recomposition from the current flows. ProductSelectorDialog gets it
    // whole, and DescuentoLineaDialog reads its permission and cost flags.
    val descuentoSelector = DescuentoSelector(
        puedeDescontar = puedeDescontar,
        puedeExcederTope = puedeExcederTope,
        mostrarCostos = mostrarCostos,
        utilidadRecordadaPct = utilidadRecordada,
        onUtilidadAplicada = viewModel::recordarUtilidad,
        estadoAutorizacion = estadoAutorizacion,
        onSolicitarAutorizacion = viewModel::solicitarAutorizacionDescuento,
        onResetAutorizacion = viewModel::resetAutorizacion,
        configuracionVentas = configuracionVentas,
    )

    // Buscador de precios (F5).
    if (buscadorAbierto) {
        // Remembered only while the price-search branch is composed. It informs the view model
        // before it clears the flag and refocuses the search field.
        val cerrarBuscador: () -> Unit = remember(viewModel) {
            {
                viewModel.cerrarBuscador()
                buscadorAbierto = false
                runCatching { busquedaFoco.requestFocus() }
            }
        }
        // onAgregar here passes a product, a Long and a Double to agregarItemConCantidad, while
        // the product dialog below passes an extra discount Double.
        BuscadorProductoDialog(
            state = uiState,
            onBusqueda = remember(viewModel) { { q: String -> viewModel.setBusquedaBuscador(q) } },
            onBuscarBarcode = remember(viewModel) { { code: String -> viewModel.buscarPorBarcodeBuscador(code) } },
            onAgregar = remember(viewModel) {
                { p: ProductoUiModel, q: Long, i: Double -> viewModel.agregarItemConCantidad(p, q, i) }
            },
            onAgregarCombo = remember(viewModel) { { c: ComboUiModel, i: Double -> viewModel.agregarComboAlCarrito(c, i) } },
            onAgregarSurtido = remember(viewModel) { { intent: RepartoSurtidoIntent -> viewModel.agregarSurtido(intent) } },
            onDismiss = cerrarBuscador,
        )
    }

    // El combo abre un diálogo según su tipo: surtido o detalle.
    comboEnDialog?.let { combo ->
        val cerrarCombo: () -> Unit = remember {
            {
                // Clearing comboEnDialog removes whichever combo dialog was shown; focus then
                // returns to the search field.
                comboEnDialog = null
                runCatching { busquedaFoco.requestFocus() }
            }
        }
        // esSurtido selects the distribution dialog, where the user splits the combo; other combos
        // get a quantity dialog.
        if (combo.esSurtido) {
            SurtidoRepartidorDialog(
                combo = combo,
                onDismiss = cerrarCombo,
                onConfirmar = remember(viewModel) {
                    { intent: RepartoSurtidoIntent ->
                        viewModel.agregarSurtido(intent)
                        // The combo is added before the dialog closes, so the cart already holds
                        // it when focus returns.
                        cerrarCombo()
                    }
                },
            )
        } else {
            ComboDetalleDialog(
                combo = combo,
                onDismiss = cerrarCombo,
                onAgregar = remember(viewModel, combo) {
                    { i: Double ->
                        viewModel.agregarComboAlCarrito(combo, i)
                        // remember is keyed on combo, so the add lambda never adds a combo that
                        // was open earlier.
                        cerrarCombo()
                    }
                },
            )
        }
    }

    // Selector de producto.
    val producto = productoEnDialog
    // Copying the delegated var into a local val allows the smart cast to non-null inside this
    // block.
    if (producto != null) {
        val cerrarProducto: () -> Unit = remember {
            {
                productoEnDialog = null
                runCatching { busquedaFoco.requestFocus() }
            }
        }
        // The lambda is keyed on producto, so the item added is always the product currently
        // shown.
        ProductSelectorDialog(
            producto = producto,
            onAgregar = remember(viewModel, producto) {
                { c: Long, p: Double, d: Double -> viewModel.agregarItemConCantidad(producto, c, p, d) }
            },
            onCancelar = cerrarProducto,
            descuento = descuentoSelector,
        )
    }

    // Descuento de una línea del carrito.
    val dlDescuento = uiState.descuentoLinea
    // This dialog is driven by uiState.descuentoLinea from the view model, not by a local flag. It
    // closes through cerrarDescuentoLinea or cerrarDescuentoLineaSinGuardar.
    if (dlDescuento != null) {
        DescuentoLineaDialog(
            edicion = dlDescuento,
            puedeDescontar = descuentoSelector.puedeDescontar,
            puedeExcederTope = descuentoSelector.puedeExcederTope,
            mostrarCostos = descuentoSelector.mostrarCostos,
            utilidadRecordadaPct = utilidadRecordada,
            estadoAutorizacion = estadoAutorizacion,
            onDescuentoChange = viewModel::cambiarDescuentoLinea,
            onCerrar = viewModel::cerrarDescuentoLinea,
            // Cierra sin guardar el descuento.
            onCancelar = viewModel::cerrarDescuentoLineaSinGuardar,
            onUtilidadAplicada = viewModel::recordarUtilidad,
            onSolicitarAutorizacion = viewModel::solicitarAutorizacionDescuento,
            onResetAutorizacion = viewModel::resetAutorizacion,
        )
    }

    // Respuesta del backend.
    DialogResponseBackend(state = viewModel.dialogState, onDismiss = viewModel::cerrarDialogo)
}

/**
 * Mapa teclado → posición (0..8) de pedido.
 * Solo cubre 1..9, tanto en la fila de números como en el NumPad.
 */
private fun posicionPedidoDeTecla(key: Key): Int? = when (key) {
    // Example: Key.Three or Key.NumPad3 gives 2, so Ctrl+3 activates the third order when there
    // are at least three.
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

/**
 * Overload with only the view model; calls that pass pago and origen resolve to the public version
 * above. Its rechazo is a (position, attempts) pair instead of an Int.
 */
@Composable
private fun NuevoPedidoContent(
    viewModel: FacturacionViewModel,
) {
    val state by viewModel.uiState.collectAsState()
    // Producto abierto en el AlertDialog (al click en una tarjeta del catálogo).
    var productoEnDialog by remember { mutableStateOf<ProductoUiModel?>(null) }
    // Combo abierto en el AlertDialog (al click en una tarjeta de la banda de combos).
    var comboEnDialog by remember { mutableStateOf<ComboUiModel?>(null) }
    // Buscador de productos abierto.
    var buscadorAbierto by remember { mutableStateOf(false) }

    val combos by viewModel.combosCatalogo.collectAsState()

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
            // A selectable combo opens its dialog and clears the scan banner. The selection moves
            // in both cases.
            if (c.esSeleccionable()) {
                comboEnDialog = c
                scanBanner = null
            } else {
                // The counter carries over between cards. For example, rechazo (4, 2) followed by
                // a rejected click on combo 1 gives (1, 3).
                rechazo = i to ((rechazo?.second ?: 0) + 1)
            }
        }
    }

    // Diálogo de pago abierto.
    var mostrarPago by remember { mutableStateOf(false) }

    // Estado de la autorización para cobrar por debajo del costo.
    val estadoAutorizacion by viewModel.estadoAutorizacion.collectAsState()

    // Valor recordado tras aprobar el override; null cuando no hay.
    val utilidadRecordada by viewModel.utilidadRecordada.collectAsState()
}

// ===== Helpers de lambdas =====
private fun onSeleccionConfirmada(
    seleccion: MutableState<Int?>,
    combos: State<List<ComboUiModel>>,
    state: State<FacturacionUiState>,
    abrirCombo: (Int, ComboUiModel) -> Unit,
    abrirProducto: (Int, ProductoUiModel) -> Unit
) {
    // Unlike onSearch, it returns without opening anything when nothing is selected.
    val pos = seleccionValue(seleccion) ?: return
    if (pos < combosValue(combos).size) {
        abrirCombo(pos, combosValue(combos)[pos])
    } else {
        // Example: position 5 with 3 combos opens product 2. A position past the end of the list
        // returns without opening anything.
        val producto = stateValue(state).productos.getOrNull(pos - combosValue(combos).size) ?: return
        abrirProducto(pos, producto)
    }
}

/**
 * Shows the cart on the customer display when the effect starts and hides it in onDispose. Because
 * the effect is keyed on viewModel, a new view model hides through the old one before the new one
 * shows.
 */
private fun mostrarEnPantallaClienteEffect(
    viewModel: FacturacionViewModel,
    ds: DisposableEffectScope
): DisposableEffectResult {
    viewModel.mostrarEnPantallaCliente()
    return ds.onDispose { viewModel.ocultarEnPantallaCliente() }
}

/**
 * Besides the empty-order check, it also skips while payment is already showing, so a second call
 * does not initialize PagoViewModel again.
 */
private fun iniciarPagoSiHayItems(
    state: State<FacturacionUiState>,
    pago: PagoViewModel,
    mostrarPago: MutableState<Boolean>,
    origen: PagoOrigen
) {
    val pedido = stateValue(state).pedidoActivo
    // Both checks must pass: an order with items while mostrarPago is true does nothing.
    if (pedido.items.isNotEmpty() && !mostrarPagoValue(mostrarPago)) {
        pago.inicializarPedido(
            pedido.id,
            stateValue(state).total,
            pedido.items,
            pedido.tipo == TipoPedido.COTIZACION,
            origen,
            stateValue(state).guardarLocalPrincipal || origen is PagoOrigen.DesdePedidos
        )
        setMostrarPago(mostrarPago, true)
    }
}

/**
 * Mirrors the combo click: it always selects position i, opens the quantity dialog only for a
 * selectable product, and otherwise records a rejection.
 */
private fun onProductoClick(
    viewModel: FacturacionViewModel,
    rechazo: MutableState<Pair<Int, Int>?>,
    seleccion: MutableState<Int?>,
    productoEnDialog: MutableState<ProductoUiModel?>,
    scanBanner: MutableState<FacturacionEvent?>,
    i: Int,
    p: ProductoUiModel
) {
    setSeleccion(seleccion, i)
    // Solo un producto seleccionable abre el dialogo de cantidad.
    if (esSeleccionable(p)) {
        setProductoEnDialog(productoEnDialog, p)
        setScanBanner(scanBanner, null)
    } else {
        // Registra el rechazo (posicion, contador de intentos) para la tarjeta del producto.
        setRechazo(rechazo, (i to (rechazoValue(rechazo)?.second ?: 0) + 1))
        // Only a product with ventaBloqueada gets the view model warning; a product that is
        // unselectable for any other reason only records the rejection.
        if (p.ventaBloqueada) {
            viewModel.avisarVentaBloqueada(p)
        }
    }
}

/**
 * The three-argument form of agregarItemConCantidad, with no discount percentage.
 */
private fun onCantidadConfirmada(viewModel: FacturacionViewModel, p: ProductoUiModel, presId: Long, cant: Double) { viewModel.agregarItemConCantidad(p, presId, cant) }

@Composable
private fun BoxScope.listaProductosGrid(viewModel: FacturacionViewModel, state: State<FacturacionUiState>, cantidades: Map<Long, Double>, gridState: LazyGridState, abrirProducto: (Int, ProductoUiModel) -> Unit, abrirCombo: (Int, ComboUiModel) -> Unit, seleccion: MutableState<Int?>, combos: State<List<ComboUiModel>>, rechazo: MutableState<Pair<Int, Int>?>) {
    // The method reference is remembered per view model, so the grid's load-more callback stays
    // the same across recompositions.
    val cargarMas = remember(viewModel) { viewModel::cargarMasProductos }
    // Arguments are positional, so their order must match CatalogoVentaGrid's parameters.
    // cargandoCatalogo and hayMasProductos control its paging along with cargarMas.
    CatalogoVentaGrid(combosValue(combos), abrirCombo, stateValue(state).productos, cantidades, stateValue(state).cargandoCatalogo, stateValue(state).hayMasProductos, gridState, seleccionValue(seleccion), rechazoValue(rechazo), cargarMas, abrirProducto, Modifier.fillMaxSize())
}

/**
 * The surtido is added before the combo dialog closes.
 */
private fun onSurtidoSeleccionado(viewModel: FacturacionViewModel, cerrarCombo: () -> Unit, surtido: RepartoSurtidoIntent) {
    viewModel.agregarSurtido(surtido); cerrarCombo()
}

/**
 * The combo is added with the given quantity, then the dialog closes.
 */
private fun onComboCantidadConfirmada(viewModel: FacturacionViewModel, combo: ComboUiModel, cerrarCombo: () -> Unit, cantidad: Double) {
    viewModel.agregarComboAlCarrito(combo, cantidad); cerrarCombo()
}

/**
 * The four-argument form, which passes the line's discount percentage along with the quantity.
 */
private fun onItemCantidadConfirmada(viewModel: FacturacionViewModel, producto: ProductoUiModel, presId: Long, cantidad: Double, descuentoPct: Double) { viewModel.agregarItemConCantidad(producto, presId, cantidad, descuentoPct) }

/**
 * Clears the local flag before telling the view model, the reverse of the inline cerrarBuscador
 * lambda, then moves focus back to the search field.
 */
private fun cerrarBuscadorYFocus(
    buscadorAbierto: MutableState<Boolean>,
    viewModel: FacturacionViewModel,
    busquedaFoco: FocusRequester
) { setBuscadorAbierto(buscadorAbierto, false); viewModel.cerrarBuscador(); runCatching { busquedaFoco.requestFocus() } }
