/*
 * Renders the combo listing screen and routes user actions back to CombosViewModel.
 * CombosContentBody chooses a permission-denied view, the combo editor, or a header above a split
 * between the list card and an optional detail panel. Listado picks one of error, shimmer, empty,
 * no-results or the table with pagination. CombosTabla draws the rows and keeps a keyboard
 * highlight that arrow keys move and Enter activates. The header, the rows and the shimmer all
 * take their widths from ColumnasCombo(compacta) and ANCHO_IMAGEN, so the columns line up. Compact
 * mode is on whenever a detail panel is open.
 */
package com.gartadex.TiendaAppSaaS.feature.combo.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ShoppingCart
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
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
import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.focusTarget
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.ThemeMode
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreen
import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import com.gartadex.TiendaAppSaaS.core.preferences.TAMANOS_PAGINA
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.combo.data.remote.response.ComboListadoResponse
import com.gartadex.TiendaAppSaaS.feature.combo.domain.EtiquetaCombo
import com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.ui.UnidadMedidaViewModel
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.SubtleTag
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.TNUM
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDropdownMenu
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppImagenRemota
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMenuOption
import com.gartadex.TiendaAppSaaS.ui.common.components.AppPagination
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTabRow
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppToolbarButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip
import com.gartadex.TiendaAppSaaS.ui.common.components.VarianteImagen
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.EmptyStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorSeccionView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.RecargaListaBox
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.StateViewContent
import com.gartadex.TiendaAppSaaS.ui.common.components.mostrarItem
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.ColumnaShimmer
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.ShimmerTabla
import com.gartadex.TiendaAppSaaS.ui.common.components.textoRango
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Title row with the search field, the page size menu, the refresh button and the create button.
@Composable
private fun Header(
    state: CombosUiState,
    viewModel: CombosViewModel,
    permisos: PermisosCombo
) {
    val cs = AppTheme.colorScheme
    // Open flag for the page-size dropdown. remember keeps it across recompositions. Only the
    // toolbar button sets it to true, and only onDismiss sets it back to false.
    var menuPagina by remember { mutableStateOf(false) }

    Column(
        modifier = Modifier.fillMaxWidth().padding(vertical = Dimens.spaceLarge),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)
    ) {
        Row(Modifier.fillMaxWidth(), Arrangement.spacedBy(Dimens.spaceMedium), Alignment.CenterVertically) {
            AppText(
                "Combos",
                color = cs.onSurface,
                fontWeight = FontWeight.Bold,
                style = AppTheme.typography.headlineMedium,
                modifier = Modifier.weight(1f),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            // The field is controlled: it shows state.busqueda and sends every keystroke to
            // updateBusqueda, so the text only changes once the view model updates the state.
            AppTextField(
                value = state.busqueda,
                onValueChange = viewModel::updateBusqueda,
                placeholder = "Buscar combo",
                leadingIcon = {
                    Icon(AppIcons.search, contentDescription = null, tint = cs.onSurfaceVariant)
                },
                modifier = Modifier.width(Dimens.ventasSearchWidth)
            )
            // Wrapping the button and the menu in one Box anchors the dropdown to the button's
            // top-start corner.
            Box(contentAlignment = Alignment.TopStart) {
                AppTooltip("Seleccionar cantidad por página") {
                    // The button's description shows the current page size, so the chosen value
                    // stays visible while the menu is closed.
                    AppToolbarButton(
                        onClick = { menuPagina = true },
                        icon = AppIcons.page,
                        description = "${state.pageSize}",
                        trailingChevron = true
                    )
                }
                // Builds one option per entry of TAMANOS_PAGINA. Only the entry equal to
                // state.pageSize is marked selected, so with pageSize 20 just the "20" option is
                // checked.
                AppDropdownMenu(
                    expanded = menuPagina,
                    onDismiss = { menuPagina = false },
                    options = TAMANOS_PAGINA.map { n ->
                        AppMenuOption(
                            label = "$n",
                            onClick = { viewModel.cambiarPageSize(n) },
                            selected = n == state.pageSize
                        )
                    }
                )
            }
            // Disabled while state.isLoading is true, so the button cannot start a reload while
            // one is in progress.
            AppToolbarButton(
                onClick = viewModel::refresh,
                description = "Recargar",
                icon = AppIcons.refresh,
                enabled = !state.isLoading
            )
            // The create button is left out entirely, not just disabled, when permisos.crear is
            // false.
            if (permisos.crear) {
                AppButton(onClick = viewModel::abrirCrear) { AppText("+ Nuevo combo") }
            }
        }
    }
}

