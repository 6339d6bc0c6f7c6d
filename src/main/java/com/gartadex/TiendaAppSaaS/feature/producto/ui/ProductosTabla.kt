/*
 * Renders the product list in two interchangeable forms, a weighted-column table (ProductosTabla)
 * and an adaptive card grid (ProductosGaleria), plus the column weights for their loading shimmer.
 * Each screen keeps a keyboard cursor in a MutableState<Int> that is recreated at -1 whenever the
 * items list changes. It scrolls back to the top when a non-empty list arrives and asks for
 * keyboard focus once on entry. Arrow keys go through mover or galeriaMover, which clamp the
 * target index into the list and launch a scroll to it. Enter passes the product under the cursor
 * to onItemClick, the same callback a click uses. Rows and cards read the shared cursor only to
 * draw their focus border, while selection is matched by product id against selectedId.
 */
package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Text
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.getFotoProductoFondo
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.cliente.ui.ClienteEstadoPill
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.ProductoListadoUiResponse
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.ui.inicialesProducto
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.SubtleTag
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.TNUM
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppImagenRemota
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.VarianteImagen
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import com.gartadex.TiendaAppSaaS.ui.common.components.mostrarItem
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.ColumnaShimmer
import kotlinx.coroutines.launch

/** Estilo numérico de la columna Costo. */
private val ESTILO_COSTO: TextStyle = TNUM

/**
 * Weights for the loading placeholder, in the same order and with the same compact cut as
 * ProductoTableHeader: four columns when compacta, six otherwise, each wrapped as
 * ColumnaShimmer.Peso. The image column has a fixed width in the header and is not part of this
 * list.
 */
fun columnasShimmerProducto(compacta: Boolean): List<ColumnaShimmer> {
    val col = ColumnasProducto(compacta)
    val fs = if (compacta) listOf(
        col.nombre, col.codigo, col.stock, col.costo
    )
    else listOf(
        col.nombre, col.codigo, col.stock, col.costo, col.categoria, col.estado
    )
    return fs.map { ColumnaShimmer.Peso(it) }
}

// ── Cabecera ───────────────────────────────────────────────────────────────

@Composable
private fun ProductoTableHeader(col: ColumnasProducto) {

    val estilo = AppTheme.typography.labelSmall.copy(
        fontWeight = FontWeight.Bold
    )

    val color = AppTheme.colorScheme.onSurfaceVariant

    // Each label takes the same weight from col as the matching cell in ProductoRowItem, and the
    // end padding equals the row's end padding, so headers line up with the cells below. Changing
    // a weight or padding here requires the same change in the row.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = Dimens.controlHeight)
            .background(AppTheme.colorScheme.surfaceContainerLow)
            .padding(end = Dimens.spaceLarge),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Imagen
        Box(
            modifier = Modifier
                .width(Dimens.productoMiniaturaColumnWidth),
            contentAlignment = Alignment.Center
        ) {
            // The first column shows only an icon inside the fixed miniature column width, not a
            // weighted cell, just like the thumbnail column of the rows.
            AppIcon(
                icon = AppIcons.image,
                contentDescription = "Imagen",
                color = color,
                modifier = Modifier.size(Dimens.smallIconSize)
            )
        }

        // Nombre
        AppText(
            text = "NOMBRE",
            modifier = Modifier
                .weight(col.nombre),
            color = color,
            style = estilo,
            maxLines = 1,
        )

        // Código
        AppText(
            text = "CÓDIGO",
            modifier = Modifier
                .weight(col.codigo),
            color = color,
            style = estilo,
            maxLines = 1,
            textAlign = TextAlign.Center
        )

        // Stock
        AppText(
            text = "STOCK",
            modifier = Modifier
                .weight(col.stock),
            color = color,
            style = estilo,
            maxLines = 1,
        )

        // Costo
        AppText(
            text = "COSTO (Q)",
            modifier = Modifier
                .weight(col.costo),
            color = color,
            style = estilo,
            maxLines = 1,
            textAlign = TextAlign.Center
        )

        // Category and status headers are dropped in compact mode, exactly as the row cells are,
        // so both sides keep the same number of weighted columns.
        if (!col.compacta) {

            // Categoría
            AppText(
                text = "CATEGORÍA",
                modifier = Modifier
                    .weight(col.categoria),
                color = color,
                style = estilo,
                maxLines = 1
            )

            // Estado
            AppText(
                text = "ESTADO",
                modifier = Modifier
                    .weight(col.estado),
                color = color,
                style = estilo,
                maxLines = 1,
                textAlign = TextAlign.Center
            )
        }
    }

    // The divider is placed after the Row, not inside it, so it spans the full width under the
    // header.
    AppDivider()
}

