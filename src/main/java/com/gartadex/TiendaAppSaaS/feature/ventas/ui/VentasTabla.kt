/*
 * Renders the sales table in Compose, with column sizes from ColumnasVenta, small tag cells, and
 * keyboard movement through the rows. VentasTabla turns the sales into entries: either plain rows
 * or date separators followed by their rows. It hands them to ventasTablaContent inside a
 * LazyColumn under a matching header. Arrow and Enter keys are caught on the outer Column and
 * share one focus index with the rendered rows. mover clamps that index and scrolls to it, leaving
 * space for a pinned date header. The shimmer columns and the header use the same
 * compacta/ocultarCliente conditions, so placeholders line up with real columns.
 */
package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.EstadoVenta
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaResumenResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.mostrarItem
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.ColumnaShimmer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.datetime.LocalDate

/**
 * Turns on the OpenType "tnum" feature (tabular figures), so every digit takes the same width and
 * numbers stay aligned from row to row.
 */
val TNUM = TextStyle(fontFeatureSettings = "tnum")

/**
 * Shimmer con las mismas columnas (ancho/peso) que el encabezado de la tabla de ventas.
 */
fun columnasShimmerVenta(
    compacta: Boolean,
    ocultarCliente: Boolean = false,
): List<ColumnaShimmer> {
    // The order and conditions of these adds must match VentaTableHeader, or placeholders drift
    // out of their columns. Fecha and día are fixed widths (Ancho); the rest are weights. For
    // example, compacta=true with ocultarCliente=false gives five columns: fecha, documento,
    // cliente, pago, total.
    val col = ColumnasVenta(compacta, ocultarCliente)
    return buildList {
        add(ColumnaShimmer.Ancho(col.fecha))
        add(ColumnaShimmer.Peso(col.documento))
        if (!compacta) add(ColumnaShimmer.Ancho(col.dia))
        if (!ocultarCliente) add(ColumnaShimmer.Peso(col.cliente))
        if (!compacta) {
            add(ColumnaShimmer.Peso(col.cajero))
            add(ColumnaShimmer.Peso(col.modalidad))
            add(ColumnaShimmer.Peso(col.estado))
        }
        add(ColumnaShimmer.Peso(col.pago))
        if (!compacta) add(ColumnaShimmer.Peso(col.tipo))
        add(ColumnaShimmer.Peso(col.total))
    }
}

@Composable
private fun VentaTableHeader(col: ColumnasVenta) {
    val headerStyle = AppTheme.typography.labelSmall.copy(fontWeight = FontWeight.Bold)
    val headerColor = AppTheme.colorScheme.onSurfaceVariant
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = Dimens.controlHeight)
            .background(AppTheme.colorScheme.surfaceContainerLow)
            .padding(horizontal = Dimens.spaceLarge),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // Fixed widths (fecha, día) are laid out first, and the weighted columns share the rest of
        // the row in proportion to their weights from ColumnasVenta.
        AppText("FECHA", modifier = Modifier.width(col.fecha), color = headerColor, style = headerStyle)
        AppText("N° DOC", modifier = Modifier.weight(col.documento), color = headerColor, style = headerStyle)
        if (!col.compacta) {
            AppText("DÍA", modifier = Modifier.width(col.dia), color = headerColor, style = headerStyle)
        }
        if (!col.ocultarCliente) {
            AppText("CLIENTE", modifier = Modifier.weight(col.cliente), color = headerColor, style = headerStyle)
        }
        if (!col.compacta) {
            AppText("CAJERO", modifier = Modifier.weight(col.cajero), color = headerColor, style = headerStyle)
            AppText("MODALIDAD", modifier = Modifier.weight(col.modalidad), color = headerColor, style = headerStyle)
            AppText(
                "ESTADO",
                modifier = Modifier.weight(col.estado),
                color = headerColor,
                textAlign = TextAlign.Center,
                style = headerStyle,
            )
        }
        AppText(
            "PAGO", modifier = Modifier.weight(col.pago), color = headerColor,
            textAlign = TextAlign.Center, style = headerStyle,
        )
        if (!col.compacta) {
            AppText(
                "TIPO",
                modifier = Modifier.weight(col.tipo),
                color = headerColor,
                textAlign = TextAlign.Center,
                style = headerStyle,
            )
        }
        AppText(
            "TOTAL", modifier = Modifier.weight(col.total), color = headerColor,
            textAlign = TextAlign.End, style = headerStyle,
        )
    }
    // Emitted after the Row, so the divider sits below the whole header in the caller's layout.
    AppDivider()
}

