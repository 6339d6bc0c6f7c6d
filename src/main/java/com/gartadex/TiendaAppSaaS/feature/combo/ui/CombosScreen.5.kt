package com.gartadex.TiendaAppSaaS.feature.combo.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.feature.combo.data.remote.response.ComboListadoResponse
import kotlinx.coroutines.launch

/**
 * Compact layout: price 110dp, stock 80dp. Otherwise 140dp and 100dp.
 */
private data class ColumnasCombo(
    val compacta: Boolean,
    val precioW: Dp = if (compacta) 110.dp else 140.dp,
    val stockW: Dp = if (compacta) 80.dp else 100.dp
)

private val AnchoChevron = 40.dp

@Composable
private fun CombosErrorContent(
    message: String,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier
) = SimpleErrorBox(message = message, onRetry = onRetry, modifier = modifier)

@Composable
private fun ComboTableHeader(col: ColumnasCombo) {
    val cellStyle = MaterialTheme.typography.labelLarge.copy(
        fontWeight = FontWeight.Bold,
        color = MaterialTheme.colorScheme.primary
    )
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.surfaceVariant)
            .padding(vertical = 12.dp, horizontal = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(text = "Nombre del Combo", style = cellStyle, modifier = Modifier.weight(1f))
        Text(text = "Precio", style = cellStyle, textAlign = TextAlign.End, modifier = Modifier.width(col.precioW))
        Text(text = "Stock", style = cellStyle, textAlign = TextAlign.Center, modifier = Modifier.width(col.stockW))
        Spacer(modifier = Modifier.width(AnchoChevron))
    }
    HorizontalDivider(color = MaterialTheme.colorScheme.primary.copy(alpha = 0.18f), thickness = 0.5.dp)
}

@Composable
internal fun CombosTabla(
    items: List<ComboListadoResponse>,
    selectedId: Long?,
    compacta: Boolean,
    onItemClick: (ComboListadoResponse) -> Unit,
    modifier: Modifier = Modifier
) {
    // Widths are rebuilt only when compacta changes. Header and rows share the same instance, so
    // their columns line up.
    val col = remember(compacta) { ColumnasCombo(compacta) }
    val listState = rememberLazyListState()
    val scope = rememberCoroutineScope()
    // Index of the row highlighted via keyboard; -1 means none. Reset when the list changes.
    var foco by remember(items) { mutableStateOf(-1) }

    // A new list jumps back to the top. An empty list has no item 0 to scroll to.
    LaunchedEffect(items) {
        if (items.isNotEmpty()) listState.scrollToItem(0)
    }

    val focoTabla = remember { FocusRequester() }
    LaunchedEffect(Unit) {
        // requestFocus can throw if the requester is not attached yet. The failure is swallowed
        // and the table simply starts without focus.
        runCatching { focoTabla.requestFocus() }
    }

    // Moves the keyboard highlight to the given row and scrolls it into view.
    fun mover(destino: Int) {
        // coerceIn(0, -1) would throw IllegalArgumentException on an empty list, so return before
        // clamping.
        if (items.isEmpty()) return
        // Clamping keeps Up on the first row and Down on the last row instead of leaving the list.
        val indice = destino.coerceIn(0, items.lastIndex)
        foco = indice
        // Each key press launches its own scroll. A newer scroll on the same state cancels one
        // still animating.
        scope.launch { listState.animateScrollToItem(indice) }
    }

    Column(
        modifier = modifier
            .onPreviewKeyEvent { ev ->
                if (ev.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                // Handled keys return true so they are consumed here. Any other key returns false
                // and passes through.
                when (ev.key) {
                    Key.DirectionDown -> {
                        // From no highlight (-1), Down lands on row 0.
                        mover(foco + 1)
                        true
                    }
                    Key.DirectionUp -> {
                        // With no highlight, Up also starts at row 0.
                        mover(if (foco < 0) 0 else foco - 1)
                        true
                    }
                    Key.Enter, Key.NumPadEnter -> {
                        // With no highlight (foco = -1) getOrNull gives null and the event returns
                        // false, so Enter passes on to other handlers.
                        items.getOrNull(foco)?.let {
                            onItemClick(it)
                            true
                        } ?: false
                    }
                    else -> false
                }
            }
            .focusRequester(focoTabla)
            .focusable()
    ) {
        ComboTableHeader(col)
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            state = listState
        ) {
            // Keys are combo ids, so ids must be unique within items, because LazyColumn throws on
            // duplicate keys.
            itemsIndexed(items, key = { _, combo -> combo.id }) { index, combo ->
                ComboTableRow(
                    combo = combo,
                    col = col,
                    seleccionado = combo.id == selectedId,
                    enfocado = index == foco,
                    onClick = {
                        foco = index
                        focoTabla.requestFocus()
                        onItemClick(combo)
                    }
                )
            }
        }
    }
}

internal object CombosPantallaSlots {
    @Composable
    fun errorState(message: String, onRetry: () -> Unit, modifier: Modifier = Modifier) =
        CombosErrorContent(message = message, onRetry = onRetry, modifier = modifier)

    @Composable
    fun tabla(
        items: List<ComboListadoResponse>,
        selectedId: Long?,
        compacta: Boolean,
        onItemClick: (ComboListadoResponse) -> Unit,
        modifier: Modifier = Modifier
    ) = CombosTabla(
        items = items,
        selectedId = selectedId,
        compacta = compacta,
        onItemClick = onItemClick,
        modifier = modifier
    )
}