// Prefers the full-size image; falls back to the thumbnail when no full URL is present.
private fun ProductoListadoUiResponse.imagenListado(): Pair<String?, VarianteImagen> =
    if (!urlFull.isNullOrBlank()) urlFull to VarianteImagen.FULL
    else urlImagen to VarianteImagen.THUMB

/**
 * Square product thumbnail whose background turns primary when selected; respaldo receives the
 * initials label from productoMiniaturaInicial. A null variante loads the FULL image with no
 * placeholder, FULL loads with a THUMB placeholder, and THUMB loads with no placeholder.
 */
@Composable
fun ProductoMiniatura(
    nombre: String,
    url: String?,
    selected: Boolean = false,
    variante: VarianteImagen? = VarianteImagen.THUMB,
) {
    val cs = AppTheme.colorScheme
    AppImagenRemota(
        url = url,
        contentDescription = null,
        modifier = Modifier
            .size(Dimens.productoMiniaturaSize)
            .clip(AppTheme.shapes.small)
            .background(if (selected) cs.primary else cs.secondaryContainer),
        variante = variante ?: VarianteImagen.FULL,
        placeholder = if (variante == VarianteImagen.FULL) VarianteImagen.THUMB else null,
        respaldo = { productoMiniaturaInicial(nombre, selected, cs) }
    )
}

/**
 * Tag with primary text on a 12% alpha primary background, shown beside the name of new products
 * in the table.
 */
@Composable
fun NuevoPill() {
    val cs = AppTheme.colorScheme
    SubtleTag("Nuevo", cs.primary.copy(alpha = 0.12f), cs.primary)
}

/** Una fila de la tabla, clickeable entera: miniatura · nombre+NUEVO · código · stock con unidad ·
 *  costo (según el toggle) · categoría · estado — pesos según [col]. */