// Tab row, then the error, loading or empty state, or the combo table with its pagination.
@Composable
private fun ColumnScope.Listado(
    state: CombosUiState,
    viewModel: CombosViewModel,
    permisos: PermisosCombo,
) {
    // Any panel mode other than NONE switches the table, the header and the shimmer to the compact
    // column set, which drops the etiqueta column.
    val compacta = state.panelMode != ComboPanelMode.NONE
    AppTabRow(
        opciones = ComboFiltroTab.entries,
        seleccionada = state.filtroTab,
        label = { filtroTabLabel(it) },
        onSelect = viewModel::cambiarTab,
        paddingPestanas = PaddingValues(horizontal = Dimens.spaceMedium),
    )
    // The inline banner appears only when the data has already been loaded. A first-load error
    // goes to the full ErrorStateView branch below, so the two error views are never shown
    // together.
    state.error?.takeIf { state.cargado }?.let { error ->
        ErrorSeccionView(
            mensaje = error,
            onReintentar = viewModel::refresh,
            isLoading = state.isLoading,
            modifier = Modifier.padding(horizontal = Dimens.spaceMedium),
        )
    }
    // The rows that are actually shown. Comparing this list with page.content tells a search that
    // matched nothing apart from a page that is truly empty.
    val visibles = state.itemsVisibles
    // Branch order matters: a first-load error, then the shimmer while loading, then an empty
    // page, then no matches, then the table. For example, a page of 5 combos with a search that
    // matches none of them falls through to "Sin resultados".
    when {
        !state.cargado && state.error != null ->
            ErrorStateView(
                description = state.error,
                onRefresh = viewModel::refresh,
                modifier = Modifier.fillMaxSize(),
            )

        // The placeholder shows pageSize rows, so its height roughly matches the page that is
        // coming.
        !state.cargado ->
            ShimmerTabla(
                filasMaximas = state.pageSize,
                columnas = columnasShimmerCombo(compacta),
                modifier = Modifier.fillMaxSize(),
            )

        // takeIf turns both the button text and the action into null without permisos.crear, so
        // the empty state shows no create button.
        state.page.content.isEmpty() ->
            EmptyStateView(
                icon = AppIcons.Widgets,
                title = "No hay combos",
                description = "Crea un combo para agrupar productos a un precio único.",
                primaryButtonText = "Nuevo combo".takeIf { permisos.crear },
                onPrimaryClick = viewModel::abrirCrear.takeIf { permisos.crear },
                modifier = Modifier.fillMaxSize(),
            )

        // Reached only when the page has content but none of it is in itemsVisibles. The message
        // echoes the trimmed search text.
        visibles.isEmpty() ->
            EmptyStateView(
                icon = AppIcons.Widgets,
                title = "Sin resultados",
                description = "No hay combos que coincidan con \"${state.busqueda.trim()}\".",
                modifier = Modifier.fillMaxSize(),
            )

        else -> {
            // The table stays on screen during a reload while isLoading drives the reload
            // indicator. weight(1f) lets it fill the height left above the pagination row.
            RecargaListaBox(
                recargando = state.isLoading,
                modifier = Modifier.weight(1f),
            ) {
                ListadoBody(visibles, state, compacta, viewModel)
            }
            Row(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .padding(horizontal = Dimens.spaceLarge, vertical = Dimens.spaceSmall),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The range summary comes from textoRango on the current page, with "combos" as
                // the noun.
                AppText(
                    text = state.page.textoRango("combos"),
                    style = AppTheme.typography.labelMedium,
                    color = AppTheme.colorScheme.onSurfaceVariant,
                    maxLines = 1,
                )
                // Page index and page count come straight from the server page. Picking another
                // page calls cargarPagina, which disables itself while isLoading.
                AppPagination(
                    page = state.page.number,
                    totalPages = state.page.totalPages,
                    isLoading = state.isLoading,
                    onPageChange = viewModel::cargarPagina,
                    modifier = Modifier.weight(1f),
                )
            }
        }
    }
}

