/*
 * Renders the product-property list as a Compose table, along with type filter chips, a matching
 * loading shimmer, and each row's action menu. A single ColumnasPropiedad built from the compact
 * flag supplies the weights and fixed widths for the shimmer, the header and every row, so the
 * columns line up. PropiedadesTabla holds the keyboard focus itself and stores the focused row
 * index in state. Arrow keys change that index through mover, which clamps it and scrolls the row
 * into view, while Enter or a click hands the item to the parent. Rows never take focus
 * themselves, and selection comes from the parent as selectedId.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_propiedades.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.horizontalScroll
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.producto_propiedades.data.remote.response.PropiedadProductoResponse
import com.gartadex.TiendaAppSaaS.feature.producto_propiedades.ui.model.TipoDatoPropiedad
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMenuOption
import com.gartadex.TiendaAppSaaS.ui.common.components.AppFilterChip
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDropdownMenu
import com.gartadex.TiendaAppSaaS.ui.common.components.mostrarItem
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.ColumnaShimmer

import kotlinx.coroutines.launch

/**
 * Columnas del shimmer con los mismos pesos que la tabla, más la columna fija de
 * acciones. En modo compacto quedan 3 columnas de datos.
 */
fun columnasShimmerPropiedad(compacta: Boolean): List<ColumnaShimmer> {
    // Weights are listed in the same order that the header and rows lay out their data columns, so
    // each shimmer block sits under its real column.
    val col = ColumnasPropiedad(compacta)
    val pesos = if (compacta) {
        listOf(col.nombre, col.tipo, col.estado)
    } else {
        listOf(col.nombre, col.tipo, col.unidad, col.variante, col.estado)
    }
    // The actions column goes last as a fixed width, mirroring the trailing fixed Box in every
    // row. Compact mode gives 3 weighted columns plus actions, 4 shimmer columns; otherwise there
    // are 6.
    return pesos.map { ColumnaShimmer.Peso(it) } + listOf(ColumnaShimmer.Ancho(col.acciones, true))
}

/**
 * Chips de filtro por tipo: «Todas» más uno por cada tipo creable. Un solo tipo
 * activo; pulsar el chip activo lo desmarca (vuelve a «Todas»).
 */
@Composable
fun PropiedadTipoFiltroChips(
    seleccion: TipoDatoPropiedad?,
    onSelect: (TipoDatoPropiedad?) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Horizontal scroll lets the chips overflow sideways on narrow widths instead of wrapping or
    // squeezing.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
        // Alineadas arriba: cada pill conserva su propia altura.
        verticalAlignment = Alignment.Top,
    ) {
        // «Todas»: sin filtro de tipo.
        AppFilterChip(
            selected = seleccion == null,
            onClick = { onSelect(null) },
            { AppText(text = "Todas") },
        )
        // Each chip compares seleccion by equality, so a selected type outside creables leaves
        // every chip unselected, «Todas» included, since that one is selected only for null.
        for (tipo in TipoDatoPropiedad.creables) {
            AppFilterChip(
                selected = seleccion == tipo,
                // Marcar el tipo ya activo lo desmarca (null).
                onClick = { onSelect(if (seleccion == tipo) null else tipo) },
                {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The icon is decorative because the type label follows it, hence the null
                        // content description.
                        AppIcon(
                            appIcon = tipoDatoIcon(tipo),
                            contentDescription = null,
                            modifier = Modifier.size(16.dp),
                        )
                        AppText(text = tipo.label)
                    }
                },
            )
        }
    }
}

/**
 * Draws the column labels with the same weights as PropiedadRowItem, and the same horizontal
 * padding, so the labels line up with the cells below them.
 */
