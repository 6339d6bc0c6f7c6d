/*
 * Provides the sales screen's building blocks: amount formatting, the outcome of resolving a read
 * code, thin state accessors, arrow-key movement through the catalog, the search field, category
 * chips, the catalog grid, the cart panel and the product selector dialog. The composables hold
 * almost no state of their own. They draw what the caller passes in and report every action
 * through callbacks. The only exceptions are the cart's comment dialog and the selector's text
 * fields. The catalog grid, the arrow-key helper and the rejection highlight all share one index,
 * in which combos come first and products follow.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.desktop.core.sonido.TonoEscaner
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago.PagoEvent
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago.PagoOrigen
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago.PagoViewModel
import com.gartadex.TiendaAppSaaS.ui.common.components.AppBadgeChip
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppOutlinedButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField

// Piezas de la pantalla de facturación que sus llamadas nombran y que no estaban en el programa.

internal fun formatoQ(monto: Double): String = "Q" + String.format("%,.2f", monto)

/** Resultado de resolver un código leído contra la grilla visible. */
sealed class ScanResolucion {
    // A read code resolves either to a product, carried by its uuid, or to a combo, carried by its
    // id.
    data class Producto(val uuid: Long) : ScanResolucion()
    data class Combo(val id: Long) : ScanResolucion()
}

// Lecturas y escrituras de estado que usan los ayudantes de FacturacionScreen.
internal fun <T> stateValue(s: State<T>): T = s.value
/**
 * Each reader below only returns the state's value. They differ only in name, so any of them works
 * on any State.
 */
internal fun <T> seleccionValue(s: State<T>): T = s.value
internal fun <T> combosValue(s: State<T>): T = s.value
internal fun <T> rechazoValue(s: State<T>): T = s.value
internal fun <T> mostrarPagoValue(s: State<T>): T = s.value
/**
 * Each setter only assigns the value. Compose then recomposes whatever reads that state.
 */
internal fun <T> setMostrarPago(s: MutableState<T>, v: T) { s.value = v }
internal fun <T> setSeleccion(s: MutableState<T>, v: T) { s.value = v }
internal fun <T> setProductoEnDialog(s: MutableState<T>, v: T) { s.value = v }
internal fun <T> setScanBanner(s: MutableState<T>, v: T) { s.value = v }
internal fun <T> setRechazo(s: MutableState<T>, v: T) { s.value = v }
internal fun <T> setBuscadorAbierto(s: MutableState<T>, v: T) { s.value = v }
/**
 * Delegates to the product's own esSeleccionable check.
 */
internal fun esSeleccionable(p: ProductoUiModel): Boolean = p.esSeleccionable()

/** Nueva selección de la grilla tras una flecha; null si la tecla no mueve la selección. */
fun siguienteSeleccionCatalogo(key: Key, total: Int, maxSpan: Int, seleccion: Int?): Int? {
    // With an empty grid, no key can select anything, so every key gives null.
    if (total <= 0) return null
    // With nothing selected yet, only Down or Right starts a selection, and it starts at the first
    // cell (index 0). Up, Left and any other key leave it unselected.
    val actual = seleccion ?: return if (key in setOf(Key.DirectionDown, Key.DirectionRight)) 0 else null
    // The vertical step is the column count, raised to at least 1. Example: with total 10, maxSpan
    // 4 and selection 7, Down gives 11, clamped to 9. Up from 2 gives -2, clamped to 0.
    val paso = maxSpan.coerceAtLeast(1)
    // Clamping keeps an arrow at the edge on the same index instead of returning null. Only
    // non-arrow keys return null. Left and Right move through the flat index, so Right from the
    // end of one row lands on the start of the next.
    return when (key) {
        Key.DirectionRight -> (actual + 1).coerceAtMost(total - 1)
        Key.DirectionLeft -> (actual - 1).coerceAtLeast(0)
        Key.DirectionDown -> (actual + paso).coerceAtMost(total - 1)
        Key.DirectionUp -> (actual - paso).coerceAtLeast(0)
        else -> null
    }
}