/**
 * The header spacer, the row thumbnail slot and the first shimmer column all use this width, so
 * every row lines up with the header.
 */
private val ANCHO_IMAGEN: Dp = 56.dp

// Fixed image column followed by the weighted columns of the current layout.
private fun columnasShimmerCombo(compacta: Boolean): List<ColumnaShimmer> {
    // Uses the same weights as ComboTableHeader and ComboRowItem, so the placeholder columns line
    // up with the real table.
    val col = ColumnasCombo(compacta)
    val fijos =
        listOf(
            ColumnaShimmer.Ancho(ANCHO_IMAGEN),
        )
    // Compact mode drops the etiqueta weight. With compacta true there are 1 fixed and 4 weighted
    // columns, 5 in all; with false there are 6.
    val pesos =
        if (compacta) {
            listOf(col.nombre, col.codigo, col.precio, col.estado)
        } else {
            listOf(col.nombre, col.codigo, col.etiqueta, col.precio, col.estado)
        }

    return fijos + pesos.map { w -> ColumnaShimmer.Peso(w) }
}

/**
 * Column titles in the same order and with the same weights as ComboRowItem, on a surfaceVariant
 * band followed by a thin primary-tinted divider.
 */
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
            .padding(vertical = 12.dp, horizontal = Dimens.spaceLarge),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Empty space in place of the thumbnail slot that each row reserves.
        Spacer(modifier = Modifier.width(ANCHO_IMAGEN))
        Text(text = "Nombre", style = cellStyle, modifier = Modifier.weight(col.nombre).padding(end = Dimens.spaceSmall))
        Text(text = "Código", style = cellStyle, textAlign = TextAlign.Center, modifier = Modifier.weight(col.codigo))
        // Left out in compact mode, as in ComboRowItem, so the weights of the header and the rows
        // stay matched.
        if (!col.compacta) {
            Text(text = "Etiqueta", style = cellStyle, modifier = Modifier.weight(col.etiqueta))
        }
        Text(text = "Precio", style = cellStyle, textAlign = TextAlign.End, modifier = Modifier.weight(col.precio))
        Text(text = "Estado", style = cellStyle, textAlign = TextAlign.Center, modifier = Modifier.weight(col.estado))
    }
    HorizontalDivider(color = MaterialTheme.colorScheme.primary.copy(alpha = 0.18f), thickness = 0.5.dp)
}

/**
 * Fila flex del listado de combos: orden Nombre → Código → Etiqueta → Precio → Estado,
 * con separador inferior; fila completa clickable. La miniatura vive en un slot de
 * ancho fijo para que nombre/código/etiqueta no se desplacen al haber o no imagen.
 */