@Composable
private fun PropiedadTableHeader(col: ColumnasPropiedad) {
    val ty = AppTheme.typography
    val cs = AppTheme.colorScheme
    val labelStyle = ty.labelSmall.copy(fontWeight = FontWeight.Bold)

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = Dimens.controlHeight)
            .background(cs.surfaceContainerLow)
            .padding(horizontal = Dimens.spaceLarge),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Hueco de la franja de ícono más el spacer que la sigue en la fila.
        Spacer(Modifier.width(col.icono + Dimens.spaceMedium))

        // The weighted labels split whatever width remains after the leading spacer and the fixed
        // actions spacer, in proportion to their weights.
        AppText(text = "NOMBRE", modifier = Modifier.weight(col.nombre), color = cs.onSurfaceVariant, style = labelStyle, maxLines = 1)
        AppText(text = "TIPO", modifier = Modifier.weight(col.tipo), color = cs.onSurfaceVariant, style = labelStyle, maxLines = 1)
        // Compact mode drops UNIDAD and VARIANTE here, and the rows check the same col.compacta,
        // so header and cells always have the same column count.
        if (!col.compacta) {
            AppText(text = "UNIDAD", modifier = Modifier.weight(col.unidad), color = cs.onSurfaceVariant, style = labelStyle, maxLines = 1)
            // VARIANTE and ESTADO are centered because the row puts their pills in center-aligned
            // boxes.
            AppText(text = "VARIANTE", modifier = Modifier.weight(col.variante), color = cs.onSurfaceVariant, style = labelStyle, textAlign = TextAlign.Center, maxLines = 1)
        }
        AppText(text = "ESTADO", modifier = Modifier.weight(col.estado), color = cs.onSurfaceVariant, style = labelStyle, textAlign = TextAlign.Center, maxLines = 1)

        // Columna de acciones: sin encabezado.
        Spacer(Modifier.width(col.acciones))
    }
    // The divider belongs to the header, separating it from the scrolling rows in the caller's
    // Column.
    AppDivider()
}

/**
 * Opciones del menú de una propiedad: editar y desactivar si está activa, reactivar
 * si no; eliminar definitivamente solo con permiso. Con [ocupado] se deshabilitan
 * las acciones de estado y de eliminación.
 */
fun opcionesPropiedad(
    activo: Boolean,
    permisos: PropiedadFilaPermisos,
    ocupado: Boolean,
    onEditar: () -> Unit,
    onDesactivar: () -> Unit,
    onReactivar: () -> Unit,
    onEliminarFisico: () -> Unit,
): List<AppMenuOption> = buildList {
    // Editar appears only for active properties and is never disabled by ocupado, unlike the state
    // and delete actions.
    if (activo) {
        add(AppMenuOption(label = "Editar", onClick = onEditar, icon = AppIcons.edit))
        add(AppMenuOption(label = "Desactivar", onClick = onDesactivar, enabled = !ocupado, icon = AppIcons.block))
    } else {
        add(AppMenuOption(label = "Reactivar", onClick = onReactivar, enabled = !ocupado, icon = AppIcons.restore))
    }
    // Permanent deletion depends only on the permission, not on activo. For example, activo=false,
    // eliminarFisico=true and ocupado=true yields Reactivar and Eliminar definitivamente, both
    // disabled.
    if (permisos.eliminarFisico) {
        add(
            AppMenuOption(
                label = "Eliminar definitivamente",
                onClick = onEliminarFisico,
                enabled = !ocupado,
                icon = AppIcons.deleteForever,
            ),
        )
    }
}

/**
 * Una propiedad como fila de la tabla: fondo `primaryContainer` si está seleccionada
 * y borde `primary` si tiene el foco de teclado.
 */
