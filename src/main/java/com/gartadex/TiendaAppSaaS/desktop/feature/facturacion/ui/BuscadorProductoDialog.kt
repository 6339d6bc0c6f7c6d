/*
 * Builds the invoicing search dialog for products and combos. It has a search field bound to
 * `state.busquedaBuscador`, one result list with combos first and products below, and a detail
 * panel for the current pick. There are two `BuscadorProductoDialog` overloads. The first is
 * keyboard-driven: the arrows move one index across combos then products, left/right change the
 * quantity, and Enter adds the item or searches a barcode. The second is a split pane driven by
 * clicks. Both keep the selection in remembered state, and picking a combo clears the product and
 * the other way round. A new product resets its presentation to the principal one and the quantity
 * to 1. Adding calls the matching callback and then `onDismiss`, but a SURTIDO combo first opens
 * `SurtidoRepartidorDialog` and confirms through `onAgregarSurtido`.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Inventory2
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.fotoProductoFondo
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.desktop.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppImagenRemota
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip
import com.gartadex.TiendaAppSaaS.ui.common.components.AppVerticalDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.VarianteImagen
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import com.gartadex.TiendaAppSaaS.ui.common.components.filaSelector
import com.gartadex.TiendaAppSaaS.ui.common.components.mostrarItem

// Búsqueda de producto

@Composable
fun BuscadorProductoDialog(
    state: FacturacionUiState,
    onBusqueda: (String) -> Unit,
    onBuscarBarcode: (String) -> Unit,
    onAgregar: (ProductoUiModel, presentacionId: Long, cantidad: Double) -> Unit,
    onAgregarCombo: (ComboUiModel, cantidad: Double) -> Unit,
    /**
     * Callback específico para combos SURTIDO ya armados en
     * [SurtidoRepartidorDialog].
     */
    onAgregarSurtido: (RepartoSurtidoIntent) -> Unit,
    onDismiss: () -> Unit
) {
    // Theme colors and typography are read once here and passed down to the content as `ext` and
    // `tipo`, rather than each child reading `AppTheme` again.
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // Búsqueda unificada: en una sola lista aparecen primero los combos
    // y debajo los productos.
    val productos  = state.productosBuscador
    // Both lists come from the state on every recomposition, so each new search result re-runs the
    // index and selection logic below against the new lists.
    val combos     = state.combosBuscador

    // Estados de selección. Productos y combos manejan selecciones
    // independientes; cuando uno se selecciona, el otro se limpia.
    var productoSel    by remember { mutableStateOf<ProductoUiModel?>(null) }
    // `comboSel` and `productoSel` are mutually exclusive. `seleccionar`, the row callbacks passed
    // to the content and the key handler each set one of them and null the other.
    var comboSel       by remember { mutableStateOf<ComboUiModel?>(null) }
    // Presentation chosen for the selected product. The effect keyed on `productoSel?.id` resets
    // it, so it always belongs to the current product or is null.
    var presentacion   by remember { mutableStateOf<PresentacionUiModel?>(null) }
    // Starts at 1.0. The left/right keys change it through `decrementar`/`incrementar`, and the
    // quantity field changes it through `onCantidad`.
    var cantidad       by remember { mutableStateOf(1.0) }

    /** Combo SURTIDO en curso de armado. */
    var surtidoArmando by remember { mutableStateOf<ComboUiModel?>(null) }

    // Attached to the search field in the content. Focus is requested on open and again when the
    // surtido dialog is dismissed, so typing resumes in the search box.
    val foco = remember { FocusRequester() }

    // The same list state is handed to `ResultadosUnificadosColumna`, which lets keyboard
    // navigation here move the visible list.
    val lista = rememberLazyListState()

    // `requestFocus` can throw if the requester is not yet attached to a composed node.
    // `runCatching` swallows that failure, so opening never crashes over focus.
    LaunchedEffect(Unit) { runCatching { foco.requestFocus() } }

    // Orden de selección: [combos 0..n) seguidos de [productos 0..m).
    val seleccionables: List<Any> = combos + productos

    // Indices outside `seleccionables` are ignored, so Down on the last row or Up on the first
    // leaves the selection as it is. With 2 combos and 3 products the valid range is 0..4: index 5
    // returns early, and Up from 0 asks for -1 and also returns.
    fun seleccionar(i: Int) {
        if (i !in seleccionables.indices) return
        // The runtime type of the item decides which selection is set. Combos occupy the first
        // `combos.size` indices and products the rest.
        when (val item = seleccionables[i]) {
            is ComboUiModel -> { comboSel = item; productoSel = null }
            is ProductoUiModel -> { productoSel = item; comboSel = null }
        }
    }

    // Posición visual del índice, contando los encabezados de sección.
    fun posicionEnLista(i: Int): Int =
        if (combos.isNotEmpty() && i >= combos.size) i + 2 else i + 1

    // Índice global de selección dentro de [seleccionables].
    val indice: Int = when {
        // A selected combo maps to its own position in `combos`. If a new search dropped it,
        // `indexOfFirst` yields -1, meaning nothing is highlighted.
        comboSel != null ->
            combos.indexOfFirst { it.id == comboSel!!.id }
        // Products are offset by the number of combos. With 2 combos, the product at index 1
        // becomes global index 3, and a product no longer in the list gives -1.
        productoSel != null -> {
            val i = productos.indexOfFirst { it.id == productoSel!!.id }
            if (i >= 0) combos.size + i else -1
        }
        else -> -1
    }

    // Runs each time the global index changes, including after clicks. It converts the index to a
    // row position that counts section headers. With 2 combos and index 3, `posicionEnLista` gives
    // 3 + 2 = 5: header, combo, combo, header, product 0, product 1.
    LaunchedEffect(indice) {
        // A negative index means no selection, so there is no position to show.
        if (indice < 0) return@LaunchedEffect
        // The converted position is handed to `mostrarItem` on the shared list state.
        lista.mostrarItem(posicionEnLista(indice))
    }

    // Keyed on both result lists, so it runs after every search that changes either of them.
    LaunchedEffect(productos, combos) {
        // Auto-seleccionar si hay un solo item en total.
        if (productos.size + combos.size == 1 && indice < 0) {
            seleccionar(0)
        }
        // Si el estado quedó seleccionado pero el item ya no está en la
        // lista (filtro lo quitó), limpiarlo para evitar inconsistencias.
        if (comboSel != null && combos.none { it.id == comboSel!!.id }) {
            // A combo removed by the new filter is unselected, so `indice`, Enter and the detail
            // panel never act on a row that is no longer shown.
            comboSel = null
        }
        // Same rule for a product that the new results no longer contain.
        if (productoSel != null && productos.none { it.id == productoSel!!.id }) {
            productoSel = null
        }
    }

    // Auto-selecciona principal al abrir un producto (solo aplica para productos).
    LaunchedEffect(productoSel?.id) {
        // The principal presentation is preferred, then the first one. A product with no
        // presentations leaves `presentacion` null, which blocks adding it.
        productoSel?.let {
            presentacion = (it.presentaciones.firstOrNull { p -> p.esPrincipal }
                ?: it.presentaciones.firstOrNull())
            // Every newly selected product starts at quantity 1. The effect is keyed on the id, so
            // a refreshed instance of the same product keeps the quantity already typed.
            cantidad = 1.0
        }
    }

    // Remembered only against the two callbacks. It reads `productoSel`, `presentacion` and
    // `cantidad` through their state delegates, so it sees the current values each time it is
    // called.
    val agregarProducto: () -> Unit = remember(onAgregar, onDismiss) {
        {
            val producto = productoSel
            val pres = presentacion
            // All four conditions must hold, or nothing happens and the dialog stays open. For
            // example, with `cantidadMinima` 0.5 and `cantidad` 0.25, Enter does nothing.
            if (producto != null && pres != null &&
                producto.esSeleccionable() && cantidad >= pres.cantidadMinima
            ) {
                // Only the presentation id is sent. The dialog closes right after a successful
                // add.
                onAgregar(producto, pres.id, cantidad)
                onDismiss()
            }
        }
    }

    // Acción principal: combo → onAgregarCombo (o armado si es SURTIDO),
    // si no hay combo → agregarProducto.
    val accionPrincipal: () -> Unit = remember(onAgregarCombo, onDismiss, agregarProducto) {
        {
            // A selected combo takes precedence. Only when no combo is selected does Enter fall
            // through to the product path.
            val combo = comboSel
            if (combo != null) {
                // Un combo SURTIDO se arma antes de agregarse al carrito.
                if (combo.esSurtido) {
                    // Setting `surtidoArmando` shows `SurtidoRepartidorDialog` below, and makes
                    // the key handler let keys pass until that dialog closes.
                    surtidoArmando = combo
                } else {
                    // Sold-out combos are skipped without feedback. Other combos are always added
                    // with quantity 1.0, whatever `cantidad` holds.
                    if (combo.estadoStock() != EstadoStockPos.AGOTADO) {
                        onAgregarCombo(combo, 1.0)
                        onDismiss()
                    }
                }
            } else {
                agregarProducto()
            }
        }
    }

    // `onPreviewKeyEvent` sees keys on the way down to the focused search field, so arrows, Enter
    // and Esc are handled here before the text field can consume them.
    AppDialog(
        onDismissRequest = onDismiss,
        modifier = Modifier
            .heightIn(max = Dimens.dialogMaxHeight)
            .onPreviewKeyEvent { e ->
                // Mientras el diálogo de armado de combo surtido está
                // visible, el buscador no maneja teclas: ese diálogo
                // captura Esc/Enter por sí mismo.
                if (e.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                // While the surtido dialog is open, every key returns false and reaches that
                // dialog untouched.
                if (surtidoArmando != null) return@onPreviewKeyEvent false
                // Returning true consumes the key. Returning false lets it continue to the text
                // field, for example left/right moving the cursor when no product is selected.
                when (e.key) {
                    // Esc closes the whole dialog.
                    Key.Escape -> { onDismiss(); true }
                    // F1 clears the query by sending an empty search through `onBusqueda`.
                    Key.F1 -> { onBusqueda(""); true }
                    // With nothing selected, Down starts at the first row. Otherwise it asks for
                    // the next index, which `seleccionar` ignores past the end.
                    Key.DirectionDown -> {
                        seleccionar(if (indice < 0) 0 else indice + 1)
                        true
                    }
                    // With nothing selected, Up also lands on the first row rather than the last.
                    Key.DirectionUp -> {
                        seleccionar(if (indice < 0) 0 else indice - 1)
                        true
                    }
                    // ← / → solo cambian la cantidad cuando hay un PRODUCTO
                    // seleccionado.
                    Key.DirectionLeft -> {
                        // Quantity keys apply to products only. For a combo the key is not
                        // consumed.
                        if (productoSel != null) {
                            cantidad = decrementar(cantidad); true
                        } else false
                    }
                    // Mirrors the left arrow, raising the quantity only while a product is
                    // selected.
                    Key.DirectionRight -> {
                        if (productoSel != null) {
                            cantidad = incrementar(cantidad); true
                        } else false
                    }
                    // Both Enter keys are always consumed, even when neither action below changes
                    // anything.
                    Key.Enter, Key.NumPadEnter -> {
                        // Un código numérico sin selección se busca como
                        // código de barras.
                        val texto = state.busquedaBuscador.trim()
                        // A query of at least 4 characters, all digits, with nothing selected, is
                        // treated as a scanned barcode. For example, "7501" with no selection
                        // calls `onBuscarBarcode("7501")`. "750", "75a1", or any query while a row
                        // is selected goes to `accionPrincipal` instead.
                        if (texto.length >= 4 &&
                            texto.all { it.isDigit() } &&
                            indice < 0
                        ) {
                            onBuscarBarcode(texto); true
                        } else {
                            // Adds the selected combo or product, or opens the surtido builder,
                            // following the rules in `accionPrincipal`.
                            accionPrincipal(); true
                        }
                    }
                    else -> false
                }
            },
        maxWidth = 920.dp,
    ) {
        // The content gets the read-only selection plus setters. The two selection lambdas keep
        // combo and product mutually exclusive, like `seleccionar` does.
        BuscadorProductoContenido(
            state = state,
            onBusqueda = onBusqueda,
            buscarFocus = foco,
            productos = productos,
            combos = combos,
            tipo = ty,
            ext = cs,
            listState = lista,
            comboSeleccionado = comboSel,
            productoSeleccionado = productoSel,
            onAgregarCombo = onAgregarCombo,
            onSeleccionarCombo = {
                comboSel = it
                productoSel = null
            },
            onSeleccionarProducto = {
                productoSel = it
                comboSel = null
            },
            onDismiss = onDismiss,
            agregarProducto = agregarProducto,
            cantidad = cantidad,
            presentacionSel = presentacion,
            onPresentacionSel = { presentacion = it },
            onCantidad = { cantidad = it },
            onArmarSurtido = { surtidoArmando = it },
        )
    }

    // Diálogo para armar combo SURTIDO. Al confirmar se delega en
    // [onAgregarSurtido].
    val surtido = surtidoArmando
    // Drawn outside `AppDialog` while a SURTIDO is being built. Cancelling only clears
    // `surtidoArmando` and returns focus to the search field. Confirming forwards the intent,
    // clears the flag and closes the buscador.
    if (surtido != null) {
        SurtidoRepartidorDialog(
            combo = surtido,
            onDismiss = {
                surtidoArmando = null
                // Devolvemos el foco al buscador para no perder el flujo.
                runCatching { foco.requestFocus() }
            },
            onConfirmar = { intent ->
                onAgregarSurtido(intent)
                surtidoArmando = null
                onDismiss()
            }
        )
    }
}

/**
 * Stateless layout of the keyboard dialog: it renders what it is given and reports every change
 * through the callbacks.
 */
@Composable
private fun BuscadorProductoContenido(
    state: FacturacionUiState,
    onBusqueda: (String) -> Unit,
    buscarFocus: FocusRequester,
    productos: List<ProductoUiModel>,
    combos: List<ComboUiModel>,
    tipo: Typography,
    ext: ColorScheme,
    listState: LazyListState,
    comboSeleccionado: ComboUiModel?,
    productoSeleccionado: ProductoUiModel?,
    onAgregarCombo: (ComboUiModel, Double) -> Unit,
    onSeleccionarCombo: (ComboUiModel) -> Unit,
    onSeleccionarProducto: (ProductoUiModel) -> Unit,
    onDismiss: () -> Unit,
    agregarProducto: () -> Unit,
    cantidad: Double,
    presentacionSel: PresentacionUiModel?,
    onCantidad: (Double) -> Unit,
    onPresentacionSel: (PresentacionUiModel?) -> Unit,
    onArmarSurtido: (ComboUiModel) -> Unit,
) {
    // Título, búsqueda, atajos y resultados, uno bajo otro.
    Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp)) {
                // Fixed title of the dialog.
                Text("Agregar producto", style = tipo.titleLarge)

                Spacer(Modifier.height(Dimens.spacingSm))

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(Dimens.spacingMd)
                ) {
                    // Each keystroke goes straight to `onBusqueda`, and the field shows
                    // `state.busquedaBuscador`, so the caller owns the text. `buscarFocus` is the
                    // requester focused on open.
                    OutlinedTextField(
                        value = state.busquedaBuscador,
                        onValueChange = onBusqueda,
                        modifier = Modifier.weight(1f).focusRequester(buscarFocus),
                        label = { Text("Nombre, categoría o código") },
                        singleLine = true, shape = Dimens.shapeMd,
                        trailingIcon = {
                            if (state.cargandoBuscador) {
                                // A small spinner in the trailing slot shows while
                                // `state.cargandoBuscador` is true.
                                CircularProgressIndicator(
                                    Modifier.size(Dimens.iconMd), strokeWidth = 2.dp,
                                    color = ext.primary
                                )
                            }
                        }
                    )
                }


                Spacer(Modifier.height(Dimens.spacingSm))

                // Hint text for the shortcuts that the parent's `onPreviewKeyEvent` handles.
                Text(
                    "↑↓ navegar  ·  ← → cantidad  ·  ↵ agregar combo o producto  ·  F1 buscar  ·  Esc cerrar",
                    style = tipo.labelSmall,
                    color = ext.onSurfaceVariant
                )

                Spacer(Modifier.height(Dimens.spacingSm))

                HorizontalDivider()

                Spacer(Modifier.height(Dimens.spacingSm))

                // Ancho angosto: una sola columna con los detalles arriba.
                // Ancho amplio: resultados y detalles en 2 columnas iguales.
                val seleccionProducto = productoSeleccionado
                // Layout is chosen from the width actually available. Below 1040dp everything
                // stacks in one column; at or above it, results and detail sit side by side.
                BoxWithConstraints(Modifier.fillMaxWidth()) {
                    val maxW = maxWidth
                    when {
                        // Una sola columna; detalles expandidos arriba y scroll único.
                        maxW < 1040.dp -> {
                            // The stacked column is capped at `dialogMaxHeight` minus 140dp and
                            // scrolls as a whole, with the detail above the results.
                            Column(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .heightIn(max = Dimens.dialogMaxHeight - 140.dp)
                                    .verticalScroll(rememberScrollState())
                            ) {
                                // The product detail sits above the list at 440dp. The combo
                                // branch below shows a compact description instead of the full
                                // panel.
                                if (seleccionProducto != null) {
                                    // El detalle reparte su alto (cabecera, presentaciones, pie): aquí va con alto fijo.
                                    Box(Modifier.fillMaxWidth().height(440.dp)) {
                                    DetalleProducto(
                                        producto = seleccionProducto,
                                        cantidad = cantidad,
                                        presentacion = presentacionSel,
                                        onCantidad = onCantidad,
                                        onPresentacion = onPresentacionSel,
                                        onAgregar = agregarProducto
                                    )
                                    }
                                    Spacer(Modifier.height(Dimens.spacingSm))
                                } else if (comboSeleccionado != null) {
                                    // The compact combo view has no add button. Adding happens
                                    // with Enter through `accionPrincipal`.
                                    ComboDescripcionExpandida(
                                        combo = comboSeleccionado,
                                        tipo = tipo,
                                        ext = ext
                                    )
                                    Spacer(Modifier.height(Dimens.spacingSm))
                                }
                                // The list receives only selected ids, so row highlighting is
                                // matched by id, not by instance.
                                ResultadosUnificadosColumna(
                                    combos = combos,
                                    productos = productos,
                                    onSeleccionarCombo = onSeleccionarCombo,
                                    onSeleccionarProducto = onSeleccionarProducto,
                                    listState = listState,
                                    comboSeleccionadoId = comboSeleccionado?.id,
                                    productoSeleccionadoId = seleccionProducto?.id,
                                    modifier = Modifier.fillMaxWidth()
                                )
                            }
                        }

                        // Wide: 2 columnas iguales con descripciones a la misma altura.
                        else -> {
                            // Wide layout uses a fixed 520dp row split into two equal-weight
                            // columns.
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .height(520.dp)
                            ) {
                                Column(Modifier.weight(1f).fillMaxHeight()) {
                                    // Results fill the left column. The shared `listState` keeps
                                    // keyboard navigation working in this layout too.
                                    ResultadosUnificadosColumna(
                                        combos = combos,
                                        productos = productos,
                                        onSeleccionarCombo = onSeleccionarCombo,
                                        onSeleccionarProducto = onSeleccionarProducto,
                                        listState = listState,
                                        comboSeleccionadoId = comboSeleccionado?.id,
                                        productoSeleccionadoId = seleccionProducto?.id,
                                        modifier = Modifier.fillMaxWidth().weight(1f)
                                    )
                                }
                                Spacer(Modifier.width(Dimens.spacingMd))
                                // The right column shows the full product or combo panel, or stays
                                // empty when nothing is selected.
                                Column(
                                    modifier = Modifier.weight(1f).fillMaxHeight(),
                                    verticalArrangement = Arrangement.spacedBy(Dimens.spacingSm)
                                ) {
                                    if (seleccionProducto != null) {
                                        // Same product panel and callbacks as the narrow layout,
                                        // but without the fixed-height box.
                                        DetalleProducto(
                                            producto = seleccionProducto,
                                            cantidad = cantidad,
                                            presentacion = presentacionSel,
                                            onCantidad = onCantidad,
                                            onPresentacion = onPresentacionSel,
                                            onAgregar = agregarProducto
                                        )
                                    } else if (comboSeleccionado != null) {
                                        // Full combo panel with its own add or build button. It
                                        // fills the remaining height of the column.
                                        DetallesComboCompleto(
                                            combo = comboSeleccionado,
                                            onDismiss = onDismiss,
                                            modifier = Modifier.fillMaxWidth().weight(1f),
                                            onAgregarCombo = onAgregarCombo,
                                            onArmarSurtido = onArmarSurtido,
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
    }
}

// Section header composable: draws an uppercase label with its padding and theme styling.
@Composable
private fun SeccionHeader(titulo: String) {
    AppText(
        text = titulo.uppercase(),
        modifier = Modifier.padding(start = 16.dp, top = 10.dp, end = 0.dp, bottom = 4.dp),
        style = AppTheme.typography.labelSmall,
        color = AppTheme.colorScheme.primary,
        fontWeight = FontWeight.Bold
    )
}

/**
 * One result row shared by combos and products. `marcada` adds a tinted background and border.
 * `atenuada` fades the row to 0.55 alpha but leaves it clickable, so unsellable items can still be
 * selected and inspected.
 */
@Composable
private fun FilaResultado(
    nombre: String,
    imagen: String?,
    precio: String,
    secundaria: String?,
    existencia: String?,
    marcada: Boolean,
    atenuada: Boolean,
    onClick: () -> Unit,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    Column(Modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(if (marcada) cs.primaryContainer.copy(alpha = 0.55f) else Color.Transparent)
                .then(if (marcada) Modifier.border(Dimens.focusBorderWidth, cs.primary) else Modifier)
                .appHover()
                .clickable(onClick = onClick)
                .alpha(if (atenuada) 0.55f else 1f)
                .padding(horizontal = 14.dp, vertical = 7.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Miniatura del producto; sin imagen se muestra un icono genérico
            AppSurface(Modifier.size(36.dp), AppTheme.shapes.medium, cs.fotoProductoFondo) {
                // Uses the remote thumbnail when a URL is given, otherwise a generic inventory
                // icon.
                if (imagen != null) {
                    filaResultadoImagen(imagen, nombre, cs)
                } else {
                    Icon(Icons.Default.Inventory2, contentDescription = nombre, tint = cs.onSurfaceVariant)
                }
            }
            // Takes the remaining width, so a long name is cut to one line with an ellipsis and
            // the price stays visible.
            Column(Modifier.weight(1f)) {
                AppText(
                    nombre,
                    style = ty.bodySmall,
                    fontWeight = FontWeight.Medium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // Secondary text and stock text each appear only when non-null, so a row may show
                // both, one or neither.
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    secundaria?.let {
                        AppText(
                            it,
                            style = ty.labelSmall,
                            color = cs.onSurfaceVariant,
                            maxLines = 1,
                        )
                    }
                    existencia?.let {
                        AppText(
                            it,
                            style = ty.labelSmall,
                            color = cs.onSurfaceVariant,
                            maxLines = 1,
                        )
                    }
                }
            }
            // Price, right-aligned by the weighted column before it.
            AppText(
                precio,
                style = ty.bodySmall,
                fontWeight = FontWeight.Bold,
                color = cs.primary,
                maxLines = 1,
            )
        }
        // Every row ends with a divider, including the last.
        AppDivider()
    }
}

/**
 * Product detail panel. The quantity field ignores text that does not parse or is ≤ 0, so clearing
 * it keeps the previous quantity. The add button needs the product to be selectable and a
 * presentation to be chosen.
 */
@Composable
private fun DetalleProducto(
    producto: ProductoUiModel,
    presentacion: PresentacionUiModel?,
    cantidad: Double,
    onPresentacion: (PresentacionUiModel) -> Unit,
    onCantidad: (Double) -> Unit,
    onAgregar: () -> Unit
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // Gates both the quantity field and the add button.
    val seleccionable = esSeleccionable(producto)
    // The first match wins: blocked beats sold out, which beats offer, which beats new. For
    // example, a blocked product on offer shows "BLOQUEADO", and none of these gives no badge.
    val etiqueta = when {
        producto.ventaBloqueada -> "BLOQUEADO"
        producto.estadoStock() == EstadoStockPos.AGOTADO -> "AGOTADO"
        producto.tieneOferta -> "OFERTA"
        producto.esNuevo -> "NUEVO"
        else -> null
    }
    // Only non-blank SKU and category are listed. Stock appears only when the product tracks stock
    // and its inventory level allows showing it, and the text is computed for the chosen
    // presentation.
    val info = buildList {
        if (producto.codigoInterno.isNotBlank()) add("SKU" to producto.codigoInterno)
        if (producto.categoria.isNotBlank()) add("Categoría" to producto.categoria)
        if (producto.controlaStock && producto.nivelInventario.muestraExistencia) {
            add("Existencia" to producto.textoExistenciaEn(presentacion))
        }
    }

    // The price shown is the chosen presentation's, or none when no presentation is selected.
    DetalleFijo(
        imageUrl = producto.urlImagenThumb,
        nombre = producto.nombre,
        etiqueta = etiqueta,
        iconoFallback = AppIcons.inventory2,
        info = info,
        precioDirecto = presentacion?.let { formatCurrencyWithSymbol(it.precio) },
        selector = {
            // Contenido fijo del panel: aviso de bloqueo y presentaciones.
            if (producto.ventaBloqueada) {
                // Shown only for blocked products, above the presentations.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    AppIcon(AppIcons.lock, null, Modifier.size(14.dp), cs.error)
                    Spacer(Modifier.width(6.dp))
                    Text("Venta bloqueada por control por lotes", color = cs.error, style = ty.bodySmall)
                }
            }
            // Presentaciones como tarjetas de selección.
            Column(
                verticalArrangement = Arrangement.spacedBy(1.dp),
                modifier = Modifier.fillMaxWidth().padding(horizontal = 2.dp).padding(top = 4.dp)
            ) {
                // A presentation is marked when it equals (==) the current one. Clicking reports
                // it through `onPresentacion`.
                producto.presentaciones.forEach { pres ->
                    ResultadoFila(
                        icono = AppIcons.inventory2,
                        titulo = pres.nombre,
                        precio = formatCurrencyWithSymbol(pres.precio),
                        seleccionado = pres == presentacion,
                        onClick = { onPresentacion(pres) }
                    )
                }
            }
        },
        acciones = {
            // Campo de cantidad y botón de agregar.
            OutlinedTextField(
                value = formatCantidadEditable(cantidad),
                onValueChange = {
                    val v = it.toDoubleOrNull()
                    if (v != null && v > 0) onCantidad(v)
                },
                label = { Text("Cantidad") },
                singleLine = true,
                enabled = seleccionable,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                modifier = Modifier.fillMaxWidth()
            )
            Button(
                onClick = onAgregar,
                enabled = seleccionable && presentacion != null,
                modifier = Modifier.fillMaxWidth()
            ) {
                // Add button label. Pressing it calls `onAgregar`, which in the keyboard overload
                // also checks the minimum quantity.
                Text("Agregar")
            }
        }
    )
}

// ── Panel: combo ──────────────────────────────────────────────────────────────

@Composable
private fun DetalleCombo(combo: ComboUiModel, onAgregar: () -> Unit) {
    // Panel for a regular combo. It always adds one unit through `onAgregar`.
    val ty = AppTheme.typography
    val cs = AppTheme.colorScheme
    // Sold out disables the add button and replaces the "COMBO" badge with "AGOTADO".
    val agotado = combo.estadoStock() == EstadoStockPos.AGOTADO
    // The SKU is listed when not blank, the component count always, and "Alcanza para" only when
    // `combosDisponibles` is known.
    val info = buildList {
        if (combo.codigoInterno.isNotBlank()) add("SKU" to combo.codigoInterno)
        add("Productos" to combo.componentes.size.toString())
        combo.combosDisponibles?.let { add("Alcanza para" to it.toString()) }
    }

    DetalleFijo(
        imageUrl = combo.urlImagenThumb,
        nombre = combo.nombre,
        etiqueta = if (agotado) "AGOTADO" else "COMBO",
        iconoFallback = AppIcons.widgets,
        info = info,
        precioDirecto = formatCurrencyWithSymbol(combo.precioEfectivo),
        selector = {
            // Contenido fijo del panel: lista de componentes del combo.
            if (combo.componentes.isNotEmpty()) {
                // Heading and component list appear only when the combo has components. The
                // closing note below shows regardless.
                Text(
                    "Este combo incluye:",
                    style = ty.labelSmall,
                    color = cs.onSurfaceVariant,
                    maxLines = 1
                )
                // Capped at 220dp and scrolls on its own. Keys are component product ids, which
                // must be unique within one LazyColumn.
                LazyColumn(
                    verticalArrangement = Arrangement.spacedBy(2.dp),
                    modifier = Modifier.fillMaxWidth().heightIn(max = 220.dp)
                ) {
                    items(combo.componentes, key = { it.productoId }) { comp ->
                        Row(
                            modifier = Modifier.fillMaxWidth()
                                .padding(horizontal = 2.dp, vertical = 1.dp)
                        ) {
                            Text(
                                comp.nombre,
                                style = ty.bodySmall,
                                color = cs.onSurface,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                                modifier = Modifier.weight(1f)
                            )
                            // Each component's quantity is shown with a "×" prefix.
                            Text(
                                "×${formatCantidad(comp.cantidad)}",
                                style = ty.labelMedium,
                                color = cs.onSurfaceVariant
                            )
                        }
                    }
                }
            }
            Text(
                "Se agrega 1 combo; ajusta desde el carrito.",
                style = ty.bodySmall,
                color = cs.onSurfaceVariant
            )
        },
        acciones = {
            Button(
                onClick = onAgregar,
                enabled = !agotado,
                modifier = Modifier.fillMaxWidth()
            ) {
                // Add button label. It is disabled when the combo is sold out.
                Text("Agregar")
            }
        }
    )
}

// ── Panel: combo surtido ──────────────────────────────────────────────────────

@Composable
private fun DetalleSurtido(combo: ComboUiModel, onArmar: () -> Unit) {
    // Panel for a SURTIDO combo. It lists the levels to fill and offers to build, not to add
    // directly.
    val ty = AppTheme.typography
    val cs = AppTheme.colorScheme

    // The price reads "desde" plus `precioDesde`, falling back to 0.0 when it is null. The info
    // only counts levels.
    DetalleFijo(
        imageUrl = combo.urlImagenThumb,
        nombre = combo.nombre,
        etiqueta = "SURTIDO",
        iconoFallback = AppIcons.widgets,
        info = listOf("Niveles" to combo.niveles.size.toString()),
        precioDirecto = "desde ${formatCurrencyWithSymbol(combo.precioDesde ?: 0.0)}",
        selector = {
            // Contenido fijo del panel: los niveles que se eligen al armar el combo.
            Text(
                "Contenido de armado",
                style = ty.labelSmall,
                color = cs.onSurfaceVariant,
                maxLines = 1
            )
            LazyColumn(
                verticalArrangement = Arrangement.spacedBy(6.dp),
                modifier = Modifier.fillMaxWidth().heightIn(max = 260.dp)
            ) {
                // Levels have no explicit key, so rows are identified by position.
                items(combo.niveles) { nivel ->
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(
                            nivel.nombre,
                            style = ty.labelMedium,
                            color = cs.onSurface,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                            modifier = Modifier.weight(1f)
                        )
                        // For each level: how many products it offers and the quantity that fills
                        // it.
                        Text(
                            "${nivel.figuras.size} productos, llena ${formatCantidad(nivel.topeCantidad)}",
                            style = ty.labelSmall,
                            color = cs.onSurfaceVariant,
                            maxLines = 1
                        )
                    }
                }
            }
        },
        acciones = {
            Button(
                onClick = onArmar,
                enabled = combo.niveles.isNotEmpty(),
                modifier = Modifier.fillMaxWidth()
            ) {
                // Build button label. It is enabled only when the combo has at least one level.
                Text("Armar combo")
            }
        }
    )
}

// ── Botón de paso de cantidad ─────────────────────────────────────────────────

@Composable
internal fun PasoCantidad(icono: ImageVector, primario: Boolean, onClick: () -> Unit) {
    // Round 36dp step button. `primario` switches both background and icon tint to the primary
    // pair.
    val cs = AppTheme.colorScheme
    Box(
        modifier = Modifier
            .size(36.dp)
            .clip(AppTheme.sidebarToggleShape)
            .background(if (primario) cs.primary else cs.surfaceVariant)
            .appHover()
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        AppIcon(
            icono,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = if (primario) cs.onPrimary else cs.onSurfaceVariant
        )
    }
}

// ── Helpers de acceso ─────────────────────────────────────────────────────────

private fun leerProductoSel(ref: MutableState<ProductoUiModel?>) = ref.value

/**
 * The read and write helpers around here only get or set `value` on the given `MutableState`. The
 * state-passing functions below go through them instead of touching `value` directly.
 */
private fun escribirProductoSel(ref: MutableState<ProductoUiModel?>, v: ProductoUiModel?) {
    ref.value = v
}

private fun leerComboSel(ref: MutableState<ComboUiModel?>) = ref.value

private fun escribirComboSel(ref: MutableState<ComboUiModel?>, v: ComboUiModel?) {
    ref.value = v
}

private fun leerPres(ref: MutableState<PresentacionUiModel?>) = ref.value

private fun escribirPres(ref: MutableState<PresentacionUiModel?>, v: PresentacionUiModel?) {
    ref.value = v
}

private fun leerCant(ref: MutableState<Double>) = ref.value

private fun escribirCant(ref: MutableState<Double>, v: Double) {
    ref.value = v
}

private fun leerSurtidoArmando(ref: MutableState<ComboUiModel?>) = ref.value

private fun escribirSurtidoArmando(ref: MutableState<ComboUiModel?>, v: ComboUiModel?) {
    ref.value = v
}

// ── Posición en la lista (accounting para headers) ────────────────────────────
private fun posicionEnLista(combos: List<ComboUiModel>, seleccionIdx: Int): Int {
    // Converts a selection index to a row position for the layout built by `buildLazyList`. With
    // no combos there are no headers, so the index is returned unchanged. Otherwise combos shift
    // by 1 and products by 2: with 2 combos, index 3 becomes 2 + 2 + 1 = 5.
    if (combos.isEmpty()) return seleccionIdx
    return if (seleccionIdx < combos.size) 1 + seleccionIdx
    else 2 + combos.size + (seleccionIdx - combos.size)
}

/**
 * Unlike the local `seleccionar`, an out-of-range index is clamped rather than ignored. With 5
 * items, -1 selects item 0 and 10 selects item 4. Only an empty list does nothing.
 */
private fun seleccionar(
    seleccionables: List<Any>,
    comboSel: MutableState<ComboUiModel?>,
    prodSel: MutableState<ProductoUiModel?>,
    idx: Int,
) {
    if (seleccionables.isEmpty()) return
    // Sets the matching state and clears the other, keeping combo and product exclusive.
    when (val e = seleccionables[idx.coerceIn(0, seleccionables.lastIndex)]) {
        is ComboUiModel    -> { escribirComboSel(comboSel, e); escribirProductoSel(prodSel, null) }
        is ProductoUiModel -> { escribirProductoSel(prodSel, e); escribirComboSel(comboSel, null) }
    }
}

/**
 * Same rules as the keyboard overload's `agregarProducto`. It returns at the first failing check,
 * and closes only after `onAgregar` has run.
 */
private fun handleAgregarProducto(
    prodSel: MutableState<ProductoUiModel?>,
    presSel: MutableState<PresentacionUiModel?>,
    cantSel: MutableState<Double>,
    onAgregar: (ProductoUiModel, Long, Double) -> Unit,
    onDismiss: () -> Unit,
) {
    val p = leerProductoSel(prodSel) ?: return
    val pr = leerPres(presSel) ?: return
    if (!p.esSeleccionable()) return
    // A quantity below the presentation's minimum stops the add silently.
    if (leerCant(cantSel) < pr.cantidadMinima) return
    onAgregar(p, pr.id, leerCant(cantSel))
    onDismiss()
}

/**
 * A SURTIDO opens the builder. Other combos must pass `esSeleccionable()` and are added with
 * quantity 1.0. With no combo selected, the product path runs instead.
 */
private fun handleAgregarCombo(
    comboSel: MutableState<ComboUiModel?>,
    surtidoArmando: MutableState<ComboUiModel?>,
    onAgregarCombo: (ComboUiModel, Double) -> Unit,
    onDismiss: () -> Unit,
    agregarProducto: () -> Unit,
) {
    val combo = leerComboSel(comboSel)
    if (combo != null && combo.esSurtido) {
        escribirSurtidoArmando(surtidoArmando, combo)
    } else if (combo != null) {
        if (!combo.esSeleccionable()) return
        onAgregarCombo(combo, 1.0)
        onDismiss()
    } else {
        agregarProducto()
    }
}

/**
 * The index is ignored. The (Int, T) -> Any shape fits `itemsIndexed`'s key parameter, and the
 * "combo_" prefix keeps combo keys apart from product keys with the same id.
 */
private fun comboKeyProvider(i: Int, combo: ComboUiModel): Any =
    "combo_${combo.id}"

private fun productoKeyProvider(i: Int, prod: ProductoUiModel): Any =
    "prod_${prod.id}"

/**
 * Adds the "Combos" header only when combos exist. It adds the "Productos" header only when both
 * groups exist, which is the layout `posicionEnLista(combos, i)` assumes.
 */
private fun LazyListScope.buildLazyList(
    combos: List<ComboUiModel>,
    productos: List<ProductoUiModel>,
    comboSel: MutableState<ComboUiModel?>,
    prodSel: MutableState<ProductoUiModel?>,
) {
    if (combos.isNotEmpty()) {
        item(key = "h_combos") { SeccionHeader("Combos") }
        itemsIndexed(
            combos,
            key = ::comboKeyProvider,
        ) { _, combo ->
            FilaCombo(combo = combo, comboSel = comboSel, prodSel = prodSel)
        }
    }
    if (productos.isNotEmpty()) {
        if (combos.isNotEmpty()) {
            item(key = "h_productos") { SeccionHeader("Productos") }
        }
        itemsIndexed(
            productos,
            key = ::productoKeyProvider,
        ) { _, prod ->
            FilaProducto(prod = prod, comboSel = comboSel, prodSel = prodSel)
        }
    }
}

/**
 * `LazyItemScope` is the receiver so the row can use `Modifier.animateItem()`. Selecting writes
 * the combo and clears the product.
 */
@Composable
private fun LazyItemScope.FilaCombo(
    combo: ComboUiModel,
    comboSel: MutableState<ComboUiModel?>,
    prodSel: MutableState<ProductoUiModel?>,
) {
    ProductoComboRow(
        item        = combo,
        isSelected  = leerComboSel(comboSel)?.id == combo.id,
        onSelect    = {
            escribirComboSel(comboSel, combo)
            escribirProductoSel(prodSel, null)
        },
        modifier    = Modifier.animateItem(),
    )
}

/**
 * Product twin of `FilaCombo`: selecting writes the product and clears the combo.
 */
@Composable
private fun LazyItemScope.FilaProducto(
    prod: ProductoUiModel,
    comboSel: MutableState<ComboUiModel?>,
    prodSel: MutableState<ProductoUiModel?>,
) {
    ProductoComboRow(
        item        = prod,
        isSelected  = leerProductoSel(prodSel)?.id == prod.id,
        onSelect    = {
            escribirProductoSel(prodSel, prod)
            escribirComboSel(comboSel, null)
        },
        modifier    = Modifier.animateItem(),
    )
}

/**
 * This setter and the two after it each store one value into the given state through the matching
 * write helper.
 */
private fun openSurtidoArmando(
    combo: ComboUiModel,
    surtidoArmando: MutableState<ComboUiModel?>,
) {
    escribirSurtidoArmando(surtidoArmando, combo)
}

private fun seleccionarPresentacion(
    presSel: MutableState<PresentacionUiModel?>,
    pres: PresentacionUiModel,
) {
    escribirPres(presSel, pres)
}

private fun seleccionarCantidad(
    cantSel: MutableState<Double>,
    value: Double,
) {
    escribirCant(cantSel, value)
}

/**
 * Close icon button tinted with the given color scheme. It just calls `onDismiss`.
 */
@Composable
private fun BotonCerrar(
    onDismiss: () -> Unit,
    cs: ColorScheme,
) {
    AppIconButton(
        onClick = onDismiss,
        content = { AppIcon(icon = AppIcons.close, contentDescription = "Cerrar",
            modifier = Modifier.size(20.dp), tint = cs.onSurfaceVariant) },
    )
}

/**
 * Split-pane overload. It has no barcode callback or key handling, it passes the whole
 * `PresentacionUiModel` to `onAgregarProducto`, and it keeps the surtido builder open with a
 * boolean flag instead of a combo.
 */
@Composable
fun BuscadorProductoDialog(
    state: FacturacionUiState,
    onBusqueda: (String) -> Unit,
    onAgregarProducto: (ProductoUiModel, PresentacionUiModel, Double) -> Unit,
    onAgregarCombo: (ComboUiModel, Double) -> Unit,
    onAgregarSurtido: (RepartoSurtidoIntent) -> Unit,
    onDismiss: () -> Unit,
) {
    val foco = remember { FocusRequester() }
    val lista = rememberLazyListState()
    val comboSel = remember { mutableStateOf<ComboUiModel?>(null) }
    val productoSel = remember { mutableStateOf<ProductoUiModel?>(null) }
    val presentacion = remember { mutableStateOf<PresentacionUiModel?>(null) }
    val cantidad = remember { mutableStateOf(1.0) }
    // A flag rather than a combo. The builder only shows while this flag is set and the selected
    // combo is a SURTIDO.
    val surtidoArmando = remember { mutableStateOf(false) }
    // Focuses the search field on open. The call is wrapped because the requester may not be
    // attached yet.
    LaunchedEffect(Unit) {
        runCatching { foco.requestFocus() }
    }
    // Runs on open and each time loading toggles, returning focus to the search field once results
    // have arrived.
    LaunchedEffect(state.cargandoBuscador) {
        if (!state.cargandoBuscador) {
            runCatching { foco.requestFocus() }
        }
    }
    // Each new product list clears the combo selection and jumps the list back to the top. The
    // product selection is left as it was.
    LaunchedEffect(state.productosBuscador) {
        comboSel.value = null
        lista.scrollToItem(0)
    }
    // This overload reads `MaterialTheme`, while the other reads `AppTheme`.
    val cs = MaterialTheme.colorScheme
    val ty = MaterialTheme.typography
    val productos = state.productosBuscador
    val combos = state.combosBuscador
    // Selecting a different product restarts its presentation and quantity.
    LaunchedEffect(productoSel.value?.id) {
        // Same reset as the keyboard overload: the principal presentation, otherwise the first
        // one, and quantity 1.
        productoSel.value?.let {
            presentacion.value = it.presentaciones.firstOrNull { p -> p.esPrincipal }
                ?: it.presentaciones.firstOrNull()
            cantidad.value = 1.0
        }
    }
    // Rebuilt on every recomposition and reads the states at call time. Unlike the keyboard
    // overload, it checks neither the minimum quantity nor whether the product is selectable.
    val agregarProducto: () -> Unit = {
        val prod = productoSel.value
                if (prod != null) {
                    // Presentation fallback chain: the chosen one, then the product's first, then
                    // a built-in "Unidad" with id 0 and price 0.0. A selected product therefore
                    // always reaches `onAgregarProducto`.
                    val pres = presentacion.value ?: prod.presentaciones.firstOrNull()
                            ?: PresentacionUiModel(
                                id = 0L,
                                nombre = "Unidad",
                                unidadAbreviatura = "und",
                                factorConversion = 1.0,
                                precio = 0.0, precioOriginal = 0.0, tieneOferta = false, esPrincipal = true,
                            )
                    // Forwards the current quantity and then closes the dialog.
                    onAgregarProducto(prod, pres, cantidad.value)
                    onDismiss()
                } else Unit
    }

    // The dialog takes 95% of the window. The body is a 540dp row split 0.42 for the list and 0.58
    // for the detail.
    AppDialog(
        onDismissRequest = onDismiss,
        modifier = Modifier.fillMaxSize(0.95f),
        content = {
            Row(
                modifier = Modifier.fillMaxWidth().height(540.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                // ── PANEL IZQUIERDO: lista ────────────────────────────────────
                Column(Modifier.weight(0.42f).fillMaxHeight()) {
                    // Header
                    Row(
                        Modifier.fillMaxWidth().padding(start = 16.dp, top = 14.dp, end = 12.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The title takes the remaining width, so the result count sits at the
                        // right edge.
                        AppText(
                            "Buscar producto",
                            style = ty.titleMedium,
                            fontWeight = FontWeight.Bold,
                            modifier = Modifier.weight(1f),
                        )
                        // The count is hidden when zero and singular for one. For example, 1 shows
                        // "1 resultado" and 7 shows "7 resultados".
                        val total = productos.size + combos.size
                        if (total > 0) AppText(
                            if (total == 1) "1 resultado" else "$total resultados",
                            style = ty.labelSmall,
                            color = cs.onSurfaceVariant,
                        )
                    }

                    // Campo de búsqueda
                    AppTextField(
                        value = state.busquedaBuscador,
                        onValueChange = onBusqueda,
                        placeholder = "Nombre o código",
                        leadingIcon = {
                            AppIcon(
                                AppIcons.search, null, Modifier.size(20.dp), cs.onSurfaceVariant,
                            )
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(start = 12.dp,
                                top = 8.dp,
                                end = 12.dp,
                                bottom = 8.dp)
                            .focusRequester(foco),
                    )

                    // Lista unificada
                    val total = productos.size + combos.size
                    // The empty message shows only when there are no results and nothing is
                    // loading. During a load an empty list is shown instead.
                    Box(Modifier.weight(1f).fillMaxWidth()) {
                        if (total == 0 && !state.cargandoBuscador) {
                            Column(
                                Modifier.align(Alignment.Center).padding(16.dp),
                                horizontalAlignment = Alignment.CenterHorizontally,
                                verticalArrangement = Arrangement.spacedBy(8.dp),
                            ) {
                                AppIcon(AppIcons.inventory2,
                                    null,
                                    Modifier.size(52.dp),
                                    cs.onSurfaceVariant.copy(0.25f))
                                // A blank query means the catalog itself is empty. Otherwise the
                                // query is echoed inside the message.
                                AppText(if (state.busquedaBuscador.isBlank()) "No hay productos en el catálogo" else "Sin resultados para \"${state.busquedaBuscador}\"",
                                    style = ty.bodySmall,
                                    color = cs.onSurfaceVariant,
                                    textAlign = TextAlign.Center)
                            }
                        } else {
                            // Uses `lista`, so the scroll-to-top effect above acts on this list.
                            LazyColumn(
                                Modifier.fillMaxSize(),
                                state = lista,
                                contentPadding = PaddingValues(vertical = 6.dp),
                            ) {
                                // Combos primero
                                if (combos.isNotEmpty()) {
                                    // The combo header has no key, so it is identified by
                                    // position.
                                    item {
                                        AppText("Combos y armables",
                                            style = MaterialTheme.typography.labelSmall,
                                            color = MaterialTheme.colorScheme.tertiary,
                                            fontWeight = FontWeight.SemiBold,
                                            modifier = Modifier.padding(horizontal = 12.dp,
                                                vertical = 3.dp))
                                    }
                                    // Keys use a hyphen prefix, "combo-" and "prod-", which keeps
                                    // combo and product keys distinct when ids overlap.
                                    items(combos, key = { "combo-${it.id}" }) { c ->
                                        ProductoComboRow(item = c,
                                            isSelected = comboSel.value?.id == c.id) {
                                            // Picking a combo clears the product, so the detail
                                            // panel has one subject.
                                            comboSel.value = c
                                            productoSel.value = null
                                        }
                                    }
                                    // The separator appears only when both combos and products are
                                    // present.
                                    if (productos.isNotEmpty()) item(key = "sep") {
                                        Box(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
                                            HorizontalDivider(
                                                Modifier.align(Alignment.Center),
                                                color = MaterialTheme.colorScheme.outlineVariant.copy(0.45f))
                                        }
                                    }
                                }
                                // Productos
                                items(productos, key = { "prod-${it.id}" }) { p ->
                                    ProductoComboRow(item = p,
                                        isSelected = productoSel.value?.id == p.id) {
                                        // Picking a product clears the combo. The effect keyed on
                                        // its id then resets presentation and quantity.
                                        productoSel.value = p
                                        comboSel.value = null
                                    }
                                }
                            }
                        }
                    }
                }

                // Thin divider between the list and detail panes.
                AppVerticalDivider()

                // ── PANEL DERECHO: detalle ────────────────────────────────────
                Box(Modifier.weight(0.58f).fillMaxHeight()) {
                    // Both selections are read once per recomposition for the branch below.
                    val c = comboSel.value
                    val p = productoSel.value
                    when {
                        // Checked in order: SURTIDO combo, other combo, product, then a
                        // placeholder.
                        c != null && c.esSurtido -> DetalleSurtido(combo = c) {
                            // Only raises the flag. The builder dialog is drawn after `AppDialog`.
                            surtidoArmando.value = true
                        }
                        c != null -> DetalleCombo(combo = c) {
                            // Adds one unit and closes. `DetalleCombo` already disables its button
                            // when the combo is sold out.
                            onAgregarCombo(c, 1.0); onDismiss()
                        }
                        p != null -> DetalleProducto(
                            producto = p,
                            presentacion = presentacion.value,
                            cantidad = cantidad.value,
                            onPresentacion = { presentacion.value = it },
                            onCantidad = { cantidad.value = it },
                            onAgregar = agregarProducto,
                        )
                        else -> Column(
                            Modifier.align(Alignment.Center),
                            horizontalAlignment = Alignment.CenterHorizontally,
                            verticalArrangement = Arrangement.spacedBy(14.dp),
                        ) {
                            // Placeholder icon and prompt for when nothing is selected.
                            AppIcon(AppIcons.inventory2,
                                null,
                                Modifier.size(72.dp),
                                cs.onSurfaceVariant.copy(0.18f))
                            AppText("Selecciona un producto o combo",
                                style = ty.bodyMedium,
                                color = cs.onSurfaceVariant.copy(0.5f))
                        }
                    }
                    // Drawn after the detail content, so the close button overlays it at the top
                    // right.
                    Box(Modifier.align(Alignment.TopEnd).padding(8.dp)) {
                        AppTooltip(text = "Cerrar (Esc)") {
                            AppIconButton(onClick = onDismiss,
                                modifier = Modifier.size(30.dp)) {
                                AppIcon(AppIcons.close,
                                    null,
                                    Modifier.size(14.dp),
                                    cs.onSurfaceVariant)
                            }
                        }
                    }
                }
            }
        },
    )

    // Dialog para armar el combo surtido seleccionado
    if (surtidoArmando.value && comboSel.value?.esSurtido == true) {
        // The condition just checked that the selected combo is a SURTIDO, so `comboSel.value` is
        // non-null here.
        val c = comboSel.value!!
        // Cancelling only lowers the flag and keeps the combo selected. Confirming forwards the
        // selection and closes the buscador.
        SurtidoRepartidorDialog(combo = c,
            onConfirmar = { sel ->
                onAgregarSurtido(sel); onDismiss()
            },
            onDismiss = { surtidoArmando.value = false })
    }
}

// Clears the surtido being built, hands the intent on and closes the dialog.
private fun confirmarSurtido(
    intent: RepartoSurtidoIntent,
    surtidoArmando: MutableState<ComboUiModel?>,
    onAgregarSurtido: (RepartoSurtidoIntent) -> Unit,
    onDismiss: () -> Unit,
) {
    surtidoArmando.value = null
    onAgregarSurtido(intent)
    onDismiss()
}

// ======================== HELPERS ========================

// Thumbnail of a result row, with a faded icon as fallback.
@Composable
private fun filaResultadoImagen(imagen: String?, nombre: String, cs: ColorScheme) {
    // Loads the thumbnail variant scaled to fit. The trailing lambda supplies the faded fallback
    // icon.
    AppImagenRemota(
        url = imagen,
        contentDescription = nombre,
        modifier = Modifier.fillMaxSize(),
        variante = VarianteImagen.THUMB,
        contentScale = ContentScale.Fit,
    ) {
        AppIcon(
            AppIcons.inventory2,
            null,
            tint = cs.onSurfaceVariant.copy(alpha = 0.4f),
            modifier = Modifier.size(18.dp),
        )
    }
}

// Centered, faded icon for the detail view.
@Composable
private fun detalleFijoIcono(imagenIcono: ImageVector, cs: ColorScheme) {
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        AppIcon(
            imagenIcono,
            null,
            tint = cs.onSurfaceVariant.copy(alpha = 0.25f),
            modifier = Modifier.size(48.dp),
        )
    }
}

// Presentation rows of the product detail panel: name, minimum quantity, prices and offer.
@Composable
private fun ColumnScope.detalleProductoPresentaciones(
    producto: ProductoUiModel,
    ty: Typography,
    cs: ColorScheme,
    presentacion: PresentacionUiModel?,
    onPresentacion: (PresentacionUiModel) -> Unit,
) {
    // The "Presentaciones" heading appears only when there is more than one presentation.
    if (producto.presentaciones.size > 1) {
        AppText("Presentaciones", color = cs.primary, style = ty.labelLarge, fontWeight = FontWeight.SemiBold)
    }
    producto.presentaciones.forEach { pres ->
        val elegida = presentacion?.id == pres.id
        // Selection is matched by id here, so a refreshed instance of the same presentation still
        // shows as chosen.
        Row(
            modifier = Modifier.fillMaxWidth()
                .filaSelector(elegida, elegida)
                .appHover()
                .clickable { onPresentacion(pres) }
                .padding(horizontal = 12.dp, vertical = 7.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(Modifier.weight(1f)) {
                AppText(
                    pres.nombre,
                    fontWeight = FontWeight.SemiBold,
                    style = ty.bodyMedium,
                )
                // The minimum tag appears only when the minimum differs from exactly 1.0. For
                // example, 0.5 shows "MÍN." and 1.0 shows nothing.
                if (pres.cantidadMinima != 1.0) {
                    AppText("MÍN. ${formatCantidad(pres.cantidadMinima)}",
                        color = cs.onSurfaceVariant, style = ty.labelSmall)
                }
            }
            // On offer, the original price is shown struck through before the current price.
            if (pres.tieneOferta) {
                AppText(
                    formatCurrencyWithSymbol(pres.precioOriginal),
                    color = cs.onSurfaceVariant.copy(alpha = 0.5f),
                    style = ty.labelSmall.copy(textDecoration = TextDecoration.LineThrough),
                    modifier = Modifier.padding(end = 6.dp),
                )
            }
            // Current price in bold primary color.
            AppText(
                formatCurrencyWithSymbol(pres.precio),
                color = cs.primary, fontWeight = FontWeight.Bold, style = ty.bodyMedium,
            )
        }
    }
}

// Content of the cart button for a product.
@Composable
private fun RowScope.detalleProductoBotonContenido(
    producto: ProductoUiModel,
    seleccionable: Boolean,
) {
    // Label priority: blocked, then missing `presentacionId`, then not selectable, then the add
    // text. A blocked product with no presentation still reads "Venta bloqueada".
    AppIcon(AppIcons.shoppingCart, contentDescription = null, modifier = Modifier.size(18.dp))
    Spacer(Modifier.width(Dimens.spaceMedium))
    AppText(
        when {
            producto.ventaBloqueada -> "Venta bloqueada"
            producto.presentacionId == null -> "Sin precio configurado"
            !seleccionable -> "Sin existencia"
            else -> "Agregar al carrito"
        },
    )
}

// Level list of a combo: name, product count and fill quantity, with the level's price on the right.
@Composable
private fun ColumnScope.DetalleSurtidoNiveles(ty: Typography, cs: ColorScheme, combo: ComboUiModel) {
    // Heading for the level list. Each level below shows its name, product count, fill quantity
    // and price.
    AppText("Niveles", style = ty.labelLarge, color = cs.primary, fontWeight = FontWeight.SemiBold)
    combo.niveles.forEach { nivel ->
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) {
                AppText(nivel.nombre, style = ty.bodySmall, fontWeight = FontWeight.Medium)
                AppText(
                    "${nivel.figuras.size} productos, llena ${formatCantidad(nivel.topeCantidad)}",
                    style = ty.labelSmall, color = cs.onSurfaceVariant,
                )
            }
            // Sale price of the level, on the right of each row.
            AppText(formatCurrencyWithSymbol(nivel.precioVenta), style = ty.bodyMedium, fontWeight = FontWeight.Bold, color = cs.primary)
        }
    }
}

// Button to build the combo; only enabled when the combo has levels.
@Composable
private fun ColumnScope.DetalleSurtidoArmar(combo: ComboUiModel, onArmar: () -> Unit) {
    // The button is enabled only when the combo has levels. Pressing it calls `onArmar`.
    AppButton(onArmar, Modifier.fillMaxWidth(), combo.niveles.isNotEmpty()) {
        Text("Confirmar surtido")
    }
}

// Lista unificada de resultados: combos primero y productos después, cada grupo con su
// encabezado (posicionEnLista cuenta esos encabezados al desplazar la selección).
@Composable
private fun ResultadosUnificadosColumna(
    combos: List<ComboUiModel>,
    productos: List<ProductoUiModel>,
    onSeleccionarCombo: (ComboUiModel) -> Unit,
    onSeleccionarProducto: (ProductoUiModel) -> Unit,
    listState: LazyListState,
    comboSeleccionadoId: Long?,
    productoSeleccionadoId: Long?,
    modifier: Modifier = Modifier,
) {
    // Alto acotado: en la columna angosta la lista vive dentro de un scroll vertical.
    LazyColumn(modifier.heightIn(max = 480.dp), state = listState) {
        // Positions the keyboard overload relies on: "Combos" header, combos, "Productos" header,
        // products. The products header is added even when there are no combos, which is why
        // `posicionEnLista` adds 1 in that case.
        if (combos.isNotEmpty()) {
            item(key = "h_combos") { SeccionHeader("Combos") }
            items(combos, key = { "combo_${it.id}" }) { c ->
                ProductoComboRow(item = c, isSelected = c.id == comboSeleccionadoId) { onSeleccionarCombo(c) }
            }
        }
        if (productos.isNotEmpty()) {
            // The products header is always present when products exist, unlike in
            // `buildLazyList`.
            item(key = "h_productos") { SeccionHeader("Productos") }
            items(productos, key = { "prod_${it.id}" }) { p ->
                ProductoComboRow(item = p, isSelected = p.id == productoSeleccionadoId) { onSeleccionarProducto(p) }
            }
        }
        // With no results, a single "Sin resultados" header row takes the place of the list.
        if (combos.isEmpty() && productos.isEmpty()) item(key = "vacio") { SeccionHeader("Sin resultados") }
    }
}

// Fila de resultado de un combo o de un producto; lo que no se puede vender se atenúa.
@Composable
private fun ProductoComboRow(
    item: Any,
    isSelected: Boolean,
    modifier: Modifier = Modifier,
    onSelect: () -> Unit,
) {
    // The modifier goes on the wrapping box. Any item that is neither a combo nor a product
    // renders an empty box.
    Box(modifier) {
        when (item) {
            is ComboUiModel -> FilaResultado(
                nombre = item.nombre,
                imagen = item.urlImagenThumb,
                precio = if (item.esSurtido) "desde ${formatCurrencyWithSymbol(item.precioDesde ?: 0.0)}"
                else formatCurrencyWithSymbol(item.precioEfectivo),
                secundaria = if (item.esSurtido) "Surtido" else "Combo",
                existencia = item.combosDisponibles?.let { "Alcanza para $it" },
                marcada = isSelected,
                atenuada = !item.esSeleccionable(),
                onClick = onSelect,
            )
            is ProductoUiModel -> FilaResultado(
                nombre = item.nombre,
                imagen = item.urlImagenThumb,
                precio = formatCurrencyWithSymbol(item.precioEfectivo),
                secundaria = item.codigoInterno.takeIf { it.isNotBlank() },
                existencia = if (item.controlaStock && item.nivelInventario.muestraExistencia) item.textoExistencia() else null,
                marcada = isSelected,
                atenuada = !item.esSeleccionable(),
                onClick = onSelect,
            )
        }
    }
}

// Descripción del combo elegido sobre los resultados (columna angosta).
@Composable
private fun ComboDescripcionExpandida(combo: ComboUiModel, tipo: Typography, ext: ColorScheme) {
    // Compact combo view for the narrow layout: name, then levels for a SURTIDO or contents for
    // other combos, then a hint that Enter adds it.
    Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        AppText(combo.nombre, style = tipo.titleMedium, fontWeight = FontWeight.Bold)
        // The branch follows `esSurtido`, like `DetallesComboCompleto` does.
        if (combo.esSurtido) DetalleSurtidoNiveles(tipo, ext, combo) else DetalleComboContenido(tipo, ext, combo)
        // Hint only. The key handling lives in `BuscadorProductoDialog`.
        AppText("↵ para agregar", style = tipo.labelSmall, color = ext.onSurfaceVariant)
    }
}

// Detalle completo del combo elegido (columna ancha): un combo se agrega con 1 unidad y cierra
// el buscador; un surtido abre su armado.
@Composable
private fun DetallesComboCompleto(
    combo: ComboUiModel,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
    onAgregarCombo: (ComboUiModel, Double) -> Unit,
    onArmarSurtido: (ComboUiModel) -> Unit,
) {
    // A SURTIDO reports itself to `onArmarSurtido`, which opens the builder. Other combos add one
    // unit and close the buscador.
    Box(modifier) {
        if (combo.esSurtido) DetalleSurtido(combo) { onArmarSurtido(combo) }
        else DetalleCombo(combo) { onAgregarCombo(combo, 1.0); onDismiss() }
    }
}

// Presentación elegible dentro del detalle del producto.
@Composable
private fun ResultadoFila(
    icono: ImageVector,
    titulo: String,
    precio: String,
    seleccionado: Boolean,
    onClick: () -> Unit,
) {
    // Selectable row for one presentation: `filaSelector` marks it, and the whole row is
    // clickable.
    val cs = AppTheme.colorScheme
    Row(
        modifier = Modifier.fillMaxWidth()
            .filaSelector(seleccionado, seleccionado)
            .appHover()
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 7.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Icon, a title that takes the remaining width, and the price at the right edge.
        AppIcon(icono, null, Modifier.size(16.dp), cs.onSurfaceVariant)
        AppText(titulo, modifier = Modifier.weight(1f), style = AppTheme.typography.bodyMedium, fontWeight = FontWeight.SemiBold)
        AppText(precio, color = cs.primary, fontWeight = FontWeight.Bold, style = AppTheme.typography.bodyMedium)
    }
}