@Composable
private fun ComboRowItem(
    item: ComboListadoResponse,
    col: ColumnasCombo,
    selected: Boolean,
    focused: Boolean,
    onClick: () -> Unit,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // One interaction source is shared by appHover and clickable, so hover and press feedback come
    // from the same source. indication = null removes the default ripple.
    val interaction = remember { MutableInteractionSource() }
    // Text colors switch to the onPrimaryContainer family when the row is selected, so they
    // contrast with the primaryContainer background set below.
    val fg = if (selected) cs.onPrimaryContainer else cs.onSurface
    val fgSec = if (selected) cs.onPrimaryContainer.copy(alpha = 0.7f) else cs.onSurfaceVariant
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(if (selected) cs.primaryContainer else Color.Transparent)
            .then(if (focused) Modifier.border(Dimens.focusBorderWidth, cs.primary) else Modifier)
            .appHover(interactionSource = interaction)
            // La fila no es un destino de foco propio; el click sigue funcionando.
            .focusProperties { canFocus = false }
            .clickable(interactionSource = interaction, indication = null, onClick = onClick)
            .padding(horizontal = Dimens.spaceLarge, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Slot fijo de la miniatura.
        Box(modifier = Modifier.width(ANCHO_IMAGEN), contentAlignment = Alignment.CenterStart) {
            ComboMiniatura(item.urlThumbnail, item.nombre, tamano = 36.dp)
        }
        AppText(
            text = item.nombre,
            modifier = Modifier
                .weight(col.nombre)
                .padding(end = Dimens.spaceSmall),
            color = fg,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            style = ty.labelSmall,
        )
        AppText(
            text = item.codigoInterno,
            modifier = Modifier.weight(col.codigo),
            color = fgSec,
            textAlign = TextAlign.Center,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            style = ty.labelSmall,
        )
        // Etiqueta: se oculta en modo compacto. Sin etiqueta → "—".
        if (!col.compacta) {
            Box(modifier = Modifier.weight(col.etiqueta), contentAlignment = Alignment.CenterStart) {
                // Blank labels count as missing, so an etiqueta of "" or "  " shows the dash
                // instead of an empty chip.
                val etiq = item.etiqueta?.takeIf { it.isNotBlank() }
                if (etiq == null) {
                    AppText(text = "\u2014", color = fgSec, style = ty.labelSmall)
                } else {
                    EtiquetaComboChip(etiqueta = etiq)
                }
            }
        }
        // Precio de venta alineado a la derecha: un surtido no tiene precio fijo
        // → se muestra "Precio variable".
        if (item.esSurtido) {
            AppText(
                text = "Precio variable",
                modifier = Modifier.weight(col.precio),
                color = fgSec,
                textAlign = TextAlign.End,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = ty.labelSmall,
            )
        } else {
            AppText(
                text = (item.precioVenta ?: Decimal.ZERO).formatCurrencyWithSymbol(),
                modifier = Modifier.weight(col.precio),
                color = fg,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.End,
                maxLines = 1,
                style = ty.labelSmall.merge(TNUM),
            )
        }
        // Estado: pill ACTIVO/INACTIVO.
        Box(modifier = Modifier.weight(col.estado), contentAlignment = Alignment.Center) {
            // item.estado is a Boolean: true gives the "Activo" pill and false gives "Inactivo".
            ComboEstadoPill(activo = item.estado)
        }
    }
    // Every row ends with a divider, including the last.
    AppDivider()
}


private val AnchoChevron = 40.dp

/**
 * Thin wrapper that forwards the error message and the retry action unchanged to ErrorStateView.
 */
@Composable
private fun CombosErrorContent(
    message: String,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier
) = ErrorStateView(description = message, onRefresh = onRetry, modifier = modifier)

/**
 * Keyboard-navigable combo table. The Column holds focus, and the row to highlight is tracked in
 * foco, separate from the selection that selectedId drives.
 */
