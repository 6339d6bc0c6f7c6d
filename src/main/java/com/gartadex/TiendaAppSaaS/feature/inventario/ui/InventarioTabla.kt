/*
 * Draws a keyboard-navigable inventory stock table: a fixed header row followed by a lazily built
 * list of stock rows. `ColumnasInventario` supplies one set of column weights that the header,
 * each row and the shimmer placeholder all share, so their columns line up. Compact mode drops the
 * code column in every one of these places. `InventarioTabla` owns the focused-row index and keeps
 * keyboard focus on the whole column, while rows refuse focus. A row click records its index,
 * notifies the caller and hands focus back to the table. `stockEjemplo` feeds the two previews.
 */
package com.gartadex.TiendaAppSaaS.feature.inventario.ui

import com.gartadex.TiendaAppSaaS.feature.producto.ui.ProductoMiniatura
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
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
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.ThemeMode
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.inventario.data.remote.response.StockBodegaResumenResponse
import com.gartadex.TiendaAppSaaS.feature.inventario.domain.textoCantidad
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.TNUM
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import com.gartadex.TiendaAppSaaS.ui.common.components.mostrarItem
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.ColumnaShimmer
import kotlinx.coroutines.launch

/** Columnas del shimmer que replican el grid real de la tabla. */
internal fun columnasShimmerInventario(compacta: Boolean): List<ColumnaShimmer> {
    // Compact gives three weights and full gives four, in the same order as the header labels,
    // each wrapped as `ColumnaShimmer.Peso`; the thumbnail column is not among them.
    val col = ColumnasInventario(compacta)
    return (
        if (compacta) listOf(col.producto, col.disponible, col.bloqueado)
        else listOf(col.producto, col.codigo, col.disponible, col.bloqueado)
    ).map(ColumnaShimmer::Peso)
}

@Composable
private fun InventarioTableHeader(col: ColumnasInventario) {
    val tyLabel = AppTheme.typography.labelSmall.copy(fontWeight = FontWeight.Bold)
    val labelColor = AppTheme.colorScheme.onSurfaceVariant

    // The end padding equals the rows' end padding, so weighted columns start and end at the same
    // x positions.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = Dimens.controlHeight)
            .background(AppTheme.colorScheme.surfaceContainerLow)
            .padding(end = Dimens.spaceLarge),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Same width as the thumbnail box in each row, so "PRODUCTO" sits above the product name
        // rather than above the picture.
        Spacer(Modifier.width(Dimens.productoMiniaturaColumnWidth))
        AppText("PRODUCTO", Modifier.weight(col.producto), color = labelColor, maxLines = 1, style = tyLabel)
        // Same condition as in the row; if only one side changed, the header and body weights
        // would stop matching.
        if (!col.compacta)
            AppText("CÓDIGO", Modifier.weight(col.codigo), color = labelColor, maxLines = 1, style = tyLabel)
        AppText(
            text = "DISPONIBLE",
            modifier = Modifier.weight(col.disponible),
            color = labelColor,
            textAlign = TextAlign.Center,
            maxLines = 1,
            style = tyLabel,
        )
        AppText(
            text = "BLOQUEADO",
            modifier = Modifier.weight(col.bloqueado),
            color = labelColor,
            textAlign = TextAlign.Center,
            maxLines = 1,
            style = tyLabel,
        )
    }
    AppDivider()
}