@Composable
private fun ProductoRowItem(
    item: ProductoListadoUiResponse,
    col: ColumnasProducto,
    selected: Boolean,
    focused: Boolean,
    mostrarCostos: Boolean,
    anchoCosto: Dp,
    onClick: () -> Unit,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // One interaction source is shared by appHover and clickable, so hover and press come from the
    // same pointer state; indication is null, so no ripple is drawn.
    val interaction = remember { MutableInteractionSource() }
    // Selected rows sit on primaryContainer, so the main text switches to onPrimaryContainer and
    // the secondary text to the same color at 70% alpha to keep contrast.
    val colorTexto = if (selected) cs.onPrimaryContainer else cs.onSurface
    val colorSub = if (selected) cs.onPrimaryContainer.copy(alpha = 0.7f) else cs.onSurfaceVariant

    // Background and focus border come before the padding, so they cover the whole row.
    // focusProperties keeps the row itself from taking keyboard focus, leaving it on the table
    // container that handles the arrow keys.
    Row(
        Modifier
            .fillMaxWidth()
            .background(if (selected) cs.primaryContainer else Color.Transparent)
            // Borde del item enfocado.
            .then(if (focused) Modifier.border(
                Dimens.focusBorderWidth,
                cs.primary
            ) else Modifier)
            // Hover del mouse, aplicado antes del clickable.
            .appHover(interactionSource = interaction)
            .focusProperties { canFocus = false }
            .clickable(interactionSource = interaction, indication = null, onClick = onClick)
            .padding(top = 6.dp, end = Dimens.spaceLarge, bottom = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Miniatura
        Box(Modifier.width(Dimens.productoMiniaturaColumnWidth), contentAlignment = Alignment.Center) {
            // imagenListado chooses both URL and variant; the variant is passed on so
            // ProductoMiniatura can pick its placeholder.
            val (urlImagen, varianteImagen) = item.imagenListado()
            ProductoMiniatura(item.nombre, urlImagen, selected, varianteImagen)
        }
        // Nombre + pill NUEVO
        Row(
            Modifier
                .weight(col.nombre)
                .padding(end = Dimens.spaceSmall),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The name takes the remaining width of its cell with weight 1f, so the NUEVO pill
            // keeps its natural size and a long name is ellipsized instead of pushing the pill
            // out.
            AppText(
                text = item.nombre,
                color = colorTexto,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = ty.labelSmall,
                modifier = Modifier.weight(1f).padding(end = 4.dp),
            )
            if (item.esNuevo) {
                NuevoPill()
            }
        }
        // Código
        AppText(
            text = item.codigo,
            style = ty.labelSmall,
            color = colorSub,
            align = TextAlign.Center,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.weight(col.codigo),
        )
        // Stock (con su unidad de venta al lado, si tiene).
        AppText(
            text = stockConUnidad(item.stock, item.unidad),
            style = ty.labelSmall.merge(TNUM),
            color = colorTexto,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.weight(col.stock),
        )
        // Costo según el toggle; el Box centra el texto de ancho fijo.
        Box(Modifier.weight(col.costo), contentAlignment = Alignment.Center) {
            // anchoCosto is the same for every row, so giving each cost text that fixed width with
            // end alignment lines up the right edges of all costs while the Box centers the block
            // in its column.
            AppText(
                text = costoTabla(item.precioCosto, mostrarCostos),
                style = ty.labelSmall.merge(ESTILO_COSTO),
                color = colorTexto,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                align = TextAlign.End,
                modifier = Modifier.width(anchoCosto),
            )
        }
        // Categoría (se omite en modo compacto).
        if (!col.compacta) {
            // Category text and the status pill exist only when not compact, matching the header
            // cells.
            AppText(
                text = item.categoriaNombre,
                style = ty.labelSmall,
                color = colorSub,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.weight(col.categoria),
            )
            // Estado
            Box(Modifier.weight(col.estado), contentAlignment = Alignment.Center) {
                ClienteEstadoPill(item.estado)
            }
        }
    }
    // The divider sits outside the Row, so the selection background does not tint it.
    AppDivider()
}

/**
 * The Column container owns focus and handles keys, the header and rows share the same col, and
 * the LazyColumn below is keyed by product id.
 */
@Composable
fun ProductosTabla(
    items: List<ProductoListadoUiResponse>,
    selectedId: Long?,
    compacta: Boolean,
    mostrarCostos: Boolean,
    onItemClick: (ProductoListadoUiResponse) -> Unit,
    modifier: Modifier = Modifier
) {
    // col is rebuilt only when compacta changes, not on every recomposition.
    val col = remember(compacta) { ColumnasProducto(compacta) }
    val listState = rememberLazyListState()
    // The key handler is not a coroutine, so this scope is used to launch the scroll that follows
    // each cursor move.
    val scope = rememberCoroutineScope()

    // Fila resaltada por teclado; `foco` se reinicia al cambiar los items.
    val foco = remember(items) { mutableStateOf(-1) }
    // A new non-empty list makes the table jump to the top; an empty list skips the scroll.
    LaunchedEffect(items) {
        if (items.isNotEmpty()) listState.scrollToItem(0)
    }
    val medidor = rememberTextMeasurer()
    val estiloCosto = AppTheme.typography.labelSmall.merge(ESTILO_COSTO)
    val density = LocalDensity.current
    // Ancho justo de la columna Costo: el del texto de costo más ancho de la
    // lista, más un pequeño margen.
    val anchoCosto = remember(items, mostrarCostos, estiloCosto) {
        val anchoMayor =
            items.maxOfOrNull { fila ->
                medidor
                    .measure(costoTabla(fila.precioCosto, mostrarCostos), estiloCosto)
                    .size.width
            } ?: 0
        with(density) { anchoMayor.toDp() + 2.dp }
    }

    // The same requester is asked again on a row click, so arrow keys keep working after using the
    // mouse.
    val focoTabla = remember { FocusRequester() }

    // Focus is requested once on entry; runCatching swallows any exception from requestFocus, so a
    // failed request leaves the table without focus instead of crashing.
    LaunchedEffect(Unit) { runCatching { focoTabla.requestFocus() } }

    // The handler is remembered with the values it captures; since foco is keyed on items, a new
    // list also brings a new foco and a new handler.
    val onKey: (KeyEvent) -> Boolean = remember(items, foco, scope, listState, onItemClick) {
        { evento ->
            if (evento.type != KeyEventType.KeyDown) {
                // Only KeyDown counts, so each press moves the cursor once and key-up events pass
                // through untouched.
                false
            } else {
                when (evento.key) {
                    Key.DirectionDown -> {
                        // From the initial -1, Down goes to 0; past the end, mover clamps to
                        // lastIndex, so holding Down stops on the last row.
                        mover(items, scope, foco, listState, foco.value + 1); true
                    }

                    Key.DirectionUp -> {
                        // Up from -1 lands on row 0 instead of staying at -1; from row 0 it asks
                        // for -1, which mover clamps back to 0.
                        val siguiente = if (foco.value < 0) 0 else foco.value - 1
                        mover(items, scope, foco, listState, siguiente)
                        true
                    }

                    Key.Enter, Key.NumPadEnter -> {
                        // With no cursor (-1), getOrNull returns null and the handler returns
                        // false, so the Enter press is not consumed.
                        val fila = items.getOrNull(foco.value)
                        if (fila != null) { onItemClick(fila); true } else false
                    }

                    else -> false
                }
            }
        }
    }

    // onPreviewKeyEvent sees keys before the children, and returning true consumes the arrows and
    // Enter. focusable gives focoTabla a target, without which the container would never receive
    // key events.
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
            productosTablaItems(items, col, selectedId, mostrarCostos, anchoCosto, foco, onItemClick, focoTabla)
        }
    }
}

