/*
 * Draws the desktop table of inventory counts. A fixed header sits above a LazyColumn of rows. The
 * header, every row and the loading shimmer all size their cells from the same ColumnasConteo
 * weights, so the columns line up. ConteosTabla keeps a highlighted row index of its own, gives
 * its container focus when it mounts, and turns arrow and Enter key presses into moving that
 * highlight or calling onAbrir. Clicking a row also moves the highlight. In compact mode the state
 * and actions columns are dropped and the assignee and state stack in one cell. estadoVisual maps
 * the raw state strings to the text, color and icon that both the rows and ConteoEstadoPill show.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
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
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreen
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoResumenResponse
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.model.ConteoTipo
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.SubtleTag
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.TNUM
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.fechaSoloDia
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.formatHora12h
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTonalButton
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import com.gartadex.TiendaAppSaaS.ui.common.components.mostrarItem
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.ColumnaShimmer

import kotlinx.coroutines.launch

/**
 * Tabla del listado de conteos en versión escritorio, con las columnas
 * Fecha · Código+tipo · Bodega · (Asignado · Estado) · Acciones. En modo compacto el asignado y el
 * estado se apilan en una sola columna y no hay columna de acciones.
 */

// ─────────────────────────────────────────────────────────────────────────────
// Tabla (vista escritorio)
// ─────────────────────────────────────────────────────────────────────────────

// Pesos del shimmer de carga por fila, alineados con las columnas reales (ColumnasConteo).
internal fun columnasShimmerConteo(compacta: Boolean): List<ColumnaShimmer> {
    // The weight lists mirror the cells that ConteoRowItem lays out: four in compact mode and six
    // otherwise. The avatar is left out because rows give it a fixed width, not a weight.
    val c = ColumnasConteo(compacta)
    return (if (compacta) listOf(c.fecha, c.codigo, c.bodega, c.asignado)
    else listOf(c.fecha, c.codigo, c.bodega, c.asignado, c.estado, c.acciones))
        .map { ColumnaShimmer.Peso(it) }
}

/**
 * Header row for ConteosTabla. It uses the same horizontal padding and weights as ConteoRowItem so
 * each label sits above its cell. The divider it emits lands in the caller's Column, below the
 * header.
 */
@Composable
private fun ConteoTableHeader(col: ColumnasConteo) {
    val labelStyle =
        AppTheme.typography.labelSmall.copy(fontWeight = FontWeight.Bold)
    val headerColor = AppTheme.colorScheme.onSurfaceVariant

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = Dimens.controlHeight)
            .background(AppTheme.colorScheme.surfaceContainerLow)
            .padding(horizontal = Dimens.spaceLarge),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // This width equals the row's avatar Box plus the Spacer(spaceMedium) after it, so FECHA
        // starts where the date cell starts.
        Spacer(Modifier.width(col.avatar + Dimens.spaceMedium))
        AppText(text = "FECHA", modifier = Modifier.weight(col.fecha), style = labelStyle, color = headerColor, maxLines = 1)
        AppText(text = "CÓDIGO", modifier = Modifier.weight(col.codigo), style = labelStyle, color = headerColor, maxLines = 1)
        AppText(text = "BODEGA", modifier = Modifier.weight(col.bodega), style = labelStyle, color = headerColor, maxLines = 1)
        // In compact mode this one label covers the stacked assignee and state cell, which takes
        // the asignado weight.
        AppText(
            text = if (col.compacta) "ASIGNADO / ESTADO" else "ASIGNADO A",
            modifier = Modifier.weight(col.asignado), style = labelStyle, color = headerColor, maxLines = 1
        )
        // These headers are right-aligned to match the right-aligned state pill and action buttons
        // in each row. They exist only when the rows draw those cells.
        if (!col.compacta) {
            AppText(
                text = "ESTADO", modifier = Modifier.weight(col.estado),
                style = labelStyle, color = headerColor, textAlign = TextAlign.End, maxLines = 1
            )
            AppText(
                text = "ACCIONES", modifier = Modifier.weight(col.acciones),
                style = labelStyle, color = headerColor, textAlign = TextAlign.End, maxLines = 1
            )
        }
    }
    // Emitted outside the Row, so it appears as a separate line below the header in the caller's
    // layout.
    AppDivider()
}