@Composable
private fun InventarioRowItem(
    item: StockBodegaResumenResponse,
    col: ColumnasInventario,
    thumb: String?,
    selected: Boolean,
    focused: Boolean,
    onClick: () -> Unit,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // Hover and click share one interaction source; `indication = null` below means a click shows
    // no ripple, only the hover effect.
    val interactionSource = remember { MutableInteractionSource() }

    val textColor = if (selected) cs.onPrimaryContainer else cs.onSurface
    val abajoColor = if (selected) cs.onPrimaryContainer.copy(alpha = 0.7f) else cs.onSurfaceVariant
    // A missing name falls back to the product id, e.g. `productoId` 103 with a null name gives
    // "Producto #103".
    val nombre = item.nombreProducto ?: "Producto #${item.productoId}"

    // Background comes before the border in the chain, so the focus border is drawn over the
    // selection colour.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(if (selected) cs.primaryContainer else Color.Transparent)
            // Foco de teclado: borde con el color primario.
            .then(if (focused) Modifier.border(Dimens.focusBorderWidth, cs.primary) else Modifier)
            .appHover(interactionSource = interactionSource)
            // Sin foco propio: el foco lo lleva la tabla.
            .focusProperties { canFocus = false }
            .clickable(interactionSource = interactionSource, indication = null, onClick = onClick)
            .padding(top = 6.dp, end = Dimens.spaceLarge, bottom = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier.width(Dimens.productoMiniaturaColumnWidth),
            contentAlignment = Alignment.Center,
        ) {
            ProductoMiniatura(
                nombre = nombre,
                url = thumb,
                selected = selected,
            )
        }
        // The name takes weight 1f inside this cell, so the expiry warning keeps its own width at
        // the right edge and long names wrap to two lines instead.
        Row(
            modifier = Modifier.weight(col.producto).padding(end = Dimens.spaceSmall),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            AppText(
                nombre,
                modifier = Modifier.weight(1f),
                color = textColor,
                fontWeight = FontWeight.SemiBold,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                style = ty.labelSmall,
            )
            // Aviso de vencimiento en la fila.
            AlertaVencimientoFila(item)
        }
        // A null product code shows "—" instead of an empty cell.
        if (!col.compacta) {
            AppText(
                item.codigoProducto ?: "—",
                modifier = Modifier.weight(col.codigo).padding(end = Dimens.spaceSmall),
                color = abajoColor,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = ty.labelSmall,
            )
        }
        AppText(
            textoCantidad(item.cantidadDisponible),
            Modifier.weight(col.disponible),
            color = if (selected) cs.onPrimaryContainer else cs.primary,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            maxLines = 1,
            style = ty.titleSmall.merge(TNUM),
        )
        // Only a positive blocked amount is shown, in the error colour; zero or a negative value
        // shows "—", as with `Decimal.ZERO` in the second sample row.
        val hayBloqueado = item.cantidadBloqueada.signum() > 0
        AppText(
            if (hayBloqueado) textoCantidad(item.cantidadBloqueada) else "—",
            Modifier.weight(col.bloqueado),
            color = if (hayBloqueado) cs.error else abajoColor,
            textAlign = TextAlign.Center,
            maxLines = 1,
            style = ty.labelSmall.merge(TNUM),
        )
    }
    AppDivider()
}

/**
 * Tabla de inventario con navegación por teclado propia: flechas arriba/abajo mueven el foco,
 * autoscroll, y enter elige el producto.
 */
