/*
 * Renders warehouse summaries as a keyboard-navigable table: a header row, then a lazy list of
 * rows, with column widths taken from ColumnasBodega. BodegasTabla keeps the index of the
 * keyboard-focused row in state, and that state starts over whenever the item list changes. Arrow
 * and Enter keys are caught for the whole column by a preview key handler, and mover does the
 * clamping and scrolling. Rows cannot take focus themselves, so clicking a row sets the focused
 * index, returns keyboard focus to the column and reports the item. columnasShimmerBodega follows
 * the header's visible columns for loading placeholders, and two previews show the wide and
 * compact layouts.
 */
package com.gartadex.TiendaAppSaaS.feature.bodega.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreen
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.ThemeMode
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.bodega.data.remote.response.BodegaResumenResponse
import com.gartadex.TiendaAppSaaS.feature.bodega.model.TipoBodega
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.SubtleTag
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import com.gartadex.TiendaAppSaaS.ui.common.components.mostrarItem
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.ColumnaShimmer

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Shimmers de las columnas de [BodegaTableHeader]. */
internal fun columnasShimmerBodega(compacta: Boolean): List<ColumnaShimmer> {
    // Built with the same compacta flag as the table, so the placeholder weights match the real
    // header.
    val c = ColumnasBodega(compacta)
    // The order and the omitted columns must stay in step with BodegaTableHeader: compact mode
    // drops tipo and ventaDirecta there too, so a column added to the header needs the same change
    // here.
    val visibles = if (compacta) {
        listOf(c.codigo, c.nombre, c.principal, c.estado)
    } else {
        listOf(c.codigo, c.nombre, c.tipo, c.principal, c.estado, c.ventaDirecta)
    }
    return visibles.map { ColumnaShimmer.Peso(it) }
}

/**
 * Lista de bodegas en formato tabular: una fila por bodega con código, nombre, tipo,
 * principal, estado y venta directa. En modo compacto se omiten las columnas de tipo y
 * venta directa. Soporta navegación por teclado: flechas para mover el foco y Enter para
 * abrir la bodega enfocada.
 */
@Composable
fun BodegasTabla(
    items: List<BodegaResumenResponse>,
    selectedId: Long?,
    compacta: Boolean,
    onItemClick: (BodegaResumenResponse) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Keyed on compacta, so the column set is rebuilt only when the layout mode flips.
    val col = remember(compacta) { ColumnasBodega(compacta) }
    val listState = rememberLazyListState()
    val scope = rememberCoroutineScope()
    // Keyed on items, so a new or unequal list creates a fresh state at -1, meaning no row is
    // focused; a stale index from an earlier list never carries over.
    val foco = remember(items) { mutableStateOf(-1) }
    // Delegates to the same MutableState that mover writes, so keys, clicks and mover all update
    // one focused index.
    var seleccionado by foco
    val focusRequester = remember { FocusRequester() }

    // Requests focus once, on first composition, so arrow keys work before any click; any
    // exception from the request is ignored.
    LaunchedEffect(Unit) { runCatching { focusRequester.requestFocus() } }

    // Only KeyDown is handled, so holding or releasing a key is not counted twice. Returning true
    // consumes the event, and returning false lets it go on to other handlers.
    val onKey = { event: KeyEvent ->
        if (event.type != KeyEventType.KeyDown) false
        else when (event.key) {
            Key.DirectionDown -> {
                // May point past the end, which mover clamps: with 3 items and focus on 2, Down
                // gives 3, which is clamped back to 2. From -1, Down lands on row 0.
                mover(items, scope, foco, listState, seleccionado + 1); true
            }

            Key.DirectionUp -> {
                // Clamped at 0 here, so Up from -1 or 0 lands on the first row.
                mover(items, scope, foco, listState, (seleccionado - 1).coerceAtLeast(0)); true
            }

            Key.Enter, Key.NumPadEnter -> {
                // getOrNull returns null when nothing is focused (-1), so Enter is left unconsumed
                // instead of opening anything.
                val g = items.getOrNull(seleccionado)
                if (g != null) {
                    onItemClick(g); true
                } else false
            }

            else -> false
        }
    }

    // The preview handler sees keys before any child does. focusRequester sits before focusable,
    // so the requester binds to this column's focus node.
    Column(
        modifier
            .onPreviewKeyEvent(onKey)
            .focusRequester(focusRequester)
            .focusable()
    ) {
        // The header and rows share the same col instance, so their weights line up column for
        // column.
        BodegaTableHeader(col)
        LazyColumn(Modifier.fillMaxSize(), state = listState) {
            // Rows are keyed by id, so ids must be unique within items. Two highlights are
            // independent: selected comes from the caller's selectedId, while focused is the local
            // keyboard index.
            itemsIndexed(items, key = { _, b -> b.id }) { index, item ->
                BodegaRowItem(
                    item = item,
                    col = col,
                    selected = item.id == selectedId,
                    focused = index == seleccionado,
                    onClick = {
                        seleccionado = index
                        focusRequester.requestFocus()
                        onItemClick(item)
                    },
                )
            }
        }
    }
}