/** Campo de búsqueda del catálogo: Enter abre la selección o agrega el código leído. */
@Composable
fun BusquedaProductoField(
    query: String,
    onQueryChange: (String) -> Unit,
    onScanCode: (String) -> Unit,
    focusRequester: FocusRequester,
    scanEvent: FacturacionEvent?,
    onSearch: () -> Unit,
    onEscape: (KeyEvent) -> Boolean,
    modifier: Modifier = Modifier,
) {
    // Stacks the text field above a single feedback line for the latest scan.
    Column(modifier) {
        // The preview handler sees keys before the field does. On Enter, a query of six or more
        // characters, all digits, is treated as a barcode: it is sent to onScanCode and the query
        // is cleared. Anything else runs onSearch. For example, "750100" is scanned, while
        // "75010", "ABC123456" and an empty query all search. Other key presses go to onEscape,
        // which decides whether they are consumed. Key releases are never consumed.
        AppTextField(
            value = query,
            onValueChange = onQueryChange,
            placeholder = "Buscar producto o escanear código",
            modifier = Modifier.fillMaxWidth().focusRequester(focusRequester).onPreviewKeyEvent { ke ->
                if (ke.type == KeyEventType.KeyDown && (ke.key == Key.Enter || ke.key == Key.NumPadEnter)) {
                    // Un código de barras (solo dígitos, 6 o más) se agrega directo al pedido.
                    if (query.length >= 6 && query.all { it.isDigit() }) { onScanCode(query); onQueryChange("") }
                    else onSearch()
                    // Both Enter branches consume the key, so the text field never processes Enter
                    // itself.
                    true
                } else if (ke.type == KeyEventType.KeyDown) onEscape(ke) else false
            },
        )
        // The message follows the latest scan event. When the blocked event has a null motivo, the
        // text ends at "venta bloqueada" plus a trailing space.
        when (scanEvent) {
            is FacturacionEvent.BarcodeEncontrado -> AppText("Agregado: ${scanEvent.nombre}", color = AppTheme.colorScheme.primary)
            FacturacionEvent.BarcodeNoEncontrado -> AppText("Código no encontrado", color = AppTheme.colorScheme.error)
            is FacturacionEvent.BarcodeBloqueado -> AppText("${scanEvent.nombre}: venta bloqueada ${scanEvent.motivo.orEmpty()}", color = AppTheme.colorScheme.error)
            // With no event, nothing is drawn under the field.
            null -> Unit
        }
    }
}

/** Chips de categoría ("Todos" primero) y el chip de solo combos. */
@Composable
fun CategoryChipsRow(
    categorias: List<String>,
    seleccionada: String?,
    onSeleccionar: (String?) -> Unit,
    soloCombos: Boolean,
    onToggleCombos: (() -> Unit)?,
) {
    val items = listOf("Todos") + categorias
    val item = CategoryChipsRowItem(items, soloCombos, seleccionada, { c -> onSeleccionar(c.takeIf { it != "Todos" }) }, onToggleCombos)
    LazyRow(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
        items(items.size) { i -> item(this, i) }
    }
}