/**
 * Blank names become null, so whitespace never counts as a person. The third value is true only
 * when both names exist and are equal. If either name is blank or missing, it is false.
 */
internal fun VentaResumenResponse.personasUi(): VentaPersonasUi {
    val cajero = confirmadoPorNombre?.takeIf { it.isNotBlank() }
    val facturador = creadoPorNombre?.takeIf { it.isNotBlank() }
    return VentaPersonasUi(
        cajero,
        facturador,
        cajero != null && cajero == facturador,
    )
}

// Small status badges and tags used in the sales table cells.
@Composable
fun FelBadge(parcial: Boolean = false, lote: Boolean = false) {
    val cs = AppTheme.colorScheme
    // parcial takes priority when both flags are true. The colors depend only on parcial, so "FEL
    // lote" uses the same secondary colors as plain "FEL".
    val label = when {
        parcial -> "FEL parcial"
        lote    -> "FEL lote"
        else    -> "FEL"
    }
    AppText(
        text      = label,
        style     = AppTheme.typography.labelSmall,
        maxLines  = 1,
        fontWeight = FontWeight.SemiBold,
        color     = if (parcial) cs.onTertiaryContainer
                    else cs.onSecondaryContainer,
        modifier  = Modifier
            .clip(AppTheme.shapes.extraSmall)
            .background(
                if (parcial) cs.tertiaryContainer
                else cs.secondaryContainer
            )
            .padding(horizontal = 4.dp, vertical = 1.dp)
    )
}

// ── Celda: estado de venta ────────────────────────────────────────────────────
@Composable
internal fun EstadoVentaCell(
    estado: EstadoVenta?,
    neutral: Color
) {
    // Only CONFIRMADA is shown as plain neutral text. Null and every other state go to
    // VentaEstadoPill.
    if (estado == EstadoVenta.CONFIRMADA) {
        AppText(
            text      = "Confirmada",
            style     = AppTheme.typography.labelSmall,
            maxLines  = 1,
            color     = neutral
        )
    } else {
        VentaEstadoPill(estado)
    }
}

// ── Celda: estado de pago ────────────────────────────────────────────────────
@Composable
internal fun EstadoPagoCell(
    estadoPago: String
) {
    val cs = AppTheme.colorScheme
    // Matching is exact and case-sensitive. Any other value is shown as given, with neutral
    // colors; for example, "pagado" in lowercase is shown as "pagado" on surfaceVariant.
    val (bg, fg, label) = when (estadoPago) {
        "PAGADO"     -> Triple(cs.surfaceVariant,  cs.onSurfaceVariant,   "Pagado")
        "PENDIENTE"  -> Triple(cs.errorContainer,  cs.onErrorContainer,   "Pendiente")
        "PARCIAL"    -> Triple(cs.tertiaryContainer, cs.onTertiaryContainer, "Parcial")
        "INCOBRABLE" -> Triple(cs.surfaceVariant,  cs.onSurfaceVariant,   "Incobrable")
        else         -> Triple(cs.surfaceVariant,  cs.onSurfaceVariant,   estadoPago)
    }
    SubtleTag(text = label, bg = bg, fg = fg)
}

// ── Celda: modalidad de pago ─────────────────────────────────────────────────
@Composable
internal fun ModalidadCell(
    modalidadPago: String,
    neutral: Color
) {
    val cs = AppTheme.colorScheme
    // Every value other than CREDITO or ABONADO, unknown ones included, is shown as neutral
    // "Contado" text rather than a tag.
    when (modalidadPago) {
        "CREDITO" -> SubtleTag(
            text = "Crédito",
            bg   = cs.errorContainer,
            fg   = cs.onErrorContainer
        )
        "ABONADO" -> SubtleTag(
            text = "Abonado",
            bg   = cs.primaryContainer,
            fg   = cs.onPrimaryContainer
        )
        else      -> AppText(
            text  = "Contado",
            style = AppTheme.typography.labelSmall,
            maxLines = 1,
            color = neutral
        )
    }
}