/**
 * Draws the column titles using the same weights and conditions as BodegaRowItem, followed by a
 * divider.
 */
@Composable
private fun BodegaTableHeader(col: ColumnasBodega) {
    val headerStyle = AppTheme.typography.labelSmall.copy(fontWeight = FontWeight.Bold)
    val headerColor = AppTheme.colorScheme.onSurfaceVariant
    Row(
        Modifier
            .fillMaxWidth()
            .heightIn(min = Dimens.controlHeight)
            .background(AppTheme.colorScheme.surfaceContainerLow)
            .padding(horizontal = Dimens.spaceLarge),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Hueco de la columna del avatar, que no lleva encabezado.
        Spacer(Modifier.width(col.avatar + Dimens.spaceMedium))
        // Each title's weight must equal the weight of the matching cell in BodegaRowItem, or the
        // headings drift off their columns.
        AppText("CÓDIGO", Modifier.weight(col.codigo), color = headerColor, maxLines = 1, style = headerStyle)
        AppText("NOMBRE", Modifier.weight(col.nombre), color = headerColor, maxLines = 1, style = headerStyle)
        // Same condition as the row's tipo cell, so compact mode hides the title together with its
        // data.
        if (!col.compacta) {
            AppText("TIPO", Modifier.weight(col.tipo), color = headerColor, maxLines = 1, style = headerStyle)
        }
        AppText("PRINCIPAL", Modifier.weight(col.principal), color = headerColor, maxLines = 1, style = headerStyle)
        // Centered to match the centered estado pill in each row.
        AppText(
            "ESTADO",
            Modifier.weight(col.estado),
            color = headerColor,
            textAlign = TextAlign.Center,
            maxLines = 1,
            style = headerStyle,
        )
        // "VENTA DIRECTA" is the longest title, so it is ellipsized instead of wrapping in a
        // narrow column.
        if (!col.compacta) {
            AppText(
                "VENTA DIRECTA",
                Modifier.weight(col.ventaDirecta),
                color = headerColor,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = headerStyle,
            )
        }
    }
    // Separates the header from the scrolling list below.
    AppDivider()
}

/** Una fila de bodega: avatar, código, nombre, tipo, icono de principal, estado y venta
 *  directa; en modo compacto se omiten tipo y venta directa. */