/** Grilla del catálogo: combos primero y productos después, en un solo índice. */
@Composable
fun CatalogGrid(
    combos: List<ComboUiModel>,
    productos: List<ProductoUiModel>,
    query: String,
    cantidadesPedido: Map<Long, Double>,
    gridState: LazyGridState,
    seleccionIndex: Int?,
    onArriba: (Key) -> Unit,
    onSeleccion: (String) -> Unit,
    onProductoClick: (Int, ProductoUiModel) -> Unit,
    onComboClick: (Int, ComboUiModel) -> Unit,
    rechazoBarcode: Int?,
    mostrarInicial: Boolean,
    onCargarMas: () -> Unit = {},
    hayMas: Boolean = false,
    modifier: Modifier = Modifier.fillMaxSize(),
) {
    val cs = AppTheme.colorScheme
    // The effect restarts whenever the selection changes and scrolls the grid to that index. A
    // null selection does nothing. runCatching also swallows the cancellation thrown when a newer
    // selection interrupts an animation that is still running.
    LaunchedEffect(seleccionIndex) { seleccionIndex?.let { runCatching { gridState.animateScrollToItem(it) } } }
    // The column count follows the available width, with each cell at least 160dp wide. This means
    // how many cells a row holds changes when the window is resized.
    LazyVerticalGrid(GridCells.Adaptive(160.dp), modifier, gridState,
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
        // The "c" and "p" prefixes keep lazy keys unique when a combo and a product share a
        // numeric id. Duplicate keys are not allowed in a lazy grid.
        itemsIndexed(combos, key = { _, c -> "c${c.id}" }) { i, c ->
            TarjetaCatalogo(c.nombre, formatoQ(c.precioEfectivo), "Combo", i == seleccionIndex, i == rechazoBarcode, cs.tertiary) { onComboClick(i, c) }
        }
        // Product indices continue after the combos. With 3 combos, product j = 0 is grid index 3.
        // Selection and rejection use this same numbering.
        itemsIndexed(productos, key = { _, p -> "p${p.id}" }) { j, p ->
            val i = combos.size + j
            // Products already in the order get their quantity appended to the footer. Absent ids
            // add an empty string.
            val enPedido = cantidadesPedido[p.id]?.let { " · en pedido ${formatCantidad(it)}" }.orEmpty()
            // A product's footer turns to the error color when its index is the rejected one or
            // when its sale is blocked.
            TarjetaCatalogo(p.nombre, formatoQ(p.precioEfectivo), p.textoExistencia() + enPedido, i == seleccionIndex, i == rechazoBarcode || p.ventaBloqueada, cs.primary) { onProductoClick(i, p) }
            // This fires when the last product card is composed while more pages remain. Keying by
            // list size makes it fire once per page. For example, card 19 of 20 requests more, and
            // once the list reaches 40, card 39 requests again.
            if (hayMas && j == productos.lastIndex) LaunchedEffect(productos.size) { onCargarMas() }
        }
    }
}

/**
 * A catalog card shows the name on at most two lines, the price in the accent color and a footer
 * line.
 */
@Composable
private fun TarjetaCatalogo(nombre: String, precio: String, pie: String, seleccionada: Boolean, rechazada: Boolean, acento: androidx.compose.ui.graphics.Color, onClick: () -> Unit) {
    val cs = AppTheme.colorScheme
    // Only the selected card gets the 2dp accent border. Other cards have none.
    AppCard(onClick = onClick, border = if (seleccionada) androidx.compose.foundation.BorderStroke(2.dp, acento) else null) {
        Column(Modifier.padding(Dimens.spaceMedium)) {
            AppText(nombre, fontWeight = FontWeight.SemiBold, maxLines = 2)
            AppText(precio, color = acento)
            AppText(pie, color = if (rechazada) cs.error else cs.onSurfaceVariant, style = AppTheme.typography.bodySmall)
        }
    }
}

/** La misma grilla con sus argumentos en el orden de los ayudantes de la pantalla. */
@Composable
fun CatalogoVentaGrid(
    combos: List<ComboUiModel>, onCombo: (Int, ComboUiModel) -> Unit, productos: List<ProductoUiModel>,
    cantidades: Map<Long, Double>, cargando: Boolean, hayMas: Boolean, gridState: LazyGridState, seleccion: Int?,
    rechazo: Pair<Int, Int>?, onCargarMas: () -> Unit, onProducto: (Int, ProductoUiModel) -> Unit, modifier: Modifier = Modifier,
) = CatalogGrid(combos, productos, "", cantidades, gridState, seleccion, {}, {}, onProducto, onCombo, rechazo?.first,
    false, { if (!cargando) onCargarMas() }, hayMas, modifier)