/**
 * Celda que apila dos líneas (principal + secundaria): la celda base de la tabla. [secundario] puede
 * ser null cuando la fila no tiene subtítulo.
 */
@Composable
private fun RowScope.CeldaDosLineas(
    principal: String,
    secundario: String?,
    weight: Float,
    textColor: Color,
    secColor: Color,
    tnum: Boolean = false
) {
    // The RowScope receiver is what allows Modifier.weight here, so the cell takes its share of
    // the row like the other cells.
    val ty = AppTheme.typography
    Column(
        modifier = Modifier
            .weight(weight)
            .padding(end = Dimens.spaceSmall),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // TNUM is merged into the primary line only when tnum is true. Only the date cell passes
        // tnum = true.
        val principalStyle = if (tnum) {
            ty.labelSmall.merge(TNUM)
        } else {
            ty.labelSmall
        }
        AppText(
            text = principal,
            style = principalStyle,
            color = textColor,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
        // A null secundario produces a single-line cell, as the non-compact assignee cell does.
        if (secundario != null) {
            AppText(
                text = secundario, style = ty.labelSmall, color = secColor,
                maxLines = 1, overflow = TextOverflow.Ellipsis
            )
        }
    }
}

/** Etiqueta visible de la bodega de un conteo: nombre o "Todas" si es un conteo general. */
private fun nombreBodega(item: ConteoResumenResponse): String =
    if (item.conteoGeneral == true) "Todas" else (item.bodegaNombre ?: "Principal")

/**
 * Hora 12h que acompaña a la fecha de [fechaSoloDia] en la línea secundaria; null si la fecha está
 * vacía o no tiene hora legible.
 */
private fun horaDe(iso: String?): String? = iso?.ifBlank { null }?.let { formatHora12h(it) }.orEmpty().ifBlank { null }

/**
 * Una fila de la [ConteosTabla]: avatar circular · [fecha + hora] · [código + etiqueta de tipo] ·
 * [nombre de bodega + N SKUs] · asignado y estado (apilados en modo compacto) · acciones (Ver/Registrar).
 */
@Composable
private fun ConteoRowItem(
    item: ConteoResumenResponse,
    col: ColumnasConteo,
    selected: Boolean,
    focused: Boolean,
    puedeVerInfo: Boolean,
    puedeRegistrar: Boolean,
    onClick: () -> Unit,
    onInfo: () -> Unit,
    onRegistrar: () -> Unit
) {
    // When the row is selected, text colors switch to the onPrimaryContainer family so they stay
    // readable on the primaryContainer background. Secondary text uses the same color at 70%
    // alpha.
    val cs = AppTheme.colorScheme
    // One interaction source is shared by appHover and clickable, so hover and press come from the
    // same source. Because indication is null, clickable draws no ripple of its own.
    val interactionSource = remember { MutableInteractionSource() }
    val textColor = if (selected) cs.onPrimaryContainer else cs.onSurface
    val secColor = if (selected) cs.onPrimaryContainer.copy(alpha = 0.7f) else cs.onSurfaceVariant

    // The modifier order matters. Background and border come before padding so they cover the
    // padded area. canFocus = false keeps rows from taking system focus, which stays on the table
    // container whose key handler drives navigation. The clickable area includes the padding.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(if (selected) cs.primaryContainer else Color.Transparent)
            .then(
                if (focused) {
                    // The focus border follows ConteosTabla's highlighted index, not Compose
                    // focus, because rows cannot be focused.
                    Modifier.border(Dimens.focusBorderWidth, cs.primary)
                } else {
                    Modifier
                }
            )
            .appHover(interactionSource = interactionSource)
            .focusProperties { canFocus = false }
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = onClick
            )
            .padding(horizontal = Dimens.spaceLarge, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Avatar circular con un ícono genérico de inventario.
        Box(
            modifier = Modifier
                .size(col.avatar)
                .clip(CircleShape)
                .background(if (selected) cs.primary else cs.secondaryContainer),
            contentAlignment = Alignment.Center
        ) {
            // The avatar colors invert on selection: a primary circle with an onPrimary icon,
            // otherwise secondaryContainer with onSecondaryContainer.
            AppIcon(
                imageVector = AppIcons.inventory2, contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = if (selected) cs.onPrimary else cs.onSecondaryContainer
            )
        }
        // Pairs with the header's leading Spacer, which adds this same spaceMedium to the avatar
        // width.
        Spacer(Modifier.width(Dimens.spaceMedium))

        // Fecha: día + hora como secundario.
        CeldaDosLineas(
            principal = fechaSoloDia(item.fechaCreacion),
            secundario = horaDe(item.fechaCreacion),
            weight = col.fecha,
            textColor = textColor,
            secColor = secColor,
            tnum = true
        )

        // Código (p. ej. CNT-20261105-000003) + etiqueta de tipo debajo.
        Column(
            modifier = Modifier
                .weight(col.codigo)
                .padding(end = Dimens.spaceSmall),
            verticalArrangement = Arrangement.spacedBy(2.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // A null code shows a dash, so the cell never collapses to empty.
            AppText(
                text = item.codigo ?: "—",
                style = AppTheme.typography.labelSmall,
                color = textColor,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            // The type tag sits under the code, 2.dp apart, set by spacedBy.
            ConteoTipoTag(tipo = item.tipo)
        }

        // Bodega: nombre + conteo de ítems.
        CeldaDosLineas(
            principal = nombreBodega(item),
            secundario = "${item.totalItems ?: 0} SKUs",
            weight = col.bodega,
            textColor = textColor,
            secColor = secColor
        )

        // In compact mode this branch renders one stacked cell and no action buttons. The row
        // click, through onAbrir, is then the only way to act on a count.
        if (col.compacta) {
            // Pantalla estrecha: responsable + estado apilados en una sola columna.
            val visual = estadoVisual(item.estado)
            Column(
                modifier = Modifier
                    .weight(col.asignado)
                    .padding(end = Dimens.spaceSmall),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                AppText(
                    text = item.asignadoANombre ?: "Sin asignar",
                    style = AppTheme.typography.labelSmall,
                    color = textColor,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                // A selected row shows the state text in secColor instead of the state color, so
                // it stays legible on primaryContainer.
                AppText(
                    text = visual.texto, style = AppTheme.typography.labelSmall,
                    color = if (selected) secColor else visual.color, fontWeight = FontWeight.Medium, maxLines = 1
                )
            }
        } else {
            // Asignado a: solo el nombre, sin secundario.
            CeldaDosLineas(
                principal = item.asignadoANombre ?: "Sin asignar",
                secundario = null,
                weight = col.asignado,
                textColor = textColor,
                secColor = secColor
            )
            // Estado: píldora alineada a la derecha.
            Box(
                modifier = Modifier.weight(col.estado),
                contentAlignment = Alignment.CenterEnd
            ) {
                // The pill is pushed to the end of its weighted Box, under the right-aligned
                // ESTADO header.
                ConteoEstadoPill(item.estado)
            }
            // Acciones a la derecha: Ver + Registrar (solo en curso).
            Row(
                modifier = Modifier.weight(col.acciones),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall, Alignment.End),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Ver is shown only when the caller grants puedeVerInfo. It calls onInfo, which is
                // separate from the row's onClick.
                if (puedeVerInfo) {
                    AppTextButton(onClick = onInfo) {
                        AppText(text = "Ver")
                    }
                }
                // Registrar needs both the permission and the exact state "BORRADOR", the same
                // value estadoVisual labels "En curso". With the sample data, ids 1 and 2 get the
                // button and ids 3 and 4 do not.
                if (puedeRegistrar && item.estado == "BORRADOR") {
                    AppTonalButton(onClick = onRegistrar) {
                        AppText(text = "Registrar")
                    }
                }
            }
        }
    }
    // Each row emits its own divider right after it, inside the LazyColumn item.
    AppDivider()
}

/** Apariencia de cada estado del conteo (texto + color + ícono). */
@Composable
private fun estadoVisual(estado: String?): EstadoVisual {
    // This is composable only because it reads AppTheme colors. Unknown states show their raw
    // string in onSurfaceVariant with no icon. A null state shows a dash.
    val cs = AppTheme.colorScheme
    return when (estado) {
        "BORRADOR" -> EstadoVisual("En curso", cs.primary, AppIcons.schedule)
        "CONFIRMADO" -> EstadoVisual("Confirmada", cs.successGreen, AppIcons.checkCircle)
        "ANULADO" -> EstadoVisual("Anulada", cs.error, AppIcons.cancel)
        else -> EstadoVisual(estado ?: "—", cs.onSurfaceVariant, null)
    }
}

/**
 * Píldora de estado de un conteo: fondo semitransparente y borde fino del color del estado, con el
 * texto en ese color y, si aplica, un ícono dentro.
 *
 * [grande] agranda el ícono, el texto y el padding.
 */
@Composable
internal fun ConteoEstadoPill(estado: String?, grande: Boolean = false) {
    // The row's compact cell and this pill share estadoVisual, so a state keeps the same text and
    // color in both layouts.
    val s = estadoVisual(estado)
    // The same shape is used for clip and border, so the 10% fill and the 28% outline follow one
    // outline.
    val shape = AppTheme.badgeShape
    Row(
        modifier = Modifier
            .clip(shape)
            .background(s.color.copy(alpha = 0.10f))
            .border(1.dp, s.color.copy(alpha = 0.28f), shape)
            .padding(
                horizontal = if (grande) 12.dp else 8.dp,
                vertical = if (grande) 5.dp else 3.dp
            ),
        horizontalArrangement = Arrangement.spacedBy(if (grande) 6.dp else 4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon is drawn only for the three mapped states. Unknown or null states get a
        // text-only pill.
        s.icono?.let {
            AppIcon(
                imageVector = it, contentDescription = null,
                modifier = Modifier.size(if (grande) 16.dp else 13.dp), tint = s.color
            )
        }
        AppText(
            text = s.texto,
            fontWeight = FontWeight.SemiBold,
            style = if (grande) AppTheme.typography.labelLarge else AppTheme.typography.labelSmall,
            color = s.color,
            maxLines = 1
        )
    }
}

/**
 * Etiqueta discreta del tipo del conteo (INICIAL/REVISIÓN): neutra, salvo `INICIAL`, que usa el
 * acento `tertiary`.
 */
@Composable
internal fun ConteoTipoTag(tipo: String?) {
    // Only the exact string "INICIAL" gets the tertiary colors. Every other value, including null,
    // falls to the secondary colors. The text always comes from ConteoTipo.label(tipo).
    val cs = AppTheme.colorScheme
    when (tipo) {
        "INICIAL" ->
            SubtleTag(
                text = ConteoTipo.label(tipo),
                bg = cs.tertiaryContainer,
                fg = cs.onTertiaryContainer
            )

        else ->
            SubtleTag(
                text = ConteoTipo.label(tipo),
                bg = cs.secondaryContainer,
                fg = cs.onSecondaryContainer
            )
    }
}

/**
 * Public entry point. items supplies the rows, selectedId marks the selected row, compacta picks
 * the column layout, and the can flags gate the buttons. onAbrir fires on a row click or Enter,
 * while onInfo and onRegistrar come from the per-row buttons.
 */
@Composable
fun ConteosTabla(
    items: List<ConteoResumenResponse>,
    selectedId: Long?,
    compacta: Boolean,
    puedeVerInfo: Boolean,
    puedeRegistrar: Boolean,
    onAbrir: (ConteoResumenResponse) -> Unit,
    onInfo: (ConteoResumenResponse) -> Unit,
    onRegistrar: (ConteoResumenResponse) -> Unit,
    modifier: Modifier = Modifier
) {
    // ColumnasConteo is rebuilt only when compacta changes, so every row shares one instance
    // between layout switches.
    val col = remember(compacta) { ColumnasConteo(compacta) }
    // Shared by the initial scroll-to-top effect and by mover, so keyboard moves and list resets
    // scroll the same list.
    val listState = rememberLazyListState()
    // Scope para desplazar la lista al mover el resaltado con el teclado.
    val scope = rememberCoroutineScope()
    // Foco manual de fila (resaltado + Enter=abrir). Arranca "sin foco de fila" (-1) y se
    // reinicia cuando cambia la lista.
    var focused by remember(items) { mutableStateOf(-1) }
    // Al cambiar la lista, vuelve al inicio.
    LaunchedEffect(items) { if (items.isNotEmpty()) listState.scrollToItem(0) }
    // Foco del sistema en el contenedor de la tabla una vez montada, para que el
    // [onPreviewKeyEvent] de abajo reciba las flechas sin clic previo.
    val tableFocus = remember { FocusRequester() }
    // runCatching absorbs any exception from requestFocus, so a failed focus request on mount does
    // not break the screen. The table then simply needs a click before arrows work.
    LaunchedEffect(Unit) { runCatching { tableFocus.requestFocus() } }

    // Mueve el resaltado a [destino] (acotado a la lista) y desplaza la lista para mostrarlo.
    fun mover(destino: Int) {
        // The guard is required. With an empty list lastIndex is -1, and coerceIn(0, -1) would
        // throw because the range is empty.
        if (items.isEmpty()) return
        // For example, with 4 items and focused = 3, Down calls mover(4), which is clamped to 3.
        // From the start state -1, Down gives 0.
        focused = destino.coerceIn(0, items.lastIndex)
        // The scroll runs in the composition's coroutine scope, so it is cancelled if the table
        // leaves composition.
        scope.launch { listState.mostrarItem(focused) }
    }

    // onPreviewKeyEvent sees keys before any child does. Returning true consumes the key. Only
    // KeyDown is handled, so one press moves the highlight once and the matching KeyUp is ignored.
    Column(
        modifier = modifier
            // Teclado: las flechas mueven el resaltado y Enter abre la fila resaltada.
            .onPreviewKeyEvent { ev ->
                if (ev.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                when (ev.key) {
                    // Starting from no highlight (-1), the first Down highlights row 0.
                    Key.DirectionDown -> { mover(focused + 1); true }
                    // From no highlight, Up goes to row 0 rather than -2. From row 0, Up asks for
                    // -1, which mover clamps back to 0.
                    Key.DirectionUp -> { mover(if (focused < 0) 0 else focused - 1); true }
                    // With no highlighted row, getOrNull(-1) is null, so Enter returns false and
                    // the event passes on unconsumed.
                    Key.Enter, Key.NumPadEnter -> { items.getOrNull(focused)?.let { onAbrir(it); true } ?: false }
                    else -> false
                }
            }
            // El contenedor debe ser enfocable para recibir el foco de entrada.
            .focusRequester(tableFocus)
            .focusable()
    ) {
        // The header sits outside the LazyColumn, so it stays fixed while the rows scroll beneath
        // it.
        ConteoTableHeader(col)
        // fillMaxSize inside the Column gives the list all the height left below the header.
        LazyColumn(modifier = Modifier.fillMaxSize(), state = listState) {
            // Keys use c.id, so row state follows the count rather than its position. Ids must be
            // unique within items, because LazyColumn rejects repeated keys. On click, focused
            // moves to that index and the container re-requests focus, so arrows continue from the
            // clicked row. selected depends on selectedId and is independent of the highlight.
            itemsIndexed(items, key = { _, c -> c.id }) { index, conteo ->
                ConteoRowItem(
                    item = conteo,
                    col = col,
                    selected = conteo.id == selectedId,
                    focused = index == focused,
                    puedeVerInfo = puedeVerInfo,
                    puedeRegistrar = puedeRegistrar,
                    onClick = {
                        focused = index
                        runCatching { tableFocus.requestFocus() }
                        onAbrir(conteo)
                    },
                    onInfo = { onInfo(conteo) },
                    onRegistrar = { onRegistrar(conteo) }
                )
            }
        }
    }
}

// ─────────────────────────────────────────────────────────────────────────────
// Previews
// ─────────────────────────────────────────────────────────────────────────────

/** Datos de muestra cubriendo los 3 estados, conteo "Todas las bodegas" y el tipo INICIAL. */
internal fun conteosEjemplo(): List<ConteoResumenResponse> = listOf(
    ConteoResumenResponse(
        id = 1L, codigo = "CNT-20261105-000003", tipo = "REVISION", estado = "BORRADOR",
        bodegaId = 1L, bodegaNombre = "Tienda principal", conteoGeneral = false,
        creadoPor = 7L, creadoPorNombre = "María López",
        asignadoA = 7L, asignadoANombre = "María López",
        totalItems = 4, fechaCreacion = "2026-11-05T10:30:00", observacion = "Pasillo de bebidas"
    ),
    ConteoResumenResponse(
        id = 2L, codigo = "CNT-20261104-000002", tipo = "INICIAL", estado = "BORRADOR",
        bodegaId = null, bodegaNombre = null, conteoGeneral = true,
        creadoPor = null, creadoPorNombre = null,
        asignadoA = 9L, asignadoANombre = "Carlos Pérez",
        totalItems = 120, fechaCreacion = "2026-11-04T16:05:00", observacion = null
    ),
    ConteoResumenResponse(
        id = 3L, codigo = "CNT-20261101-000001", tipo = "REVISION", estado = "CONFIRMADO",
        bodegaId = 2L, bodegaNombre = "Almacén central", conteoGeneral = false,
        creadoPor = 7L, creadoPorNombre = "María López",
        asignadoA = 9L, asignadoANombre = "Carlos Pérez",
        totalItems = 18, fechaCreacion = "2026-11-01T09:00:00", observacion = null
    ),
    ConteoResumenResponse(
        id = 4L, codigo = "CNT-20261030-000000", tipo = "REVISION", estado = "ANULADO",
        bodegaId = 1L, bodegaNombre = "Tienda principal", conteoGeneral = false,
        creadoPor = null, creadoPorNombre = null,
        asignadoA = 9L, asignadoANombre = "Carlos Pérez",
        totalItems = 2, fechaCreacion = "2026-10-30T11:15:00", observacion = null
    )
)

/**
 * Wide light preview. Row 1 is selected, and Ver appears on every row. Registrar shows only on the
 * two BORRADOR rows.
 */
@Preview(name = "Tabla de conteos", widthDp = 1000, heightDp = 340)
@Composable
private fun ConteosTablaPreview() {
    // The table reads AppTheme for colors, typography and shapes, so it is wrapped in the app
    // theme.
    TiendaAppSaaSTheme {
        ConteosTabla(
            items = conteosEjemplo(), selectedId = 1L, compacta = false,
            puedeVerInfo = true, puedeRegistrar = true,
            onAbrir = {}, onInfo = {}, onRegistrar = {}
        )
    }
}

/**
 * Narrow dark preview with no selection. It exercises the compact layout, where the stacked
 * assignee and state cell replaces the state, actions and button cells.
 */
@Preview(name = "Tabla de conteos compacta oscura", widthDp = 600, heightDp = 340)
@Composable
private fun ConteosTablaCompactaOscuraPreview() {
    // Passing ThemeMode.DARK checks that the state colors and the selected-row contrast rules hold
    // on dark surfaces.
    TiendaAppSaaSTheme(mode = ThemeMode.DARK) {
        ConteosTabla(
            items = conteosEjemplo(), selectedId = null, compacta = true,
            puedeVerInfo = true, puedeRegistrar = true,
            onAbrir = {}, onInfo = {}, onRegistrar = {}
        )
    }
}