@Composable
internal fun CombosTabla(
    items: List<ComboListadoResponse>,
    selectedId: Long?,
    compacta: Boolean,
    onItemClick: (ComboListadoResponse) -> Unit,
    modifier: Modifier = Modifier
) {
    // Column weights are rebuilt only when compacta changes.
    val col = remember(compacta) { ColumnasCombo(compacta) }
    val listState = rememberLazyListState()
    val scope = rememberCoroutineScope()
    // Index of the row highlighted via keyboard; -1 means none. Reset when the list changes.
    var foco by remember(items) { mutableStateOf(-1) }

    // Keyed on the items instance, so any new list, such as another page or another filter,
    // scrolls back to the first row.
    LaunchedEffect(items) {
        if (items.isNotEmpty()) listState.scrollToItem(0)
    }

    val focoTabla = remember { FocusRequester() }
    // Asks for focus once on entry, so arrow keys work without a click. runCatching ignores a
    // failed request instead of letting it throw.
    LaunchedEffect(Unit) {
        runCatching { focoTabla.requestFocus() }
    }

    // Moves the keyboard highlight to the given row and scrolls it into view.
    fun mover(destino: Int) {
        if (items.isEmpty()) return
        val indice = destino.coerceIn(0, items.lastIndex)
        foco = indice
        // The animated scroll is a suspend call, so it runs in the remembered scope because the
        // key handler is not a coroutine.
        scope.launch { listState.animateScrollToItem(indice) }
    }

    // Preview handling sees the keys before any child does. Only KeyDown events count, and
    // returning true consumes the event.
    Column(
        modifier = modifier
            .onPreviewKeyEvent { ev ->
                if (ev.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                when (ev.key) {
                    Key.DirectionDown -> {
                        mover(foco + 1)
                        true
                    }
                    Key.DirectionUp -> {
                        // With no highlight (-1), Up starts at the first row. Otherwise it moves
                        // one row up, and mover stops it at 0.
                        mover(if (foco < 0) 0 else foco - 1)
                        true
                    }
                    Key.Enter, Key.NumPadEnter -> {
                        // With no highlighted row, getOrNull returns null, so Enter is not
                        // consumed and passes on.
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
            // Rows are keyed by combo.id, so the ids must be unique within items, as LazyColumn
            // rejects duplicate keys.
            itemsIndexed(items, key = { _, combo -> combo.id }) { index, combo ->
                ComboRowItem(
                    item = combo,
                    col = col,
                    selected = combo.id == selectedId,
                    focused = index == foco,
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

/**
 * Exposes the private CombosErrorContent and CombosTabla through one internal object, with the
 * parameters passed through unchanged.
 */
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

/** Estado de la pill Activo/Inactivo. */
@Composable
fun ComboEstadoPill(activo: Boolean) {
    val cs = AppTheme.colorScheme
    // Each pill uses one color twice: at 12% alpha for the background and at full strength for the
    // text, green for active and the error color for inactive.
    if (activo) {
        SubtleTag("Activo", cs.successGreen.copy(alpha = 0.12f), cs.successGreen)
    } else {
        SubtleTag("Inactivo", cs.error.copy(alpha = 0.12f), cs.error)
    }
}

/** Pill neutra con la etiqueta legible del combo. */
@Composable
fun EtiquetaComboChip(etiqueta: String) {
    val cs = AppTheme.colorScheme
    // Maps the stored value to its readable label. A value unknown to EtiquetaCombo.fromValor is
    // shown raw, so "oferta" falls back to "oferta" if it has no entry.
    val label = EtiquetaCombo.fromValor(etiqueta)?.label ?: etiqueta
    SubtleTag(label, cs.secondaryContainer, cs.onSecondaryContainer)
}

/** Miniatura de la imagen del combo (thumb) o, si no hay, el ícono de combo. */
@Composable
fun ComboMiniatura(url: String?, nombre: String?, tamano: Dp) {
    val cs = AppTheme.colorScheme
    // Clipping comes before the background, so the background fill takes the rounded shape. When
    // there is no image, the respaldo shopping-cart icon is drawn.
    AppImagenRemota(
        url = url,
        contentDescription = nombre,
        modifier = Modifier
            .size(tamano)
            .clip(AppTheme.shapes.medium) // redondeo (medium)
            .background(cs.surfaceContainerHigh),
        variante = VarianteImagen.THUMB,
        respaldo = {
            Icon(
                Icons.Outlined.ShoppingCart,
                contentDescription = nombre,
                tint = cs.onSurfaceVariant
            )
        }
    )
}

/** Data sintética para previews. */
fun combosEjemplo(): CombosUiState = CombosUiState(
    page = PageResponse(
        content = listOf(
            ComboListadoResponse(
                1L, "CERRADO", "CMB-0001", "Combo desayuno", "oferta", Decimal("45.00")
            ),
            ComboListadoResponse(
                2L, "ABIERTO", "CMB-0002", "Docena de panes surtidos", null, null, false, null, null, Decimal("24.00")
            ),
            ComboListadoResponse(
                3L, "CERRADO", "CMB-0003", "Kit escolar", "clases", Decimal("120.00"), false
            )
        ),
        totalElements = 3, totalPages = 1, size = 20, empty = false
    ),
    0,
    false,
    true
)

/**
 * Light-theme preview with two rows. selectedId = 1L highlights the first one.
 */
@Preview(name = "Combos Tabla", showBackground = true, widthDp = 1200, heightDp = 700)
@Composable
private fun CombosTablaPreview() {
    TiendaAppSaaSTheme {
        Box(Modifier.padding(16.dp)) {
            CombosTabla(
                items = listOf(
                    ComboListadoResponse(1L, "Combo Invierno", "Promo de temporada", "CMB-1", "Ropa", null, true),
                    ComboListadoResponse(2L, "Combo Verano", "", "CMB-2", "Telefonía", null, false),
                ),
                selectedId = 1L,
                compacta = false,
                onItemClick = {},
            )
        }
    }
}

/**
 * Dark-theme preview with a single row and no selection, to check the colors of an unselected row.
 */
@Preview(name = "Combos Tabla Oscuro", showBackground = true, widthDp = 1200, heightDp = 700)
@Composable
private fun CombosTablaOscuraPreview() {
    TiendaAppSaaSTheme(themeMode = ThemeMode.DARK) {
        Box(Modifier.padding(16.dp)) {
            CombosTabla(
                items = listOf(
                    ComboListadoResponse(1L, "Combo Dark", "Versión modo oscuro", "CMB-1", null, null, true),
                ),
                selectedId = null,
                compacta = false,
                onItemClick = {},
            )
        }
    }
}

/**
 * Mueve el foco de la tabla de combos al renglón [nuevo] (acotado a la lista)
 * y lo desplaza para que quede visible.
 */
private fun CoroutineScope.combosTablaMover(
    items: List<ComboListadoResponse>,
    focoItem: MutableState<Int>,
    listState: LazyListState,
    nuevo: Int
) {
    // An empty list leaves the focus state untouched.
    if (items.isEmpty()) return
    // Writes through the MutableState, so the caller's state sees the change. A request of -1
    // becomes 0, and one past the end becomes lastIndex.
    focoItem.value = nuevo.coerceIn(0, items.lastIndex)
    // The scroll runs in the receiver scope after the clamped index has been stored.
    launch { listState.mostrarItem(focoItem.value) }
}

// Splits the available width between the combo list card and, when open, the detail panel.
@Composable
private fun BoxWithConstraintsScope.CombosContenido(
    state: CombosUiState,
    viewModel: CombosViewModel,
    permisos: PermisosCombo
) {
    // The detail panel takes 45% of the width, kept within the design-system bounds.
    val anchoPanel = (maxWidth * 0.45f)
        .coerceIn(Dimens.ventasDetalleMinWidth, Dimens.ventasDetalleMaxWidth)
    // The list card has weight 1f, so it takes whatever width is left after the panel and the
    // spacing. Without a panel it takes the full width.
    Row(
        modifier = Modifier.fillMaxSize(),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
        verticalAlignment = Alignment.Top
    ) {
        AppElevatedCard(
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight()
        ) {
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Listado(state, viewModel, permisos)
            }
        }
        // Same condition that makes Listado compact, so the list narrows and drops its etiqueta
        // column at the same moment the panel appears. For example, a 1200dp maxWidth gives 540dp
        // for the panel before the bounds are applied.
        if (state.panelMode != ComboPanelMode.NONE) {
            ComboDetallePanel(
                state = state,
                viewModel = viewModel,
                permisos = permisos,
                modifier = Modifier
                    .width(anchoPanel)
                    .fillMaxHeight()
            )
        }
    }
}

/**
 * Entry body with a fixed priority: denied permission wins over the editor, and the editor wins
 * over the list.
 */
@Composable
internal fun CombosContentBody(
    state: CombosUiState,
    enEditor: Boolean,
    viewModel: CombosViewModel,
    unidadViewModel: UnidadMedidaViewModel,
    permisos: PermisosCombo
) {
    // Returns before the header is built, so a user without permission sees no search, refresh or
    // create controls.
    if (state.permisoDenegado) {
        StateViewContent(
            icon = AppIcons.lock,
            iconTint = AppTheme.colorScheme.error,
            title = "Acceso restringido",
            description = "No tienes el permiso necesario para ver los combos.",
            modifier = Modifier.fillMaxSize()
        )
        return
    }

    // The form takes the whole area, header included, while the editor is open.
    if (enEditor) {
        ComboFormPanel(
            state = state,
            viewModel = viewModel,
            unidadViewModel = unidadViewModel,
            modifier = Modifier.fillMaxSize()
        )
        return
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(
                start = Dimens.spaceExtraLarge,
                end = Dimens.spaceExtraLarge,
                bottom = Dimens.spaceExtraLarge
            )
    ) {
        Header(
            state = state,
            viewModel = viewModel,
            permisos = permisos
        )
        // BoxWithConstraints supplies the maxWidth that CombosContenido uses to size the detail
        // panel.
        BoxWithConstraints(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
        ) {
            CombosContenido(
                state = state,
                viewModel = viewModel,
                permisos = permisos
            )
        }
    }
}

@Composable
private fun SearchIcon(cs: ColorScheme) {
    AppIcon(
        icon = AppIcons.search,
        contentDescription = null,
        tint = cs.onSurfaceVariant
    )
}

/**
 * Opens the menu by writing to the shared MutableState, so any dropdown that reads the same state
 * expands.
 */
@Composable
private fun PageSizeButton(
    state: CombosUiState,
    menuPagina: MutableState<Boolean>
) {
    AppToolbarButton(
        onClick = { menuPagina.value = true },
        description = "Seleccionar cantidad por página",
        label = state.pageSize.toString(),
        trailingChevron = true
    )
}

private fun filtroTabLabel(tab: ComboFiltroTab): String = tab.label

/**
 * Selection is sent by id only. The highlight comes back through state.selectedId and the selected
 * check in CombosTabla.
 */
private fun seleccionarCombo(viewModel: CombosViewModel, item: ComboListadoResponse) {
    viewModel.seleccionar(item.id)
}

@Composable
private fun BoxScope.ListadoBody(
    visibles: List<ComboListadoResponse>,
    state: CombosUiState,
    compacta: Boolean,
    viewModel: CombosViewModel
) {
    val selectedId = state.selectedId
    // Remembered per viewModel, so the same lambda instance reaches CombosTabla on every
    // recomposition while the view model is unchanged.
    val onItemClick = remember(viewModel) {
        { item: ComboListadoResponse -> seleccionarCombo(viewModel, item) }
    }

    CombosTabla(
        items = visibles,
        selectedId = selectedId,
        compacta = compacta,
        onItemClick = onItemClick,
        modifier = Modifier
            .fillMaxSize()
    )
}

// Rows are not focusable on their own.
private fun FocusProperties.disableRowFocus() {
    // Same effect as the focusProperties block in ComboRowItem: a row never becomes a focus target
    // by itself.
    canFocus = false
}
