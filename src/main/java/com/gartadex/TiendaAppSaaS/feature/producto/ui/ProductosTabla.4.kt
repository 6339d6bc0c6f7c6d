package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.ProductoListadoUiResponse
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.TNUM

private val ESTILO_COSTO: TextStyle = TNUM

@Composable
fun ProductosTabla(
    items: List<ProductoListadoUiResponse>,
    selectedId: Long?,
    compacta: Boolean,
    mostrarCostos: Boolean,
    onItemClick: (ProductoListadoUiResponse) -> Unit,
    modifier: Modifier = Modifier
) {
    val col = remember(compacta) { ColumnasProducto(compacta) }
    val listState = rememberLazyListState()
    val scope = rememberCoroutineScope()

    // Fila resaltada por teclado; `foco` se reinicia al cambiar los items.
    val foco = remember(items) { mutableStateOf(-1) }
    LaunchedEffect(items) {
        // A new list starts at the top; an empty list has no item 0 to scroll to.
        if (items.isNotEmpty()) listState.scrollToItem(0)
    }
    val medidor = rememberTextMeasurer()
    val estiloCosto = AppTheme.typography.labelSmall.merge(ESTILO_COSTO)
    val density = LocalDensity.current
    // Ancho justo de la columna Costo: el del texto de costo más ancho de la
    // lista, más un pequeño margen.
    val anchoCosto = remember(items, mostrarCostos, estiloCosto) {
        // An empty list gives 0, leaving only the 2 dp margin.
        val anchoMayor =
            items.maxOfOrNull { fila ->
                medidor
                    .measure(costoTabla(fila.precioCosto, mostrarCostos), estiloCosto)
                    .size.width
            } ?: 0
        // Pixels become dp: a 60 px text at density 2 gives 30 dp + 2 dp = 32 dp.
        with(density) { anchoMayor.toDp() + 2.dp }
    }

    val focoTabla = remember { FocusRequester() }

    // A failed focus request is ignored rather than letting the effect throw.
    LaunchedEffect(Unit) { runCatching { focoTabla.requestFocus() } }

    // Rebuilt when items or onItemClick change, so the handler never acts on a stale list or
    // callback.
    val onKey: (KeyEvent) -> Boolean = remember(items, foco, scope, listState, onItemClick) {
        { evento ->
            if (evento.type != KeyEventType.KeyDown) {
                // Only KeyDown is handled, so each press moves once and the matching KeyUp passes
                // through unconsumed.
                false
            } else {
                when (evento.key) {
                    Key.DirectionDown -> {
                        // From the unfocused state (-1), Down lands on row 0.
                        mover(items, scope, foco, listState, foco.value + 1); true
                    }

                    Key.DirectionUp -> {
                        // With no row focused (-1), Up starts at row 0 rather than asking for -2.
                        val siguiente = if (foco.value < 0) 0 else foco.value - 1
                        mover(items, scope, foco, listState, siguiente)
                        true
                    }

                    Key.Enter, Key.NumPadEnter -> {
                        // getOrNull yields null when no row is focused (-1) or the index is out of
                        // range. Returning false then leaves Enter unconsumed.
                        val fila = items.getOrNull(foco.value)
                        if (fila != null) { onItemClick(fila); true } else false
                    }

                    else -> false
                }
            }
        }
    }

    Column(
        modifier = modifier
            .onPreviewKeyEvent(onKey)
            .focusRequester(focoTabla)
            .focusable(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Encabezado con las mismas columnas que las filas.
        ProductoTableHeader(col)

        LazyColumn(modifier = Modifier.fillMaxSize(), state = listState) {
            // Rows are keyed by id, so ids must be unique within items.
            itemsIndexed(items = items, key = { _, product -> product.id }) { fila, product ->
                val seleccionada = product.id == selectedId
                val conFoco = fila == foco.value

                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(if (seleccionada || conFoco) Color.LightGray else Color.Transparent)
                        .clickable {
                            // Clicking moves the keyboard row too, so arrows continue from the
                            // clicked row. Focus returns to the table so its key handler keeps
                            // receiving keys.
                            foco.value = fila
                            focoTabla.requestFocus()
                            onItemClick(product)
                        },
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = product.nombre,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        modifier = Modifier.weight(col.nombrePeso)
                    )
                    Text(
                        text = product.codigo,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        modifier = Modifier.weight(col.codigoPeso)
                    )
                    Text(
                        text = costoTabla(product.precioCosto, mostrarCostos),
                        style = ESTILO_COSTO,
                        maxLines = 1,
                        modifier = Modifier.width(anchoCosto)
                    )
                }
            }
        }
    }
}