@Composable
private fun PropiedadRowItem(
    item: PropiedadProductoResponse,
    col: ColumnasPropiedad,
    selected: Boolean,
    focused: Boolean,
    permisos: PropiedadFilaPermisos,
    ocupado: Boolean,
    onClick: () -> Unit,
    onEditar: () -> Unit,
    onDesactivar: () -> Unit,
    onReactivar: () -> Unit,
    onEliminarFisico: () -> Unit,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // The raw wire value is parsed once. The parsed type feeds the leading icon and the pill, and
    // the raw string is passed to the pill as well.
    val tipoDato = TipoDatoPropiedad.fromWire(item.tipoDato)
    // Only an explicit false counts as inactive, so a null estado shows the property as active,
    // with normal text colour, the active pill and the edit and deactivate options.
    val activo = item.estado != false
    // Interacción compartida entre el hover y el click.
    val interaction = remember { MutableInteractionSource() }
    // Modifier order matters here. Background, border, hover and click are applied before the
    // padding, so they cover the whole row, padding included.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                if (selected) cs.primaryContainer else Color.Transparent,
            )
            .then(
                if (focused) {
                    // The focus border follows the table's focus index, not real Compose focus,
                    // since the row itself cannot be focused.
                    Modifier.border(Dimens.focusBorderWidth, cs.primary)
                } else {
                    Modifier
                },
            )
            .appHover(interactionSource = interaction)
            // La fila no toma foco: el teclado lo maneja la tabla.
            .focusProperties { canFocus = false }
            .clickable(interactionSource = interaction, indication = null, onClick = onClick)
            .padding(horizontal = Dimens.spaceLarge, vertical = Dimens.spaceSmall),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The header reserves col.icono plus spaceMedium for this icon and the following spacer,
        // so the pair must keep that combined width to stay aligned.
        PropiedadLeadingIcon(
            tipoDato,
            selected = selected,
            icono = item.icono,
        )
        Spacer(Modifier.width(Dimens.spaceMedium))

        AppText(
            text = item.nombre,
            modifier = Modifier.weight(col.nombre).padding(end = Dimens.spaceSmall),
            color = when {
                // Selection wins over state: a selected inactive row still uses
                // onPrimaryContainer, and only unselected inactive rows are dimmed to
                // onSurfaceVariant.
                selected -> cs.onPrimaryContainer
                activo -> cs.onSurface
                else -> cs.onSurfaceVariant
            },
            fontWeight = FontWeight.SemiBold,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = ty.bodyMedium,
        )

        // TIPO como pill.
        Box(Modifier.weight(col.tipo), contentAlignment = Alignment.TopStart) {
            // A top-start Box inside the weighted slot keeps the pill at its own width instead of
            // stretching across the column.
            TipoPill(tipoDato, item.tipoDato)
        }

        // This mirrors the header's compact check, so both skip the same two columns.
        if (!col.compacta) {
            // UNIDAD; "—" si no hay.
            AppText(
                text = item.unidadMedida?.takeIf { it.isNotBlank() } ?: "—",
                modifier = Modifier.weight(col.unidad),
                color = cs.onSurfaceVariant,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = ty.bodyMedium,
            )
            // Pill solo si la propiedad genera variante.
            Box(Modifier.weight(col.variante), contentAlignment = Alignment.Center) {
                // Only an explicit true shows the pill; null and false both render the dash.
                if (item.generaVariante == true) {
                    VariantePill()
                } else {
                    AppText(text = "—", color = cs.onSurfaceVariant, style = ty.bodyMedium)
                }
            }
        }

        // ESTADO siempre visible.
        Box(Modifier.weight(col.estado), contentAlignment = Alignment.Center) {
            // The pill receives the same activo derived above, so a null estado shows as active.
            EstadoPill(activo = activo)
        }

        // Columna de acciones, alineada a la derecha.
        Box(Modifier.width(col.acciones), contentAlignment = Alignment.CenterEnd) {
            // The fixed-width Box is always laid out, even without the gestionar permission. Only
            // the button and menu are gated, which keeps the columns aligned for every user.
            if (permisos.gestionar) {
                // Menú de opciones de la fila.
                var menuAbierta by remember { androidx.compose.runtime.mutableStateOf(false) }
                // The button only opens the menu. The menu closes through onDismiss, which is
                // supplied to AppDropdownMenu.
                AppIconButton(onClick = { menuAbierta = true }) {
                    AppIcon(appIcon = AppIcons.moreVert, contentDescription = "Opciones", tint = cs.onSurfaceVariant)
                }
                // The options are rebuilt on each recomposition, so changes to activo, permisos or
                // ocupado show up the next time the menu opens.
                AppDropdownMenu(
                    expanded = menuAbierta,
                    onDismiss = { menuAbierta = false },
                    options = opcionesPropiedad(
                        activo = activo,
                        permisos = permisos,
                        ocupado = ocupado,
                        onEditar = onEditar,
                        onDesactivar = onDesactivar,
                        onReactivar = onReactivar,
                        onEliminarFisico = onEliminarFisico,
                    ),
                )
            }
        }
    }
    // Each row draws its own bottom divider, so the last row also ends with one.
    AppDivider()
}

/**
 * Tabla de propiedades: header fijo y filas en un LazyColumn. La selección la maneja
 * el padre; ↑/↓ mueven el foco de teclado entre filas y Enter abre la fila enfocada.
 */