/** Galería de productos navegable con las flechas; Enter abre el producto enfocado. */
@Composable
fun ProductosGaleria(
    items: List<ProductoListadoUiResponse>,
    selectedId: Long?,
    mostrarCostos: Boolean,
    onItemClick: (ProductoListadoUiResponse) -> Unit,
    modifier: Modifier = Modifier,
) {
    val gridState = rememberLazyGridState()
    val scope = rememberCoroutineScope()
    // Cursor index into items, recreated at -1 whenever the list changes, as in the table.
    val foco = remember(items) { mutableStateOf(-1) }

    LaunchedEffect(items) {
        if (items.isNotEmpty()) gridState.scrollToItem(0)
    }

    val focoGrilla = remember { FocusRequester() }
    LaunchedEffect(Unit) {
        runCatching { focoGrilla.requestFocus() }
    }

    // Keys are read on the Box that owns focus, ahead of the grid's children.
    Box(
        modifier = modifier
            .background(AppTheme.colorScheme.background)
            .onPreviewKeyEvent { evento ->
                if (evento.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                when (evento.key) {
                    // Right moves one card forward in list order, so at the end of a row it wraps
                    // to the first card of the next row; from -1 the target is 0.
                    Key.DirectionRight -> {
                        galeriaMover(items, scope, foco, gridState, galeriaFoco(foco) + 1)
                        true
                    }
                    Key.DirectionLeft -> {
                        // Left from -1 goes to 0; from 0 it targets -1, which galeriaMover clamps
                        // back to 0.
                        galeriaMover(items, scope, foco, gridState, if (galeriaFoco(foco) < 0) 0 else galeriaFoco(foco) - 1)
                        true
                    }
                    Key.DirectionDown -> {
                        // Down jumps by the number of cards in a row, read from the current
                        // layout. Example: with 4 columns and the cursor on 5, the target is 9; if
                        // the list has only 7 items, galeriaMover clamps it to 6.
                        galeriaMover(items, scope, foco, gridState, if (galeriaFoco(foco) < 0) 0 else galeriaFoco(foco) + galeriaColumnas(gridState))
                        true
                    }
                    Key.DirectionUp -> {
                        // Up subtracts one row: from index 2 with 4 columns the target is -2,
                        // clamped to 0.
                        galeriaMover(items, scope, foco, gridState, if (galeriaFoco(foco) < 0) 0 else galeriaFoco(foco) - galeriaColumnas(gridState))
                        true
                    }
                    Key.Enter, Key.NumPadEnter -> {
                        // With no cursor, getOrNull(-1) is null and Enter is left unconsumed.
                        val i = galeriaFoco(foco)
                        val id = items.getOrNull(i)
                        if (id != null) {
                            onItemClick(id)
                            true
                        } else false
                    }
                    else -> false
                }
            }
            .focusRequester(focoGrilla)
            .focusable(),
        contentAlignment = Alignment.TopStart,
    ) {
        // Adaptive cells fit as many columns of at least productoGridMinCellWidth as the width
        // allows, so the column count is not fixed and Up/Down read it back with galeriaColumnas.
        LazyVerticalGrid(
            columns = GridCells.Adaptive(minSize = Dimens.productoGridMinCellWidth),
            modifier = Modifier.fillMaxSize(),
            state = gridState,
            contentPadding = PaddingValues(Dimens.spaceMedium),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        ) {
            productosGaleriaContent(items, selectedId, mostrarCostos, foco, onItemClick, focoGrilla)
        }
    }
}

@Composable
private fun ProductoGridCard(
    item: ProductoListadoUiResponse,
    selected: Boolean,
    focused: Boolean,
    mostrarCostos: Boolean,
    onClick: () -> Unit
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    val shape = AppTheme.shapes.large
    // Selected wins over focused: a card that is both gets the full-opacity border, while focused
    // alone uses primary at 50% alpha.
    val borde = when {
        selected -> Modifier.border(2.dp, cs.primary, shape)
        focused -> Modifier.border(2.dp, cs.primary.copy(alpha = 0.5f), shape)
        else -> Modifier
    }

    // The card has a fixed height, so the weighted photo area in productoGridCardContent has a
    // bounded space to fill.
    AppElevatedCard(
        modifier = Modifier
            .fillMaxWidth()
            .height(Dimens.productoGridCardHeight)
            .then(borde),
        onClick = onClick,
        shape = shape
    ) {
        productoGridCardContent(cs = cs, item = item, ty = ty, mostrarCostos = mostrarCostos)
    }
}

/**
 * Accessors for the table cursor; reading foco.value inside composition makes the rows recompose
 * when the cursor moves.
 */
private fun productosTablaFocoValue(foco: MutableState<Int>) = foco.value

private fun setProductosTablaFoco(foco: MutableState<Int>, value: Int) {
    foco.value = value
}

/**
 * Shared move step for the table's arrow keys. The target may be -1 or past the end and is clamped
 * into range before the list scrolls to it with mostrarItem. The empty check must come first
 * because coerceIn(0, -1) throws on an empty list.
 */
private fun mover(
    items: List<ProductoListadoUiResponse>,
    scope: kotlinx.coroutines.CoroutineScope,
    foco: MutableState<Int>,
    listState: androidx.compose.foundation.lazy.LazyListState,
    destino: Int
) {
    if (items.isEmpty()) return
    setProductosTablaFoco(foco, destino.coerceIn(0, items.lastIndex))
    // The scroll reads foco after the assignment, so it targets the clamped index, not the raw
    // destino.
    scope.launch { listState.mostrarItem(productosTablaFocoValue(foco)) }
}

private fun galeriaFoco(foco: MutableState<Int>) = foco.value

private fun setProductosGaleriaFoco(foco: MutableState<Int>, value: Int) {
    foco.value = value
}

// Number of items in the first visible row of the grid, at least 1.
private fun galeriaColumnas(gridState: androidx.compose.foundation.lazy.grid.LazyGridState): Int {
    // Counts cards in the row of the first visible item: if that row shows 3 cards the result is
    // 3. With nothing laid out yet it is 1, so Up and Down then move a single card.
    val visibles = gridState.layoutInfo.visibleItemsInfo
    val primeraFila = visibles.firstOrNull()?.row ?: return 1
    return visibles.count { it.row == primeraFila }.coerceAtLeast(1)
}

/**
 * Same clamp-then-scroll step as mover, applied to the grid state; the empty check guards coerceIn
 * the same way.
 */
private fun galeriaMover(
    items: List<ProductoListadoUiResponse>,
    scope: kotlinx.coroutines.CoroutineScope,
    foco: MutableState<Int>,
    gridState: androidx.compose.foundation.lazy.grid.LazyGridState,
    destino: Int
) {
    if (items.isEmpty()) return
    setProductosGaleriaFoco(foco, destino.coerceIn(0, items.lastIndex))
    scope.launch { gridState.mostrarItem(galeriaFoco(foco)) }
}

/**
 * Fallback content for ProductoMiniatura: the product initials, in onPrimary on a selected
 * thumbnail and onSecondaryContainer otherwise, to match the background ProductoMiniatura sets.
 */
@Composable
private fun productoMiniaturaInicial(nombre: String, selected: Boolean, cs: androidx.compose.material3.ColorScheme) {
    AppText(
        text = inicialesProducto(nombre),
        style = AppTheme.typography.labelSmall,
        fontWeight = FontWeight.Bold,
        color = if (selected) cs.onPrimary else cs.onSecondaryContainer,
        maxLines = 1
    )
}

private fun productoRowItemFocusProperties(focusProperties: androidx.compose.ui.focus.FocusProperties) {
    focusProperties.canFocus = false
}

/**
 * Rows are keyed by product id, so each row's remembered state follows its product when the list
 * changes. A click sets the cursor to the row, requests table focus and only then calls
 * onItemClick, so arrows continue from the clicked row.
 */
private fun androidx.compose.foundation.lazy.LazyListScope.productosTablaItems(
    items: List<ProductoListadoUiResponse>,
    col: ColumnasProducto,
    selectedId: Long?,
    mostrarCostos: Boolean,
    anchoCosto: androidx.compose.ui.unit.Dp,
    foco: MutableState<Int>,
    onItemClick: (ProductoListadoUiResponse) -> Unit,
    focoTabla: FocusRequester
) {
    itemsIndexed(items, key = { _, p -> p.id }) { index, item ->
        ProductoRowItem(
            item = item,
            col = col,
            selected = selectedId == item.id,
            focused = productosTablaFocoValue(foco) == index,
            mostrarCostos = mostrarCostos,
            anchoCosto = anchoCosto,
            onClick = {
                setProductosTablaFoco(foco, index)
                focoTabla.requestFocus()
                onItemClick(item)
            }
        )
    }
}

/**
 * Ítems de la galería de productos, identificados por el id del producto.
 */
private fun LazyGridScope.productosGaleriaContent(
    items: List<ProductoListadoUiResponse>,
    selectedId: Long?,
    mostrarCostos: Boolean,
    foco: MutableState<Int>,
    onItemClick: (ProductoListadoUiResponse) -> Unit,
    focoGrilla: FocusRequester,
) {
    // Cards are keyed by product id; a click moves the cursor to the card before calling
    // onItemClick, so arrow keys continue from there.
    itemsIndexed(items, key = { _, p -> p.id }) { index, producto ->
        ProductoGridCard(
            item = producto,
            selected = producto.id == selectedId,
            mostrarCostos = mostrarCostos,
            onClick = {
                foco.value = index
                onItemClick(producto)
            },
            focused = foco.value == index,
        )
    }
}

/**
 * Contenido de la imagen de un card de producto: imagen remota que rellena el área,
 * badge "Inact." arriba a la derecha para productos inactivos y cinta diagonal "NUEVO"
 * arriba a la izquierda para productos nuevos.
 */
@Composable
private fun BoxWithConstraintsScope.productoGridCardBoxContent(
    item: ProductoListadoUiResponse,
    cs: ColorScheme,
    ty: Typography,
) {

    // maxWidth is a Dp; ancho is its plain float value, used below to scale the ribbon with the
    // real card width.
    val ancho = maxWidth.value

    // Imagen (rellena el card completo).
    val (urlImagen, varianteImagen) = item.imagenListado()
    // Fit keeps the whole image visible inside the photo area; respaldo is given a faint 32 dp
    // inventory icon.
    AppImagenRemota(
        url = urlImagen,
        contentDescription = item.nombre,
        modifier = Modifier.Companion.fillMaxSize(),
        variante = varianteImagen,
        placeholder = if (varianteImagen == VarianteImagen.FULL) VarianteImagen.THUMB else null,
        contentScale = ContentScale.Companion.Fit,
        respaldo = {
            AppIcon(
                icon = AppIcons.inventory2,
                contentDescription = null,
                modifier = Modifier.Companion.size(32.dp),
                tint = cs.onSurfaceVariant.copy(alpha = 0.35f),
            )
        },
    )

    // Badge Inactivo — no aparece para productos activos.
    if (!item.estado) {
        // Shown only when estado is false, pinned to the top-end corner; the outer padding, clip,
        // background and inner padding together form a small pill.
        AppText(
            text = "Inact.",
            modifier = Modifier.Companion.align(Alignment.Companion.TopEnd)
                .padding(4.dp)
                .clip(AppTheme.shapes.small)
                .background(cs.errorContainer)
                .padding(horizontal = 4.dp, vertical = 1.dp),
            style = ty.labelSmall,
            color = cs.onErrorContainer,
            maxLines = 1,
        )
    }

    // Producto nuevo: cinta diagonal en la esquina superior-izquierda.
    // Fondo color primario + texto onPrimary + rotación de -45°.
    // Tamaños en % del ancho del BoxWithConstraintsScope: se adapta al tamaño real del card.
    if (item.esNuevo) {
        // Worked example for a 160 dp wide area: ribbon width 150.4 dp, shifted by x -58.4 dp and
        // y 7.52 dp, then rotated -45° so it crosses the top-left corner; clipToBounds on the
        // parent box cuts off its ends.
        Box(
            modifier = Modifier.Companion
                .align(Alignment.Companion.TopStart)
                .width((ancho * 0.94f).dp)
                .offset(x = (-ancho * 0.365f).dp, y = (ancho * 0.047f).dp)
                .rotate(-45f)
                .background(cs.primary)
                .padding(vertical = 3.dp),
            contentAlignment = Alignment.Companion.Center,
        ) {
            // Font size is 4.7% of the width, kept between 6 and 9 sp: 160 dp gives 7.52 sp, 220
            // dp gives 10.34 capped to 9 sp, and 100 dp gives 4.7 raised to 6 sp.
            AppText(
                text = "NUEVO",
                style = ty.labelSmall.copy(
                    fontSize = (ancho * 0.047f).coerceIn(6f, 9f).sp,
                ),
                fontWeight = FontWeight.Bold,
                color = cs.onPrimary,
                textAlign = TextAlign.Center,
                maxLines = 1,
            )
        }
    }
}

// Card body of a product grid card: photo area on top, then name, stock and cost lines.
@Composable
private fun ColumnScope.productoGridCardContent(
    item: ProductoListadoUiResponse,
    cs: ColorScheme,
    ty: Typography,
    mostrarCostos: Boolean
) {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The photo box takes the height left after the text block through weight 1f, and clips
        // its content so the image and rotated ribbon stay inside. BoxWithConstraints exposes the
        // box width to productoGridCardBoxContent.
        BoxWithConstraints(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .clipToBounds()
                .background(getFotoProductoFondo(cs)),
            propagateMinConstraints = false
        ) {
            productoGridCardBoxContent(item = item, cs = cs, ty = ty)
        }
        Column(
            modifier = Modifier.padding(horizontal = 6.dp, vertical = 4.dp)
        ) {
            AppText(item.nombre, style = ty.labelSmall, color = cs.onSurface, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            AppText("Stock: ${stockConUnidad(item.stock, item.unidad)}", style = ty.labelSmall, color = cs.onSurfaceVariant, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // The cost line is hidden only when costs are turned on and the product has no cost;
            // in every other case, including costs turned off, costoConSimbolo supplies the text.
            if (mostrarCostos && item.precioCosto == null) {
            } else {
                AppText("Costo: ${costoConSimbolo(item.precioCosto, mostrarCostos)}", style = ty.labelSmall, color = cs.onSurfaceVariant, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
        }
    }
}