@Composable
private fun BodegaRowItem(
    item: BodegaResumenResponse,
    col: ColumnasBodega,
    selected: Boolean,
    focused: Boolean,
    onClick: () -> Unit,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    val interaction = remember { MutableInteractionSource() }
    // Text color follows the selection background, so text stays readable on primaryContainer.
    val contenido = if (selected) cs.onPrimaryContainer else cs.onSurface
    // The border is drawn only for the keyboard-focused row. canFocus = false keeps the clickable
    // from taking focus away from the column, which would stop arrow keys from working. indication
    // is null, and hover feedback comes from appHover through the shared interaction source.
    Row(
        Modifier
            .fillMaxWidth()
            .background(if (selected) cs.primaryContainer else Color.Transparent)
            .then(
                if (focused) Modifier.border(
                    Dimens.focusBorderWidth,
                    cs.primary
                ) else Modifier
            )
            .appHover(interactionSource = interaction)
            .focusProperties { canFocus = false }
            .clickable(
                interactionSource = interaction,
                indication = null,
                onClick = onClick
            )
            .padding(horizontal = Dimens.spaceLarge, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Circular avatar whose colors invert when the row is selected.
        Box(
            Modifier
                .size(col.avatar)
                .clip(CircleShape)
                .background(if (selected) cs.primary else cs.secondaryContainer),
            contentAlignment = Alignment.Center,
        ) {
            AppIcon(
                AppIcons.warehouse,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = if (selected) cs.onPrimary else cs.onSecondaryContainer,
            )
        }

        Spacer(Modifier.width(Dimens.spaceMedium))

        // The code and name cells get end padding so that truncated text does not touch the next
        // column.
        AppText(
            item.codigo,
            Modifier
                .weight(col.codigo)
                .padding(end = Dimens.spaceSmall),
            color = contenido,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            fontWeight = FontWeight.SemiBold,
            style = ty.labelSmall,
        )

        AppText(
            item.nombre,
            Modifier
                .weight(col.nombre)
                .padding(end = Dimens.spaceSmall),
            color = contenido,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = ty.labelSmall,
        )

        // Present only in wide mode, matching the header's TIPO title.
        if (!col.compacta) {
            Box(Modifier.weight(col.tipo), contentAlignment = Alignment.CenterStart) {
                BodegaTipoPill(tipoBodega = item.tipoBodega)
            }
        }

        // The Box is kept even when the row is not principal, so the following columns stay
        // aligned.
        Box(Modifier.weight(col.principal), contentAlignment = Alignment.CenterStart) {
            if (item.esPrincipal) {
                AppIcon(
                    AppIcons.star,
                    contentDescription = "Principal",
                    modifier = Modifier.size(18.dp),
                    tint = if (selected) cs.primary else cs.tertiary,
                )
            }
        }

        // Centered, like the ESTADO header.
        Box(Modifier.weight(col.estado), contentAlignment = Alignment.Center) {
            BodegaEstadoPill(activo = item.activo)
        }

        // Present only in wide mode, matching the header's VENTA DIRECTA title.
        if (!col.compacta) {
            Box(Modifier.weight(col.ventaDirecta), contentAlignment = Alignment.Center) {
                AppText(
                    text = if (item.permiteVentaDirecta) "Sí" else "No",
                    color = if (selected) cs.onPrimaryContainer else cs.onSurfaceVariant,
                    maxLines = 1,
                    style = ty.labelSmall,
                )
            }
        }
    }
    // Every row ends with a divider, including the last one.
    AppDivider()
}

/**
 * Parses the raw tipoBodega string through TipoBodega.from and shows its label. Sales-floor
 * warehouses get tertiary colors and every other type gets secondary colors.
 */
@Composable
fun BodegaTipoPill(tipoBodega: String) {
    val cs = AppTheme.colorScheme
    val tipo = TipoBodega.from(tipoBodega)
    if (tipo == TipoBodega.SALA_VENTAS) {
        SubtleTag(tipo.label, cs.tertiaryContainer, cs.onTertiaryContainer)
    } else {
        SubtleTag(tipo.label, cs.secondaryContainer, cs.onSecondaryContainer)
    }
}

/**
 * Shows an active or inactive tag, using the text color at 12% alpha as its background.
 */
@Composable
fun BodegaEstadoPill(activo: Boolean) {
    val cs = AppTheme.colorScheme
    if (activo) {
        SubtleTag("Activa", cs.successGreen.copy(alpha = 0.12f), cs.successGreen)
    } else {
        SubtleTag("Inactiva", cs.onSurfaceVariant.copy(alpha = 0.12f), cs.onSurfaceVariant)
    }
}

/** Mueve el foco de teclado a [destino], acotado a la lista, y desplaza la lista hasta esa fila. */
private fun mover(
    items: List<BodegaResumenResponse>,
    scope: CoroutineScope,
    foco: MutableState<Int>,
    listState: LazyListState,
    destino: Int,
) {
    // Needed because coerceIn(0, -1) on an empty list would throw, since its minimum would be
    // greater than its maximum.
    if (items.isEmpty()) return
    // Clamps to valid rows: with 5 items, a destino of 7 becomes 4 and a destino of -1 becomes 0.
    foco.value = destino.coerceIn(0, items.lastIndex)
    // Scrolls inside the composable's coroutine scope so that the key handler returns at once. It
    // reads the clamped value that was just stored.
    scope.launch { listState.mostrarItem(foco.value) }
}

// ── Previews ──────────────────────────────────────────────────────────────────────────────

fun bodegasEjemplo(): List<BodegaResumenResponse> = listOf(
    BodegaResumenResponse(
        id = 1L,
        codigo = "BOD-01",
        nombre = "Tienda principal",
        tipoBodega = "SALA_VENTAS",
        esPrincipal = true,
        activo = true,
        permiteVentaDirecta = true,
    ),
    BodegaResumenResponse(
        id = 2L,
        codigo = "BOD-02",
        nombre = "Almacén central",
        tipoBodega = "ALMACEN",
        activo = true,
    ),
    BodegaResumenResponse(
        id = 3L,
        codigo = "BOD-03",
        nombre = "Bodega trasera",
        tipoBodega = "ALMACEN",
        activo = false,
    ),
)

/**
 * Wide layout with all six columns; selectedId 2 highlights the second sample row.
 */
@Preview(name = "Tabla de bodegas", widthDp = 900, heightDp = 300)
@Composable
private fun BodegasTablaPreview() {
    TiendaAppSaaSTheme {
        BodegasTabla(
            items = bodegasEjemplo(),
            selectedId = 2L,
            compacta = false,
            onItemClick = {},
            modifier = Modifier
                .fillMaxSize()
                .background(AppTheme.colorScheme.surface),
        )
    }
}

/**
 * Compact layout in the dark theme, with tipo and venta directa hidden; selectedId 1 highlights
 * the principal row.
 */
@Preview(name = "Tabla de bodegas compacta oscura", widthDp = 520, heightDp = 300)
@Composable
private fun BodegasTablaCompactaOscuraPreview() {
    TiendaAppSaaSTheme(ThemeMode.DARK) {
        BodegasTabla(
            items = bodegasEjemplo(),
            selectedId = 1L,
            compacta = true,
            onItemClick = {},
            modifier = Modifier
                .fillMaxSize()
                .background(AppTheme.colorScheme.surface),
        )
    }
}