/** Carrito: pestañas de pedidos, líneas del pedido activo, total y cobro (F12). */
@Composable
fun CarritoPanel(
    state: FacturacionUiState,
    onSetPedidoActivo: (Int) -> Unit,
    onAgregarPedido: (TipoPedido) -> Unit,
    onEliminarPedido: (Int) -> Unit,
    onSumarItem: (String) -> Unit,
    onRestarItem: (String) -> Unit,
    onEliminarItem: (String) -> Unit,
    onComentarItem: (String, String) -> Unit,
    onAbrirPago: () -> Unit,
    modifier: Modifier = Modifier,
    onDescuentoLinea: (String) -> Unit = {},
    aviso: AvisoSinCosto? = null,
) {
    val cs = AppTheme.colorScheme
    // Holds the line whose note is being edited. A non-null value opens the comment dialog below.
    var comentando by remember { mutableStateOf<ItemPedidoUiModel?>(null) }
    Column(modifier, verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
        // Shows one chip per order, with the chip at pedidoActivoIndex marked selected. Tapping a
        // chip reports its index.
        LazyRow(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall), verticalAlignment = Alignment.CenterVertically) {
            itemsIndexed(state.pedidos) { i, p ->
                AppBadgeChip(label = p.nombre, isSelected = i == state.pedidoActivoIndex, onClick = { onSetPedidoActivo(i) })
            }
            item { AppTextButton(onClick = { onAgregarPedido(TipoPedido.PEDIDO) }, text = "+ Pedido") }
            item { AppTextButton(onClick = { onAgregarPedido(TipoPedido.COTIZACION) }, text = "+ Cotización") }
            // The close button appears only when there is more than one order, so this panel can
            // never close the last one. It always closes the active order.
            if (state.pedidos.size > 1) item { AppTextButton(onClick = { onEliminarPedido(state.pedidoActivoIndex) }, text = "Cerrar pedido") }
        }
        // Shows the count and joined names of products that have no cost, only when an aviso is
        // given.
        aviso?.let { AppText("${it.cantidad} producto(s) sin costo: ${it.nombres.joinToString()}", color = cs.error, style = AppTheme.typography.bodySmall) }
        // weight(1f) makes the line list take the leftover height, which keeps the total and the
        // charge button pinned at the bottom.
        LazyColumn(Modifier.weight(1f).fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
            // Keying by lineaId keeps each row's identity when lines are removed or reordered.
            items(state.pedidoActivo.items, key = { it.lineaId }) { item -> Column {
                AppText(item.nombre, fontWeight = FontWeight.SemiBold, maxLines = 2)
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
                    Column(Modifier.weight(1f)) {
                        // Example: quantity 2 at a unit price of 1234.5 reads "… x Q1,234.50 =
                        // Q2,469.00" under a locale that groups digits with commas, since formatoQ
                        // uses the default locale.
                        AppText("${formatCantidad(item.cantidad)} ${item.unidadAbreviatura} x ${formatoQ(item.precioUnitario)} = ${formatoQ(item.subtotal)}",
                            style = AppTheme.typography.bodySmall, color = cs.onSurfaceVariant)
                        // The note line appears only when the comment has non-blank text.
                        if (item.comentario.isNotBlank()) AppText(item.comentario, style = AppTheme.typography.bodySmall)
                    }
                    AppTextButton(onClick = { onRestarItem(item.lineaId) }, text = "−")
                    AppTextButton(onClick = { onSumarItem(item.lineaId) }, text = "+")
                    AppTextButton(onClick = { onDescuentoLinea(item.lineaId) }, text = "%")
                    // Opens the comment dialog for this line. Every other button reports the
                    // lineaId directly.
                    AppTextButton(onClick = { comentando = item }, text = "Nota")
                    AppTextButton(onClick = { onEliminarItem(item.lineaId) }, text = "Quitar")
                }
            } }
        }
        AppText("Total ${formatoQ(state.total)}", fontWeight = FontWeight.Bold, style = AppTheme.typography.titleLarge)
        // Disabled while the active order has no lines.
        AppButton(onClick = onAbrirPago, text = "Cobrar (F12)", enabled = state.pedidoActivo.items.isNotEmpty(), modifier = Modifier.fillMaxWidth())
    }
    // The dialog's text is remembered per lineaId, so opening another line starts from that line's
    // saved comment.
    comentando?.let { linea ->
        var texto by remember(linea.lineaId) { mutableStateOf(linea.comentario) }
        // Dismissing the dialog discards the edited text.
        AppDialog(onDismissRequest = { comentando = null }) {
            Column(Modifier.padding(Dimens.spaceLarge), verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
                AppText("Comentario de ${linea.nombre}")
                AppTextField(value = texto, onValueChange = { texto = it })
                // Saves the text for that line, then closes the dialog.
                AppButton(onClick = { onComentarItem(linea.lineaId, texto); comentando = null }, text = "Guardar")
            }
        }
    }
}