// ── Etiqueta de tag reutilizable ──────────────────────────────────────────────
@Composable
fun SubtleTag(
    text: String,
    bg: Color = Color.Unspecified,
    fg: Color = Color.Unspecified,
    containerColor: Color = bg,
    contentColor: Color = fg,
) {
    // containerColor and contentColor default to bg and fg, so callers can pass either pair. If
    // neither is given, both stay Color.Unspecified.
    AppText(
        text      = text,
        style     = AppTheme.typography.labelSmall,
        maxLines  = 1,
        fontWeight = FontWeight.Medium,
        color     = contentColor,
        modifier  = Modifier
            .clip(AppTheme.shapes.small)
            .background(containerColor)
            .padding(horizontal = 6.dp, vertical = 2.dp)
    )
}

/**
 * Tabla de ventas. Dos modos:
 *  - [ocultarCliente] = true  → lista plana sin separadores de fecha. Filas directas.
 *  - false → agrupada por fecha.
 * Navegación ↑↓ + Enter.
 */
@Composable
fun VentasTabla(
    items: List<VentaResumenResponse>,
    selectedId: Long?,
    compacta: Boolean,
    busquedaActiva: Boolean,
    hoy: LocalDate,
    onItemClick: (VentaResumenResponse) -> Unit,
    modifier: Modifier = Modifier,
    ocultarCliente: Boolean = false
) {
    // Rebuilt only when compacta or ocultarCliente changes, so the header and rows keep the same
    // ColumnasVenta instance across recompositions.
    val col = remember(compacta, ocultarCliente) { ColumnasVenta(compacta, ocultarCliente) }
    // Con ocultarCliente → plano sin separadores; si no → agrupado por fecha desc.
    val entradas: List<EntradaTabla> = remember(items, ocultarCliente) {
        // In flat mode a row's index is simply its position in items.
        if (ocultarCliente) {
            items.mapIndexed { idx, v -> EntradaTabla.Fila(v, idx) }
        } else {
            // rIdx is shared across groups and grows in display order, so each row's index matches
            // its position in planos. Groups are keyed by the first ten characters of
            // fechaCreacion and sorted as strings in descending order. Rows inside a group keep
            // their input order. Example: two sales on date A and one on a later date B give
            // Separador(B, true), Fila(0), Separador(A, false), Fila(1), Fila(2).
            var rIdx = 0
            items.groupBy { it.fechaCreacion.take(10) }.entries
                .sortedByDescending { it.key }
                .flatMapIndexed { gIndex, entry ->
                    listOf<EntradaTabla>(EntradaTabla.Separador(entry.key, gIndex == 0)) +
                        entry.value.map { v -> EntradaTabla.Fila(v, rIdx++) }
                }
        }
    }
    /** Solo las filas (para navegación ↑↓ / Enter). */
    val planos: List<EntradaTabla.Fila> = remember(entradas) { entradas.filterIsInstance<EntradaTabla.Fila>() }
    /** Mapeo rowIndex → índice en [entradas] (para auto-scroll). */
    val posicion: List<Int> = remember(entradas) {
        // posicion[rowIndex] is that row's index in entradas, which is also its lazy item index.
        // In the example above it is [1, 3, 4].
        entradas.withIndex().filter { (_, e) -> e is EntradaTabla.Fila }.map { it.index }
    }
    val listState = rememberLazyListState()
    val scope = rememberCoroutineScope()
    // Fila enfocada por teclado (rowIndex). Reseteo al cambiar la lista.
    val foco = remember(items) { mutableStateOf(-1) }
    val focoTabla = remember { androidx.compose.ui.focus.FocusRequester() }

    // Foco al entrar: la tabla arranca receptiva a ↑↓/Enter sin necesidad de clic.
    androidx.compose.runtime.LaunchedEffect(Unit) { runCatching { focoTabla.requestFocus() } }

    // ↑↓ navega filas; Enter abre la venta resaltada (sobre las filas).
    val onKey: (androidx.compose.ui.input.key.KeyEvent) -> Boolean = remember(planos, foco, scope, listState, posicion, onItemClick) {
        { ev ->
            if (ev.type != androidx.compose.ui.input.key.KeyEventType.KeyDown) {
                // Key-up and other event types are not consumed, so they pass on to other
                // handlers.
                false
            } else when (ev.key) {
                // Moving down from -1 lands on row 0. Past the last row, mover clamps the index to
                // lastIndex.
                androidx.compose.ui.input.key.Key.DirectionDown -> {
                    mover(planos, scope, foco, listState, posicion, destino = foco.value + 1); true
                }
                // Moving up from -1 goes to 0 instead of -2. From row 0 the destination -1 is
                // clamped back to 0.
                androidx.compose.ui.input.key.Key.DirectionUp -> {
                    mover(planos, scope, foco, listState, posicion,
                        destino = if (foco.value < 0) 0 else foco.value - 1); true
                }
                androidx.compose.ui.input.key.Key.Enter, androidx.compose.ui.input.key.Key.NumPadEnter -> {
                    // Enter is consumed only when a row is highlighted. With foco at -1, getOrNull
                    // gives null, the handler returns false, and the key passes on.
                    planos.getOrNull(foco.value)?.let { onItemClick(it.item); true } ?: false
                }
                else -> false
            }
        }
    }

    // onPreviewKeyEvent runs before descendants see the key, so the table handles arrows and Enter
    // before the LazyColumn or any row. focusRequester comes before focusable, so the
    // LaunchedEffect's requestFocus targets this Column.
    Column(
        modifier
            .onPreviewKeyEvent(onKey)
            .focusRequester(focoTabla)
            .focusable()
    ) {
        VentaTableHeader(col)
        LazyColumn(Modifier.fillMaxSize(), state = listState) {
            // Receives the same foco state and FocusRequester, so rendered rows and keyboard
            // handling work on one index.
            ventasTablaContent(
                entradas = entradas,
                hoy = hoy,
                col = col,
                selectedId = selectedId,
                busquedaActiva = busquedaActiva,
                foco = foco,
                onItemClick = onItemClick,
                focoTabla = focoTabla,
            )
        }
    }
}

