package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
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
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // Búsqueda unificada: en una sola lista aparecen primero los combos
    // y debajo los productos.
    val productos  = state.productosBuscador
    val combos     = state.combosBuscador

    // Estados de selección. Productos y combos manejan selecciones
    // independientes; cuando uno se selecciona, el otro se limpia.
    var productoSel    by remember { mutableStateOf<ProductoUiModel?>(null) }
    var comboSel       by remember { mutableStateOf<ComboUiModel?>(null) }
    var presentacion   by remember { mutableStateOf<PresentacionUiModel?>(null) }
    var cantidad       by remember { mutableStateOf(1.0) }

    /** Combo SURTIDO en curso de armado. */
    var surtidoArmando by remember { mutableStateOf<ComboUiModel?>(null) }

    val foco = remember { FocusRequester() }

    val lista = rememberLazyListState()

    // Focus is requested once when the dialog opens. Any exception from requestFocus is swallowed
    // so the dialog still shows.
    LaunchedEffect(Unit) { runCatching { foco.requestFocus() } }

    // Orden de selección: [combos 0..n) seguidos de [productos 0..m).
    val seleccionables: List<Any> = combos + productos

    fun seleccionar(i: Int) {
        // Indices out of range are ignored. Down on the last item and Up on the first leave the
        // selection unchanged.
        if (i !in seleccionables.indices) return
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
        // indexOfFirst gives -1 when the selected combo has left the results. indice stays -1
        // until the effect below clears comboSel.
        comboSel != null ->
            combos.indexOfFirst { it.id == comboSel!!.id }
        productoSel != null -> {
            val i = productos.indexOfFirst { it.id == productoSel!!.id }
            // Products come after the combos. With 2 combos, the product at 0 has global index 2.
            if (i >= 0) combos.size + i else -1
        }
        else -> -1
    }

    // Keyed on indice, so scrolling happens only when the selected global index changes. -1 means
    // nothing is selected, or the selected item is no longer in the lists.
    LaunchedEffect(indice) {
        if (indice < 0) return@LaunchedEffect
        // The list position counts section headers: one before the combos and one more before the
        // products. With 3 combos, global index 3 (the first product) scrolls to position 5. With
        // no combos, index i goes to i + 1.
        lista.mostrarItem(posicionEnLista(indice))
    }

    // Runs after every new result list. Auto-selection only happens for exactly one item with
    // nothing selected. seleccionar(0) works for that lone item whether it is a combo or a
    // product, because combos come first.
    LaunchedEffect(productos, combos) {
        // Auto-seleccionar si hay un solo item en total.
        if (productos.size + combos.size == 1 && indice < 0) {
            seleccionar(0)
        }
        // Si el estado quedó seleccionado pero el item ya no está en la
        // lista (filtro lo quitó), limpiarlo para evitar inconsistencias.
        if (comboSel != null && combos.none { it.id == comboSel!!.id }) {
            // Clearing makes indice -1, so the next arrow key restarts navigation at index 0.
            comboSel = null
        }
        if (productoSel != null && productos.none { it.id == productoSel!!.id }) {
            productoSel = null
        }
    }

    // Auto-selecciona principal al abrir un producto (solo aplica para productos).
    LaunchedEffect(productoSel?.id) {
        productoSel?.let {
            // Prefers the presentation marked esPrincipal and falls back to the first one. The
            // result is null when the list is empty.
            presentacion = (it.presentaciones.firstOrNull { p -> p.esPrincipal }
                ?: it.presentaciones.firstOrNull())
            // Keyed on the product id, so cantidad resets to 1.0 only when a different product is
            // selected.
            cantidad = 1.0
        }
    }

    // Only the callbacks are keys here. productoSel, presentacion and cantidad are delegated
    // state, so the lambda reads their current values each time it is called.
    val agregarProducto: () -> Unit = remember(onAgregar, onDismiss) {
        {
            val producto = productoSel
            val pres = presentacion
            // A product with no presentations has presentacion null. Adding is then a no-op and
            // the dialog stays open.
            if (producto != null && pres != null) {
                onAgregar(producto, pres.id, cantidad)
                onDismiss()
            }
        }
    }

    // Acción principal: combo → onAgregarCombo (o armado si es SURTIDO),
    // si no hay combo → agregarProducto.
    val accionPrincipal: () -> Unit = remember(onAgregarCombo, onDismiss, agregarProducto) {
        {
            val combo = comboSel
            if (combo != null) {
                // Un combo SURTIDO se arma antes de agregarse al carrito.
                if (combo.tipoCombo == TipoCombo.SURTIDO) {
                    // A SURTIDO combo does not close the search dialog here. It opens the assembly
                    // dialog, and closing happens on its confirmation.
                    surtidoArmando = combo
                } else {
                    // Combos are always added with quantity 1.0. The ← → quantity keys never apply
                    // to them.
                    onAgregarCombo(combo, 1.0)
                    onDismiss()
                }
            } else {
                agregarProducto()
            }
        }
    }

    AppDialog(
        onDismiss = onDismiss,
        modifier = Modifier
            .heightIn(max = Dimens.dialogMaxHeight)
            .onPreviewKeyEvent { e ->
                // Mientras el diálogo de armado de combo surtido está
                // visible, el buscador no maneja teclas: ese diálogo
                // captura Esc/Enter por sí mismo.
                if (e.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                // Returning false lets keys reach SurtidoRepartidorDialog while a SURTIDO combo is
                // being assembled.
                if (surtidoArmando != null) return@onPreviewKeyEvent false
                when (e.key) {
                    // Escape always closes, whatever is selected.
                    Key.Escape -> { onDismiss(); true }
                    // F1 clears the search text through onBusqueda("").
                    Key.F1 -> { onBusqueda(""); true }
                    Key.DirectionDown -> {
                        // With nothing selected, both Down and Up start at index 0, which is the
                        // first combo when any exist.
                        seleccionar(if (indice < 0) 0 else indice + 1)
                        true
                    }
                    Key.DirectionUp -> {
                        seleccionar(if (indice < 0) 0 else indice - 1)
                        true
                    }
                    // ← / → solo cambian la cantidad cuando hay un PRODUCTO
                    // seleccionado.
                    Key.DirectionLeft -> {
                        // Without a selected product, ← and → are not consumed and pass on to the
                        // focused search field.
                        if (productoSel != null) {
                            cantidad = decrementar(cantidad); true
                        } else false
                    }
                    Key.DirectionRight -> {
                        if (productoSel != null) {
                            cantidad = incrementar(cantidad); true
                        } else false
                    }
                    Key.Enter, Key.NumPadEnter -> {
                        // Un código numérico sin selección se busca como
                        // código de barras.
                        val texto = state.busquedaBuscador.trim()
                        // The text goes to barcode search only when it has at least 4 characters,
                        // all digits, and nothing is selected. "1234" goes to onBuscarBarcode.
                        // "123" or "12a4" fall through to accionPrincipal. After an
                        // auto-selection, Enter adds the item instead. Enter is always consumed.
                        if (texto.length >= 4 &&
                            texto.all { it.isDigit() } &&
                            indice < 0
                        ) {
                            onBuscarBarcode(texto); true
                        } else {
                            // With no selection, this ends in agregarProducto, which does nothing
                            // without both a product and a presentation.
                            accionPrincipal(); true
                        }
                    }
                    else -> false
                }
            },
        width = 920.dp,
        scrollable = false
    ) {
        // Click selection follows the same rule as seleccionar: choosing a combo clears the
        // product, and the reverse.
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
        )
    }

    // Diálogo para armar combo SURTIDO. Al confirmar se delega en
    // [onAgregarSurtido].
    val surtido = surtidoArmando
    if (surtido != null) {
        // Confirming adds the SURTIDO, clears the assembly state and closes the search dialog.
        // Dismissing only clears the state and returns focus to the search field.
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
    onPresentacionSel: (PresentacionUiModel?) -> Unit
) {
                Text("Agregar producto", style = tipo.titleLarge)

                Spacer(Modifier.height(Dimens.spacingSm))

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(Dimens.spacingMd)
                ) {
                    OutlinedTextField(
                        value = state.busquedaBuscador,
                        onValueChange = onBusqueda,
                        modifier = Modifier.weight(1f).focusRequester(buscarFocus),
                        label = { Text("Nombre, categoría o código") },
                        singleLine = true, shape = Dimens.shapeMd,
                        trailingIcon = {
                            if (state.buscandoBuscador) {
                                CircularProgressIndicator(
                                    Modifier.size(Dimens.iconMd), strokeWidth = 2.dp,
                                    color = ext.primary
                                )
                            }
                        }
                    )
                }


                Spacer(Modifier.height(Dimens.spacingSm))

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
                // Below 1040dp the layout is a single column. Otherwise results and details sit
                // side by side.
                BoxWithConstraints(Modifier.fillMaxWidth()) {
                    val maxW = maxWidth
                    when {
                        // Una sola columna; detalles expandidos arriba y scroll único.
                        maxW < 1040.dp -> {
                            Column(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .heightIn(max = Dimens.dialogMaxHeight - 140.dp)
                                    .verticalScroll(rememberScrollState())
                            ) {
                                // In the single column, the product panel or the combo description
                                // goes above the results. Both share one vertical scroll.
                                if (seleccionProducto != null) {
                                    ProductoAccionPanel(
                                        producto = seleccionProducto,
                                        cantidad = cantidad,
                                        presentacionSel = presentacionSel,
                                        onCantidad = onCantidad,
                                        onPresentacionSel = onPresentacionSel,
                                        onAgregar = agregarProducto
                                    )
                                    Spacer(Modifier.height(Dimens.spacingSm))
                                } else if (comboSeleccionado != null) {
                                    ComboDescripcionExpandida(
                                        combo = comboSeleccionado,
                                        tipo = tipo,
                                        ext = ext
                                    )
                                    Spacer(Modifier.height(Dimens.spacingSm))
                                }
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
                            // The fixed 520dp height gives both columns the same height. This
                            // bounds the result list, which takes the remaining space through
                            // weight(1f).
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .height(520.dp)
                            ) {
                                Column(Modifier.weight(1f).fillMaxHeight()) {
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
                                Column(
                                    modifier = Modifier.weight(1f).fillMaxHeight(),
                                    verticalArrangement = Arrangement.spacedBy(Dimens.spacingSm)
                                ) {
                                    // A product takes precedence over a combo. In practice both
                                    // are never selected at once, since every selection path
                                    // clears the other.
                                    if (seleccionProducto != null) {
                                        ProductoAccionPanel(
                                            producto = seleccionProducto,
                                            cantidad = cantidad,
                                            presentacionSel = presentacionSel,
                                            onCantidad = onCantidad,
                                            onPresentacionSel = onPresentacionSel,
                                            onAgregar = agregarProducto
                                        )
                                    } else if (comboSeleccionado != null) {
                                        DetallesComboCompleto(
                                            combo = comboSeleccionado,
                                            onDismiss = onDismiss,
                                            modifier = Modifier.fillMaxWidth().weight(1f)
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
}