@Composable
fun PropiedadesTabla(
    items: List<PropiedadProductoResponse>,
    selectedId: Long?,
    compacta: Boolean,
    permisos: PropiedadFilaPermisos,
    ocupado: Boolean,
    onItemClick: (PropiedadProductoResponse) -> Unit,
    onEditar: (PropiedadProductoResponse) -> Unit,
    onDesactivar: (PropiedadProductoResponse) -> Unit,
    onReactivar: (PropiedadProductoResponse) -> Unit,
    onEliminarFisico: (PropiedadProductoResponse) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Anchos compartidos por el header y las filas.
    val col = androidx.compose.runtime.remember(compacta) { ColumnasPropiedad(compacta) }
    // One list state drives both the LazyColumn and the scrolling that mover launches.
    val listState = rememberLazyListState()
    // The scope is tied to this composition. Scroll coroutines launched from key handling are
    // cancelled when the table leaves the composition.
    val scope = androidx.compose.runtime.rememberCoroutineScope()
    // Índice de la fila con foco de teclado (↑/↓); -1 = ninguna. Se reinicia al cambiar los items.
    val foco = remember(items) { mutableStateOf(-1) }
    // La tabla pide el foco al armarse para recibir ↑/↓ y Enter.
    val requester = remember { androidx.compose.ui.focus.FocusRequester() }
    // Keyed on Unit, this runs once when the table enters composition. runCatching keeps a failed
    // focus request from crashing the effect.
    androidx.compose.runtime.LaunchedEffect(Unit) { runCatching { requester.requestFocus() } }
    // The preview handler sees keys before any child does. Only KeyDown is handled, and every
    // other event type returns false so it keeps propagating.
    Column(
        modifier = modifier
            .onPreviewKeyEvent { evento ->
                if (evento.type != androidx.compose.ui.input.key.KeyEventType.KeyDown) return@onPreviewKeyEvent false
                when (evento.key) {
                    androidx.compose.ui.input.key.Key.DirectionDown -> {
                        // Down from no focus (-1) lands on row 0; on the last row, the clamp in
                        // mover keeps it there.
                        mover(items, scope, foco, listState, foco.value + 1)
                        true
                    }
                    androidx.compose.ui.input.key.Key.DirectionUp -> {
                        // Up from no focus jumps to row 0 rather than -1. From row 0 it computes
                        // -1, which mover clamps back to 0.
                        mover(items, scope, foco, listState, (if (foco.value < 0) 0 else foco.value - 1))
                        true
                    }
                    androidx.compose.ui.input.key.Key.Enter,
                    androidx.compose.ui.input.key.Key.NumPadEnter -> {
                        // Enter is consumed only when the index points at an existing row. With -1
                        // or a stale index, getOrNull yields null and the event is left unhandled.
                        items.getOrNull(foco.value)?.let { onItemClick(it); true } ?: false
                    }
                    else -> false
                }
            }
            .focusRequester(requester)
            .focusable(),
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.Top,
    ) {
        // The header sits outside the LazyColumn, so it stays fixed while the rows scroll beneath
        // it.
        PropiedadTableHeader(col)

        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            state = listState,
        ) {
            // Rows are keyed by id, so per-row remembered state such as the open menu follows the
            // item when the list reorders. LazyColumn requires these ids to be unique within
            // items.
            itemsIndexed(items, key = { _, propiedad -> propiedad.id }) { index, item ->
                PropiedadRowItem(
                    item = item,
                    col = col,
                    selected = selectedId == item.id,
                    focused = foco.value == index,
                    permisos = permisos,
                    ocupado = ocupado,
                    onClick = {
                        // El click deja el foco de teclado en la tabla, sobre esta fila.
                        foco.value = index
                        requester.requestFocus()
                        onItemClick(item)
                    },
                    onEditar = { onEditar(item) },
                    onDesactivar = { onDesactivar(item) },
                    onReactivar = { onReactivar(item) },
                    onEliminarFisico = { onEliminarFisico(item) },
                )
            }
        }
    }
}

/** Mueve el foco de teclado a [destino] (clamp) y trae la fila a la vista. */
private fun mover(
    items: List<PropiedadProductoResponse>,
    scope: kotlinx.coroutines.CoroutineScope,
    foco: androidx.compose.runtime.MutableState<Int>,
    listState: androidx.compose.foundation.lazy.LazyListState,
    destino: Int,
) {
    // With an empty list, the index is left untouched and nothing scrolls, although the caller
    // still reports the arrow key as consumed.
    if (items.isEmpty()) return
    // The clamp keeps the index in range. For example, 5 items with destino 7 gives 4, and destino
    // -1 gives 0.
    foco.value = destino.coerceIn(0, items.lastIndex)
    // The scroll runs in a coroutine because it suspends. It reads the clamped index that was just
    // stored.
    scope.launch { listState.mostrarItem(foco.value) }
}