/** Elige presentación, cantidad y descuento del producto y lo agrega al pedido. */
@Composable
fun ProductSelectorDialog(
    producto: ProductoUiModel,
    onAgregar: (Long, Double, Double) -> Unit,
    onCancelar: () -> Unit,
    descuento: DescuentoSelector,
) {
    // Starts from the presentation whose id matches presentacionId, otherwise the first
    // presentation, otherwise null. Null leaves Agregar disabled. Keying by producto.id resets all
    // three fields when a different product opens.
    var pres by remember(producto.id) { mutableStateOf(producto.presentaciones.firstOrNull { it.id == producto.presentacionId } ?: producto.presentaciones.firstOrNull()) }
    var cantidadTexto by remember(producto.id) { mutableStateOf("1") }
    var descuentoTexto by remember(producto.id) { mutableStateOf("") }
    // Commas are read as decimal points, and only positive values count. For example, "1,5" gives
    // 1.5, while "0", "-2" and "abc" give null.
    val cantidad = cantidadTexto.replace(',', '.').toDoubleOrNull()?.takeIf { it > 0 }
    // Sin autorización el descuento al agregar no pasa del tope; por encima se usa el descuento de línea (%).
    val tope = pres?.let {
        // The cap comes from the selected presentation's prices, its discount flag and the two
        // permissions. With no presentation, the cap is 0.0.
        com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.calcularTopeDescuento(it.precio, it.precioDescuento, it.permitirDescuento, descuento.puedeDescontar, descuento.puedeExcederTope).maximoPct
    } ?: 0.0
    // Empty or unparsable text counts as 0. Example: with a cap of 10, "15" becomes 10.
    val pct = (descuentoTexto.replace(',', '.').toDoubleOrNull() ?: 0.0).coerceIn(0.0, tope)
    // Copies pres into a local so the null check holds. It adds only when a presentation and a
    // valid quantity exist, then closes via onCancelar.
    val agregar = { val p = pres; if (p != null && cantidad != null) { onAgregar(p.id, cantidad, pct); onCancelar() } }
    val foco = remember { FocusRequester() }
    // Moves focus to the quantity field on open. runCatching ignores the case where the request
    // fails.
    LaunchedEffect(Unit) { runCatching { foco.requestFocus() } }
    AppDialog(onDismissRequest = onCancelar) {
        // Enter anywhere in the dialog tries to add. The key is consumed even when the input is
        // invalid, in which case nothing happens.
        Column(Modifier.padding(Dimens.spaceLarge).onPreviewKeyEvent { ke ->
            if (ke.type == KeyEventType.KeyDown && (ke.key == Key.Enter || ke.key == Key.NumPadEnter)) { agregar(); true } else false
        }, verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
            AppText(producto.nombre, fontWeight = FontWeight.Bold, style = AppTheme.typography.titleMedium)
            AppText(producto.textoExistenciaEn(pres), style = AppTheme.typography.bodySmall)
            LazyRow(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
                // Tapping a presentation chip changes pres, which recalculates the cap and the
                // clamped percentage.
                items(producto.presentaciones) { p ->
                    AppBadgeChip(label = "${p.nombre} ${formatoQ(p.precio)}", isSelected = p.id == pres?.id, onClick = { pres = p })
                }
            }
            AppTextField(value = cantidadTexto, onValueChange = { cantidadTexto = it }, label = "Cantidad", modifier = Modifier.focusRequester(foco))
            // The discount field shows only when the user may discount and the chosen presentation
            // allows it.
            if (descuento.puedeDescontar && pres?.permitirDescuento == true) {
                AppTextField(value = descuentoTexto, onValueChange = { descuentoTexto = it }, label = "Descuento % (máx. ${"%.1f".format(tope)})")
            }
            Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
                AppOutlinedButton(onClick = onCancelar) { AppText("Cancelar") }
                // Uses the same condition that agregar checks, so the button is enabled exactly
                // when pressing it would add.
                AppButton(onClick = agregar, text = "Agregar", enabled = pres != null && cantidad != null)
            }
        }
    }
}