@Composable
fun InventarioTabla(
    items: List<StockBodegaResumenResponse>,
    thumbs: Map<Long, String?>,
    selectedProductoId: Long?,
    compacta: Boolean,
    onItemClick: (item: StockBodegaResumenResponse) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Weights are rebuilt only when `compacta` changes, not on every recomposition.
    val col = remember(compacta) { ColumnasInventario(compacta) }
    val listState = rememberLazyListState()
    val scope = rememberCoroutineScope()
    // -1 means no row has keyboard focus; because `remember` is keyed on `items`, a new list
    // resets it to -1.
    var focoIndex by remember(items) { mutableStateOf(-1) }
    // Al cargar una nueva lista, volvemos arriba.
    LaunchedEffect(items) {
        // A new list scrolls back to the first row; an empty list skips the scroll because there
        // is no item 0.
        if (items.isNotEmpty()) listState.scrollToItem(0)
    }

    // Clamps the target into the list before storing it, e.g. with 5 items a target of 7 becomes 4
    // and -1 becomes 0. It does nothing on an empty list, then scrolls so the focused row is
    // visible.
    fun mover(destino: Int) {
        if (items.isEmpty()) return
        focoIndex = destino.coerceIn(0, items.lastIndex)
        scope.launch { listState.mostrarItem(focoIndex) }
    }

    // Foco de teclado en la tabla: así manejamos las flechas aquí. Se pide foco al montar.
    val focoTabla = remember { FocusRequester() }
    // Focus is requested once on first composition; any exception from `requestFocus` is swallowed
    // so it cannot crash the screen.
    LaunchedEffect(Unit) { runCatching { focoTabla.requestFocus() } }

    // Preview key handling sees keys before any child does. Only KeyDown is handled, so each press
    // moves one step and key release is ignored.
    Column(
        modifier = modifier
            .onPreviewKeyEvent { e ->
                if (e.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                when (e.key) {
                    // From the no-focus state (-1), Down lands on row 0.
                    Key.DirectionDown -> { mover(focoIndex + 1); true }
                    // From -1, Up also goes to row 0 instead of targeting -2. From row 0, -1 is
                    // clamped back to 0.
                    Key.DirectionUp -> { mover(if (focoIndex < 0) 0 else focoIndex - 1); true }
                    Key.Enter, Key.NumPadEnter -> {
                        // With no focused row, `getOrNull(-1)` is null, so the event returns false
                        // and is left unconsumed.
                        items.getOrNull(focoIndex)?.let { onItemClick(it); true } ?: false
                    }
                    else -> false
                }
            }
            .focusRequester(focoTabla)
            .focusable(),
    ) {
        InventarioTableHeader(col)
        LazyColumn(Modifier.fillMaxSize(), state = listState) {
            // Rows are keyed by stock id so their remembered state follows the item. The index `i`
            // is what gets compared against `focoIndex`.
            itemsIndexed(items, key = { _, it -> it.id }) { i, item ->
                val selected = item.productoId == selectedProductoId
                InventarioRowItem(
                    item = item,
                    col = col,
                    thumb = thumbs[item.productoId],
                    selected = selected,
                    focused = i == focoIndex,
                    onClick = {
                        // Recuerda la fila + devuelve el foco a la TABLA para seguir con las flechas.
                        focoIndex = i
                        onItemClick(item)
                        runCatching { focoTabla.requestFocus() }
                    },
                )
            }
        }
    }
}

/**
 * The sample rows cover blocked stock, zero blocked stock, a null code and a null timestamp, so
 * each display branch appears in the previews.
 */
fun stockEjemplo(): List<StockBodegaResumenResponse> = listOf(
    StockBodegaResumenResponse(1, 101, "Coca-Cola 600ml", "BEB-0012", 1, "Tienda principal", Decimal("42"), Decimal("3"), "2026-10-27T10:00:00"),
    StockBodegaResumenResponse(2, 102, "Arroz blanco 5 lb", "ABA-0101", 1, "Tienda principal", Decimal("120.5"), Decimal.ZERO, "2026-10-26T09:30:00"),
    StockBodegaResumenResponse(3, 103, "Aceite vegetal 900 ml", null, 1, "Tienda principal", Decimal("8"), Decimal("1.5"), null),
)

/**
 * Full layout at 900dp wide; product 102 is selected, so the second row gets the selected colours.
 */
@Preview(name = "Tabla de inventario", widthDp = 900, heightDp = 300)
@Composable
private fun InventarioTablaPreview() {
    TiendaAppSaaSTheme {
        InventarioTabla(
            items = stockEjemplo(),
            thumbs = emptyMap(),
            selectedProductoId = 102,
            compacta = false,
            onItemClick = {},
        )
    }
}

/**
 * Compact dark layout at 520dp with no selection, so the code column and the selection highlight
 * are both absent.
 */
@Preview(name = "Tabla de inventario compacta oscura", widthDp = 520, heightDp = 300)
@Composable
private fun InventarioTablaCompactaOscuraPreview() {
    TiendaAppSaaSTheme(mode = ThemeMode.DARK) {
        InventarioTabla(
            items = stockEjemplo(),
            thumbs = emptyMap(),
            selectedProductoId = null,
            compacta = true,
            onItemClick = {},
        )
    }
}