@Composable
internal fun VentaDateSeparator(label: String, primero: Boolean) {
    // The background makes the separator opaque over whatever lies behind it.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(AppTheme.colorScheme.surface),
    ) {
        // The first group skips the divider because the header already draws one directly above
        // it.
        if (!primero) AppDivider()
        AppText(
            text = label,
            color = AppTheme.colorScheme.onSurfaceVariant,
            style = AppTheme.typography.labelMedium,
            fontWeight = FontWeight.SemiBold,
            modifier = Modifier.padding(
                start = Dimens.spaceExtraLarge,
                top = Dimens.spaceLarge,
                end = Dimens.spaceExtraLarge,
                bottom = Dimens.spaceMedium,
            ),
        )
    }
}

// ── Focus ────────────────────────────────────────────────────────────

private fun mover(
    planos: List<EntradaTabla.Fila>,
    scope: CoroutineScope,
    foco: MutableState<Int>,
    listState: LazyListState,
    posicion: List<Int>,
    destino: Int,
) {
    // Guard needed because with no rows lastIndex is -1, and coerceIn(0, -1) throws
    // IllegalArgumentException.
    if (planos.isEmpty()) return
    // The highlight changes at once. The scroll below follows asynchronously.
    foco.value = destino.coerceIn(0, planos.lastIndex)
    // Launched in the composition's coroutine scope, so the key handler returns right away and the
    // scroll runs afterwards.
    scope.launch {
        // Reads layout as it is when the coroutine runs, which may be after the focus change has
        // recomposed.
        val info = listState.layoutInfo
        // Leave room for a date header ("d-" key) pinned at the top of the viewport.
        val reserva = info.visibleItemsInfo.firstOrNull {
            (it.key as? String)?.startsWith("d-") == true && it.offset <= info.viewportStartOffset
        }?.size ?: 0
        // Maps the row index to its lazy item index through posicion. The reserve is the pixel
        // size of a date item ("d-" key) whose offset is at or above the viewport start, or 0 if
        // there is none. Example: focusing row 2 above scrolls to item 4.
        listState.mostrarItem(posicion[foco.value], reserva)
    }
}
