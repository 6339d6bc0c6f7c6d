/*
 * Jetpack Compose screens for an inventory count: a list panel that shows either the count's
 * registered products or its individual capture records, and a detail panel for one counted
 * product. Both panels read their slice of ConteosUiState and send every user action through
 * ConteoProductosCallbacks. The only state they keep themselves is list focus, scroll position and
 * a menu flag. The list panel picks loading, error, empty or list content from the loaded, loading
 * and error flags, and handles arrow keys and Enter itself to move a focus index, open a row or
 * send typed text to scanning. The detail panel derives a total quantity, a per-warehouse split
 * and a money line from the item response before it draws its header, bars and capture rows.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FormatListNumbered
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Tune
import androidx.compose.material.icons.outlined.AddShoppingCart
import androidx.compose.material.icons.outlined.FilterList
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.Place
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material.icons.outlined.StackedBarChart
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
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
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.ThemeMode
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.preferences.TAMANOS_PAGINA
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.aproxEntre
import com.gartadex.TiendaAppSaaS.core.util.aproxPor
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.core.util.mas
import com.gartadex.TiendaAppSaaS.feature.bodega.data.remote.response.BodegaResumenResponse
import com.gartadex.TiendaAppSaaS.feature.cliente.ui.InfoFila
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoItemResponse
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoItemResumenResponse
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoRegistroResponse
import com.gartadex.TiendaAppSaaS.feature.inventario.domain.textoCantidad
import com.gartadex.TiendaAppSaaS.feature.producto.ui.ProductoMiniatura
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.SubtleTag
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.TNUM
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.formatFechaLarga
import com.gartadex.TiendaAppSaaS.ui.common.components.AppChipsFiltros
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDropdownMenu
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppLinearProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMenuOption
import com.gartadex.TiendaAppSaaS.ui.common.components.AppPagination
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSwitch
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTonalButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppToolbarButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import com.gartadex.TiendaAppSaaS.ui.common.components.desktopPointer
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.EmptyStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorSeccionView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.LoadingStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.mostrarItem
import kotlinx.collections.immutable.persistentListOf
import kotlinx.collections.immutable.toPersistentList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Header for the inventory count screen, with its back, reload and close controls.
// When going back is not possible, the back control is replaced by a close control at the end.
@Composable
fun EncabezadoDestino(
    titulo: String,
    subtitulo: String?,
    cargando: Boolean,
    onVolver: () -> Unit,
    onRecargar: () -> Unit,
    puedeVolver: Boolean = true,
) {
    val cs = AppTheme.colorScheme
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                horizontal = Dimens.spaceMedium,
                vertical = Dimens.spaceLarge
            ),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Both the leading back button and the trailing close button call onVolver, so the caller
        // gets the same callback whichever icon is shown.
        if (puedeVolver) {
            AppTooltip(text = "Volver (Esc)") {
                AppIconButton(onClick = onVolver) {
                    AppIcon(AppIcons.ArrowBack, "Volver", tint = cs.onSurfaceVariant)
                }
            }
        }

        // weight(1f) gives the title column all the space between the buttons, so a long title
        // ellipsizes instead of pushing the reload button out of the row; without the back button,
        // the start padding keeps the title off the edge.
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(start = if (puedeVolver) 0.dp else Dimens.spaceMedium),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            AppText(
                text = titulo,
                style = AppTheme.typography.titleLarge,
                color = cs.onSurface,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )

            // When subtitulo is null the second text line is left out entirely, so the header
            // collapses to the title's height.
            if (subtitulo != null)
                AppText(
                    text = subtitulo,
                    style = AppTheme.typography.labelSmall,
                    color = cs.onSurfaceVariant,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
        }

        AppTooltip(text = "Recargar") {
            // The reload button is disabled while cargando is true, so a new reload cannot be
            // requested from here while one is still in progress.
            AppIconButton(onClick = onRecargar, enabled = !cargando) {
                AppIcon(AppIcons.Refresh, "Recargar", tint = cs.onSurfaceVariant)
            }
        }

        if (!puedeVolver) {
            AppTooltip(text = "Cerrar (Esc)") {
                AppIconButton(onClick = onVolver) {
                    AppIcon(AppIcons.Close, "Cerrar", tint = cs.onSurfaceVariant)
                }
            }
        }
    }
}

/**
 * Panel de productos registrados / registros del conteo: búsqueda, filtros, orden y paginación.
 */
@Composable
fun ConteoProductosRegistradosPanel(
    state: ConteosUiState,
    callbacks: ConteoProductosCallbacks,
    modifier: Modifier = Modifier,
) {
    val cs = AppTheme.colorScheme
    // Every value below is read from st, the productosRegistrados slice; state itself is only used
    // for bodegas and thumbs.
    val st = state.productosRegistrados
    val listState = rememberLazyListState()
    // This scope launches the scroll calls made from the key handler, which runs outside
    // composition and cannot call the suspending scroll functions directly.
    val scope = rememberCoroutineScope()
    // Índice enfocado de la lista; -1 = ninguno. Se reinicia al cambiar la lista.
    val foco = remember(st.items, st.registros) { mutableStateOf(-1) }
    val focoBusqueda = remember { FocusRequester() }
    // Foco al buscador al entrar.
    LaunchedEffect(Unit) { runCatching { focoBusqueda.requestFocus() } }
    // Jumps back to the top when the page, the view, either sort order or the warehouse filter
    // changes, so a new result set never opens at the scroll offset of the previous one; changes
    // to the query alone do not trigger it.
    LaunchedEffect(st.paginaActual, st.vista, st.orden, st.ordenRegistros, st.bodegaId) {
        listState.scrollToItem(0)
    }

    // Navegación por teclado interceptada a nivel del panel (preview).
    val keyModifier = modifier.onPreviewKeyEvent { ev ->
        if (ev.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
        // Only key-down events are handled, and Down and Up return true so nothing below the panel
        // also reacts to them. For example, with 5 rows on screen and focus on row 4, Down asks
        // for 5 and mover clamps it back to 4.
        when (ev.key) {
            Key.DirectionDown -> { st.mover(scope, foco, listState, foco.value + 1); true }
            Key.DirectionUp -> {
                // With no focus (-1), Up goes to the first row instead of asking for -2; from row
                // 0 it asks for -1, which mover clamps to 0.
                st.mover(scope, foco, listState, if (foco.value < 0) 0 else foco.value - 1); true
            }
            Key.Enter, Key.NumPadEnter -> {
                // Intro: abre la tarjeta enfocada; si no hay foco y el texto son 8–14 dígitos
                // (código de barras) o no hay resultados, lo envía al escaneo.
                val texto = st.query.trim()
                // With no focus, getOrNull(-1) yields null, so nothing opens and the typed text
                // decides. A 13-digit text goes to onEscanear at once, while a text such as "abc"
                // goes there only after a finished load has come back with an empty list.
                if (!st.abrirEnfocada(foco, callbacks) && texto.isNotEmpty()) {
                    if (texto.all { it.isDigit() } && texto.length in 8..14) {
                        callbacks.onEscanear(texto)
                    } else if (st.cargado && !st.cargando && st.listaVacia) {
                        // Sin coincidencias para lo que se tecleó.
                        callbacks.onEscanear(texto)
                    }
                }
                // Enter is always consumed, even when it neither opens a row nor scans, so it
                // never reaches the search field underneath.
                true
            }
            else -> false
        }
    }
    // keyModifier already carries the caller's modifier, so the caller's sizing and the key
    // interception both apply to this column.
    Column(modifier = keyModifier) {
        EncabezadoDestino(
            titulo = if (st.esVistaRegistros) "Registros del conteo" else "Productos registrados",
            subtitulo = subtituloProductos(st),
            cargando = st.cargando,
            onVolver = callbacks.onVolver,
            onRecargar = callbacks.onRecargar,
        )

        // Búsqueda + orden/filtros
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = Dimens.SpaceExtraLarge),
            horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceMedium),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // focusRequester ties the field to focoBusqueda, which is the target of the initial
            // focus request.
            AppTextField(
                value = st.query,
                onValueChange = callbacks.onQuery,
                modifier = Modifier.weight(1f).focusRequester(focoBusqueda),
                placeholder = "Buscar o escanear producto",
                leadingIcon = { AppIcon(imageVector = Icons.Default.Search, contentDescription = null, tint = cs.onSurfaceVariant) },
            )
            // The button's container and border colours change when filtrosActivos is above zero,
            // which is the only visual sign that filters apply.
            AppTooltip(text = "Orden y filtros") {
                AppIconButton(
                    onClick = callbacks.onAbrirFiltros,
                    contentDescription = "Orden y filtros",
                    containerColor = if (st.filtrosActivos > 0) AppTheme.colorScheme.primaryContainer else AppTheme.colorScheme.surface,
                    borderColor = if (st.filtrosActivos > 0) AppTheme.colorScheme.outlineVariant else AppTheme.colorScheme.outline,
                    shape = RoundedCornerShape(Dimens.CornerRadiusMedium),
                ) {
                    AppIcon(imageVector = Icons.Default.Tune, contentDescription = "Orden y filtros", tint = AppTheme.colorScheme.onSurface)
                }
            }
        }

        // Guía de búsqueda mínima.
        if (st.busquedaIncompleta) {
            AppText(
                text = "Escribe al menos 3 caracteres para buscar",
                modifier = Modifier.padding(start = Dimens.SpaceExtraLarge, top = Dimens.SpaceSmall),
                color = cs.onSurfaceVariant,
                style = AppTheme.typography.labelSmall,
            )
        }

        // Nota de métricas estimadas (solo en registros con costo visible).
        if (st.esVistaRegistros && st.puedeVerCostoTotal) {
            AppText(
                text = "Los valores son estimados con el costo actual del producto",
                modifier = Modifier.padding(start = Dimens.SpaceExtraLarge, top = Dimens.SpaceSmall),
                color = cs.onSurfaceVariant,
                style = AppTheme.typography.labelSmall,
            )
        }

        // An empty chip list swaps the chip row for a plain spacer, so the gap above the list
        // stays the same whether or not filters are set.
        val chips = chipsFiltrosProductos(st, state.bodegas)
        if (chips.isNotEmpty()) {
            AppChipsFiltros(
                chips = chips,
                onQuitar = callbacks.onQuitarFiltro,
                onLimpiar = callbacks.onLimpiarFiltros,
                modifier = Modifier.padding(horizontal = Dimens.SpaceExtraLarge, vertical = Dimens.SpaceMedium),
            )
        } else {
            Spacer(Modifier.height(Dimens.SpaceMedium))
        }

        // The thin progress bar is drawn only after the first load; before that, the full
        // LoadingStateView in the body shows progress instead.
        if (st.cargado && st.cargando) {
            AppLinearProgressIndicator(modifier = Modifier.fillMaxWidth())
        }
        // When data already exists, an error is shown as an inline section above the stale list
        // rather than replacing it; retrying calls the same onRecargar as the header.
        if (st.cargado && st.error != null) {
            ErrorSeccionView(
                mensaje = st.error,
                onReintentar = callbacks.onRecargar,
                cargando = st.cargando,
                modifier = Modifier.padding(horizontal = Dimens.SpaceExtraLarge),
            )
        }

        when {
            // Branch order matters. An error before the first load wins over the loading view, and
            // the empty check is reached only once loaded. Each branch takes weight(1f), so the
            // header stays at the top and the footer stays at the bottom.
            !st.cargado && st.error != null -> ErrorStateView(
                description = st.error,
                onRefresh = callbacks.onRecargar,
                modifier = Modifier.weight(1f).fillMaxWidth(),
            )
            !st.cargado -> LoadingStateView(modifier = Modifier.weight(1f).fillMaxWidth())
            st.listaVacia -> VacioProductos(st, Modifier.weight(1f).fillMaxWidth())
            // Both list branches share listState, so the scroll reset and keyboard navigation work
            // the same in either view.
            st.esVistaRegistros -> LazyColumn(
                modifier = Modifier.weight(1f).fillMaxWidth(),
                state = listState,
                contentPadding = PaddingValues(horizontal = Dimens.SpaceLarge),
            ) {
                registrosLazyContent(st, state, callbacks, foco)
            }
            else -> LazyColumn(
                modifier = Modifier.weight(1f).fillMaxWidth(),
                state = listState,
                contentPadding = PaddingValues(horizontal = Dimens.SpaceLarge),
            ) {
                itemsLazyContent(st, state, callbacks, foco)
            }
        }

        // The pagination footer is hidden until the first load finishes and whenever the list is
        // empty.
        if (st.cargado && !st.listaVacia) {
            PiePaginacion(st, callbacks)
        }
    }

    // The filter dialog is placed outside the Column, so it is not part of the panel layout; it is
    // shown whenever mostrarFiltros is true.
    if (st.mostrarFiltros) {
        ConteoProductosFiltrosDialog(
            st = st,
            bodegas = state.bodegas,
            onAplicar = callbacks.onAplicarFiltros,
            onLimpiar = callbacks.onLimpiarFiltros,
            onCerrar = callbacks.onCerrarFiltros,
        )
    }
}

/**
 * Chips de los filtros activos (bodega y persona). Si la bodega no está en la lista, se muestra su número.
 */
fun chipsFiltrosProductos(
    st: ProductosRegistradosState,
    bodegas: List<BodegaResumenResponse>,
): List<Pair<ProductosRegistradosCampo, String>> = buildList {
    // The warehouse chip comes first and the person chip second. An id missing from bodegas, for
    // example 7, is shown as "Bodega #7".
    st.bodegaId?.let { id -> add(ProductosRegistradosCampo.BODEGA to (bodegas.firstOrNull { it.id == id }?.nombre ?: "Bodega #$id")) }
    // The person chip uses nombrePersonaFiltrada directly as its label, with no lookup.
    st.nombrePersonaFiltrada?.let { add(ProductosRegistradosCampo.PERSONA to it) }
}

/**
 * Subtítulo del encabezado. En la vista de productos cuenta los productos; en la de registros cuenta las capturas.
 * En la vista de productos cambia a "X de Y" cuando hay recorte.
 */
private fun subtituloProductos(st: ProductosRegistradosState): String? = when {
    // Before the first load there is no subtitle, so the header shows only the title. Example:
    // with hayRecorte, a totalFiltro of 12 and a totalItems of 40, the result is "12 de 40
    // producto(s)".
    !st.cargado -> null
    !st.esVistaRegistros && !st.hayRecorte -> "${st.totalItems} producto(s) en el conteo"
    !st.esVistaRegistros -> "${st.totalFiltro} de ${st.totalItems} producto(s)"
    // The records view never uses totalItems; it counts only totalFiltro and names the filtered
    // person when there is one.
    st.nombrePersonaFiltrada != null -> "${st.totalFiltro} captura(s) de ${st.nombrePersonaFiltrada}"
    else -> "${st.totalFiltro} captura(s) en el conteo"
}

/**
 * Estado vacío de la lista de productos, con textos distintos según la causa.
 * (1) Se buscó un código o nombre que no existe. (2) Hay filtros activos y ninguno cumple. (3) Sencillamente no se ha contado nada todavía.
 * El de registros arranca vacío, es lo normal hasta que alguien empiece a teclear.
 */
@Composable
private fun VacioProductos(
    st: ProductosRegistradosState,
    modifier: Modifier,
) {
    when {
        // A search beats active filters when both apply. The title quotes escaneadoNombre when
        // present, otherwise the trimmed query.
        st.busquedaActiva -> EmptyStateView(
            icon = AppIcons.searchOff,
            title = "Sin resultados para \"${st.escaneadoNombre ?: st.query.trim()}\"",
            description = if (st.esVistaRegistros) "Nadie capturó ese producto en este conteo."
            else "Ese producto no está registrado en este conteo todavía.",
            modifier = modifier,
        )
        st.filtro.hayFiltros -> EmptyStateView(
            icon = AppIcons.searchOff,
            title = "Nada con estos filtros",
            description = if (st.esVistaRegistros) "Ninguna captura del conteo cumple lo que estás filtrando."
            else "Ningún producto del conteo cumple lo que estás filtrando.",
            modifier = modifier,
        )
        st.esVistaRegistros -> EmptyStateView(
            icon = AppIcons.formatListBulleted,
            title = "Todavía no hay capturas",
            description = "Cada vez que alguien teclee una cantidad aparece una fila acá.",
            modifier = modifier,
        )
        else -> EmptyStateView(
            icon = AppIcons.inventory2,
            title = "Todavía no hay productos",
            description = "Los productos aparecen acá conforme los vas capturando.",
            modifier = modifier,
        )
    }
}

// Draws one already registered product row of the counting panel: its thumbnail, name, code,
// captured quantity and capture count, with a focus border when selected.
@Composable
private fun FilaProductoRegistrado(
    item: ConteoItemResumenResponse,
    thumb: String?,
    enfocada: Boolean,
    onClick: () -> Unit,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // The fallback name is used both as the row text and as the first argument to
    // ProductoMiniatura.
    val nombre = item.productoNombre ?: "Producto #${item.productoId}"
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.small)
            .then(if (enfocada) Modifier.border(Dimens.focusBorderWidth, cs.primary, AppTheme.shapes.small) else Modifier)
            .appHover()
            .desktopPointer()
            .clickable(onClick = onClick)
            .padding(horizontal = Dimens.spaceMedium, vertical = Dimens.spaceMedium),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        ProductoMiniatura(nombre, thumb)
        Column(modifier = Modifier.weight(1f)) {
            AppText(
                nombre,
                color = cs.onSurface,
                fontWeight = FontWeight.SemiBold,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                style = ty.bodyMedium,
            )
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)
            ) {
                // The estado string must match exactly; any other value, or null, shows no tag.
                if (item.estado == "RECHAZADO_CON_STOCK") {
                    SubtleTag(
                        "Ya tenía stock",
                        bg = cs.errorContainer,
                        fg = cs.onErrorContainer
                    )
                }
                // A null or blank product code leaves the row without a code line instead of
                // showing an empty text.
                item.productoCodigo?.takeIf { it.isNotBlank() }?.let {
                    AppText(
                        it,
                        color = cs.onSurfaceVariant,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        style = ty.labelSmall,
                    )
                }
            }
        }
        Column(horizontalAlignment = Alignment.End) {
            Row(verticalAlignment = Alignment.Bottom, horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
                // A null cantidadEfectiva shows a dash, and the unit next to it is skipped when it
                // is null or blank.
                AppText(
                    item.cantidadEfectiva?.let { textoCantidad(it) } ?: "—",
                    color = cs.primary,
                    fontWeight = FontWeight.Bold,
                    style = ty.titleSmall.merge(TNUM),
                )
                item.unidadMedida?.takeIf { it.isNotBlank() }?.let {
                    AppText(
                        it,
                        color = cs.primary,
                        style = ty.labelSmall,
                    )
                }
            }
            // Only a count of exactly 1 uses the singular; 0 reads "0 capturas".
            AppText(
                if (item.totalCapturas == 1) "1 captura" else "${item.totalCapturas} capturas",
                color = cs.onSurfaceVariant,
                style = ty.labelSmall,
            )
        }
        AppIcon(AppIcons.chevronRight, null, Modifier.size(20.dp), cs.onSurfaceVariant)
    }
}

/**
 * Footer of the list panel: the "Mostrando X de Y" summary, a page-size menu built from
 * TAMANOS_PAGINA, and the page switcher. The menu's open flag lives only in this composable.
 */
@Composable
private fun PiePaginacion(
    st: ProductosRegistradosState,
    callbacks: ConteoProductosCallbacks
) {
    // Selector de tamaño de página
    var menu by remember { mutableStateOf(false) }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = Dimens.SpaceExtraLarge, vertical = Dimens.SpaceSmall),
        horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceMedium),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // filasEnPantalla is the row count on the current page and totalFiltro the count across
        // all pages, for example "Mostrando 20 de 57".
        AppText(
            "Mostrando ${st.filasEnPantalla} de ${st.totalFiltro}",
            style = AppTheme.typography.labelSmall,
            color = AppTheme.colorScheme.onSurfaceVariant,
            maxLines = 1
        )
        Box {
            AppTooltip("Seleccionar cantidad por página") {
                // The open and dismiss lambdas are remembered, so they keep the same identity
                // across recompositions.
                IconButton(onClick = remember { { menu = true } }) {
                    AppIcon(Icons.Filled.FormatListNumbered, contentDescription = null)
                }
            }
            AppDropdownMenu(
                expanded = menu,
                onDismiss = remember { { menu = false } },
                options = TAMANOS_PAGINA.map { n ->
                    AppMenuOption(
                        label = "$n por página",
                        onClick = remember(callbacks, n) { { callbacks.onTamano(n) } },
                        selected = n == st.tamanoPagina
                    )
                }
            )
        }

        // weight(1f) gives the page switcher the width left over after the summary text and the
        // menu button.
        AppPagination(
            paginaActual = st.paginaActual,
            totalPaginas = st.totalPaginas,
            cargando = st.cargando,
            onPage = callbacks.onPagina,
            modifier = Modifier.weight(1f)
        )
    }
}

/**
 * Detail panel for one product of the count: its header, a per-warehouse split, the list of
 * captures with per-capture deletion and a fixed button to remove the whole product. Permissions
 * combine the caller's flags with the count and item states, and a pending confirmation
 * (confirmarItem) disables every destructive button until its dialog closes.
 */
@Composable
fun ConteoProductoDelConteoPanel(
    state: ConteosUiState,
    puedeCapturar: Boolean,
    puedeQuitar: Boolean,
    callbacks: ConteoProductosCallbacks,
    modifier: Modifier = Modifier,
) {
    val cs = AppTheme.colorScheme
    val st = state.productoDelConteo
    val item = st.item
    val detalle = state.detalle
    // A null detalle counts as not a draft, so deleting and removing stay unavailable until the
    // count's detail is known.
    val esBorrador = detalle?.estado == "BORRADOR"
    // A capture can be deleted only when all three hold. For example, a draft count where the user
    // may capture but the item's estado is not "EN_CONTEO" shows no delete icons.
    val puedeEliminar = esBorrador && puedeCapturar && item?.estado == "EN_CONTEO"
    // While a confirmation is pending, the delete icons and the remove button stay visible but
    // disabled.
    val ocupado = state.confirmarItem != null

    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.Start,
    ) {
        EncabezadoDestino(
            titulo = item?.productoNombre ?: "Producto del conteo",
            subtitulo = item?.productoCodigo?.takeIf { it.isNotBlank() },
            cargando = st.cargando,
            onVolver = callbacks.onVolver,
            onRecargar = callbacks.onRecargar,
        )
        // The progress bar appears only over an already loaded item; with no item, the
        // LoadingStateView below covers that case.
        if (item != null && st.cargando) AppLinearProgressIndicator(Modifier.fillMaxWidth())

        when {
            // With no item, an error takes precedence over the loading view; once an item exists,
            // errors appear inline above its content.
            item == null && st.error != null -> ErrorStateView(
                description = st.error,
                onRefresh = callbacks.onRecargar,
                modifier = Modifier.weight(1f).fillMaxWidth(),
            )

            item == null -> LoadingStateView(modifier = Modifier.weight(1f).fillMaxWidth())

            else -> {
                val registros = item.registros.orEmpty()
                // The backend's cantidadContada is used when present. Otherwise the cantidadBase
                // of every record is summed with nulls as zero; for example, records of 2, null
                // and 3 give 5.
                val total = item.cantidadContada ?: registros.fold(Decimal.ZERO) { acc, r ->
                    acc.mas(r.cantidadBase ?: Decimal.ZERO)
                }

                Column(
                    modifier = Modifier
                        .weight(1f)
                        .verticalScroll(rememberScrollState())
                        .padding(horizontal = Dimens.spaceExtraLarge),
                    verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
                    horizontalAlignment = Alignment.Start,
                ) {
                    if (st.error != null) {
                        ErrorSeccionView(
                            mensaje = st.error,
                            onReintentar = callbacks.onRecargar,
                            cargando = st.cargando,
                        )
                    }

                    // Cabecera: foto del producto + identidad + total.
                    CabeceraProducto(item, state.thumbs[item.productoId], registros, total)

                    // The split is computed on each recomposition from the item and its records;
                    // an empty result hides both the heading and the bars.
                    val reparto = repartoPorBodega(item, registros)
                    if (reparto.isNotEmpty()) {
                        AppText(
                            text = "Repartido en ${reparto.size} bodega(s)",
                            style = AppTheme.typography.labelLarge,
                            color = cs.onSurface,
                            fontWeight = FontWeight.SemiBold,
                        )
                        // Each bar is measured against the same total shown in the header, so the
                        // bars only add up to 100% when the split sums to that total.
                        reparto.forEach { BodegaBarra(it, total, item.unidadMedida) }
                    }

                    AppText(
                        text = if (registros.isEmpty()) "Capturas" else "Capturas (${registros.size} registros)",
                        style = AppTheme.typography.labelLarge,
                        color = cs.onSurface,
                        fontWeight = FontWeight.SemiBold,
                    )

                    if (registros.isEmpty()) {
                        AppText(
                            text = "Este producto está en el conteo pero todavía no tiene capturas.",
                            style = AppTheme.typography.labelSmall,
                            color = cs.onSurfaceVariant,
                        )
                    }
                    // A divider goes between captures but not before the first. The delete lambda
                    // is remembered per callbacks, item and record, so each row keeps a stable
                    // handler.
                    registros.forEachIndexed { index, reg ->
                        if (index > 0) AppDivider()
                        CapturaDelProducto(
                            reg = reg,
                            unidadBase = item.unidadMedida,
                            puedeEliminar = puedeEliminar,
                            habilitado = !ocupado,
                            onEliminar = remember(callbacks, item, reg) {
                                { callbacks.onEliminarRegistro(item, reg) }
                            },
                        )
                    }
                    Spacer(Modifier.height(Dimens.spaceLarge))
                }

                // Accion de layout fijo abajo, fuera del scroll: quitar el producto entero.
                if (esBorrador && puedeQuitar) {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(
                                horizontal = Dimens.spaceExtraLarge,
                                vertical = Dimens.spaceLarge,
                            ),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        // The whole item goes to onQuitar. This button sits outside the scrolling
                        // column, so it stays visible at the bottom however long the capture list
                        // is.
                        AppTonalButton(
                            onClick = remember(callbacks, item) { { callbacks.onQuitar(item) } },
                            modifier = Modifier.fillMaxWidth(),
                            enabled = !ocupado,
                        ) { AppText("Quitar producto del conteo") }
                    }
                }
            }
        }
    }

    // The confirmation dialog is driven only by confirmarItem; confirming and closing both go back
    // through callbacks, which are expected to clear it.
    state.confirmarItem?.let {
        ConfirmarAccionItemDialog(
            state = it,
            onConfirmar = callbacks.onConfirmarAccionItem,
            onCerrar = callbacks.onCerrarAccionItem,
        )
    }
}

// Cabecera de la tarjeta de producto: miniatura, estado, cantidad contada, fechas de captura,
// stock del sistema, diferencia e importe.
@Composable
private fun CabeceraProducto(
    item: ConteoItemResponse,
    thumb: String?,
    registros: List<ConteoRegistroResponse>,
    total: Decimal
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
        verticalAlignment = Alignment.Top
    ) {
        // The same fallback name as the list rows is passed to the thumbnail when productoNombre
        // is null.
        ProductoMiniatura(item.productoNombre ?: "Producto #${item.productoId}", thumb)
        Column(
            Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
            horizontalAlignment = Alignment.Start
        ) {
            ConteoItemEstadoChip(item.estado)
            Row(
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
                verticalAlignment = Alignment.Bottom
            ) {
                // total comes from the caller, so the header shows the backend count when present
                // or the summed records otherwise.
                AppText(textoCantidad(total), style = ty.headlineMedium.merge(TNUM), color = cs.onSurface, fontWeight = FontWeight.Bold, maxLines = 1)
                item.unidadMedida?.takeIf { it.isNotBlank() }?.let {
                    AppText(it, style = ty.titleSmall, color = cs.onSurfaceVariant)
                }
            }
            // Resumen de capturas: cuántas veces se contó este producto y en qué fechas.
            AppText("contadas en ${registros.size} captura(s)", style = ty.labelSmall, color = cs.onSurfaceVariant)
            // First and last follow the list order as received, with no sorting here; with a
            // single capture, both rows show the same date.
            registros.firstOrNull()?.fechaRegistro?.let {
                InfoFila(AppIcons.schedule, "Primera", formatFechaLarga(it))
            }
            registros.lastOrNull()?.fechaRegistro?.let {
                InfoFila(AppIcons.schedule, "Última", formatFechaLarga(it))
            }
            // The system stock line appears only when cantidadSistema is present. trim drops the
            // trailing space left when unidadMedida is null, and the difference line is nested, so
            // it never shows without the system line.
            item.cantidadSistema?.let { sis ->
                InfoFila(AppIcons.inventory2, "Sistema", "${textoCantidad(sis)} ${item.unidadMedida ?: ""}".trim())
                item.diferencia?.let { dif ->
                    InfoFila(AppIcons.scale, "Diferencia", if (dif.signum() > 0) "+${textoCantidad(dif)}" else textoCantidad(dif))
                }
            }
            DineroItem(item, total)
        }
    }
}

/**
 * Renglón de dinero de un item: el valor principal y, cuando puede verlo y conoce el
 * costo, el unitario. Si el backend no manda `costoTotal` (o no puede verlo), se muestra
 * aprox = total × costo base, marcado como "Estimado".
 */
@Composable
private fun DineroItem(item: ConteoItemResponse, total: Decimal) {
    val colors = AppTheme.colorScheme
    val type = AppTheme.typography
    // Trace: with costoUnitario null, costoReferenciaEstimado 10, puedeVerCostoUnitario true and
    // no visible costoTotal, estimado is true, costoBase is 10 and the shown value is
    // total.aproxPor(10), tagged "Estimado", labelled "Costo ref." and followed by the note.
    val estimado = item.costoUnitario == null
    val costoBase = item.costoUnitario ?: item.costoReferenciaEstimado
    // A zero or negative base cost counts as not visible, so neither the unit line nor an estimate
    // is shown from it.
    val puedeUnitario = item.puedeVerCostoUnitario == true && costoBase != null && costoBase.signum() > 0
    // Real si el backend lo mandó y puede verlo; si no, el aproximado con el costo base.
    val totalReal = item.costoTotal?.takeIf { item.puedeVerCostoTotal == true }
    // The estimate exists only when the unit cost is visible, so a user allowed neither cost sees
    // no money at all.
    val totalEstimado = costoBase?.takeIf { puedeUnitario }?.let { total.aproxPor(it) }
    val mostrar = totalReal ?: totalEstimado
    // Sin unitario visible ni valor: no hay nada de dinero que mostrar.
    if (!puedeUnitario && mostrar == null) return

    if (mostrar != null) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            verticalAlignment = Alignment.CenterVertically
        ) {
            AppText(
                text = mostrar.formatCurrencyWithSymbol(),
                style = type.titleMedium.merge(TNUM),
                fontWeight = FontWeight.Bold,
                color = colors.onSurface,
                maxLines = 1
            )
            // The tag depends on whether the value came from costoTotal, not on estimado, so a
            // backend total shown next to a reference cost carries no tag.
            if (totalReal == null) {
                SubtleTag(
                    text = "Estimado",
                    containerColor = colors.tertiaryContainer,
                    contentColor = colors.onTertiaryContainer
                )
            }
        }
    }
    if (puedeUnitario && costoBase != null) {
        // The label follows the source of costoBase: "Costo unit." for the backend's
        // costoUnitario, "Costo ref." for the reference estimate.
        val prefijo = if (estimado) "Costo ref." else "Costo unit."
        AppText(
            text = "$prefijo ${costoBase.formatCurrencyWithSymbol()}/${item.unidadMedida ?: ""}".trim(),
            style = type.bodySmall,
            color = colors.onSurfaceVariant
        )
    }
    // Con costo de referencia, el valor mostrado es aproximado: se aclara al usuario.
    if (estimado && mostrar != null) {
        AppText(
            text = "Estimado con el costo de referencia; el real se fija al sembrar.",
            style = type.labelSmall,
            color = colors.onSurfaceVariant
        )
    }
}

/**
 * Desglose de lo contado por bodega. Usa la partición por bodega del backend
 * (`item.bodegas`); si no viene, se reconstruye agrupando por `bodegaId` los registros
 * contados, ordenados de mayor a menor cantidad.
 */
private fun repartoPorBodega(
    item: ConteoItemResponse,
    registros: List<ConteoRegistroResponse>
): List<RepartoBodega> {
    // The backend partition is used as sent, in its own order and without re-sorting; a null
    // cantidadContada counts as zero.
    val delBackend = item.bodegas.orEmpty()
    if (delBackend.isNotEmpty()) {
        return delBackend.map {
            RepartoBodega(it.bodegaNombre ?: "Bodega #${it.bodegaId}", it.cantidadContada ?: Decimal.ZERO)
        }
    }
    // Fallback path: records are grouped by bodegaId, and each group takes the first non-null
    // warehouse name and the sum of its cantidadBase, nulls as zero.
    return registros.groupBy { it.bodegaId }
        .map { (bodegaId, filas) ->
            RepartoBodega(
                nombre = filas.firstNotNullOfOrNull { it.bodegaNombre } ?: "Bodega #$bodegaId",
                cantidad = filas.fold(Decimal.ZERO) { acc, r -> acc.mas(r.cantidadBase ?: Decimal.ZERO) }
            )
        }
        .sortedByDescending { it.cantidad.toString().toDoubleOrNull() ?: 0.0 }
}

/** Barra de participación de una bodega en el stock. */
@Composable
private fun BodegaBarra(
    bodega: RepartoBodega,
    total: Decimal,
    unidad: String?,
) {
    val cs = AppTheme.colorScheme
    // The fraction is 0 when the total is zero or negative, and also when aproxEntre returns null
    // or a string that does not parse as Float.
    val fraccion = if (total.signum() > 0)
        bodega.cantidad.aproxEntre(total, 4)?.toString()?.toFloatOrNull() ?: 0f
    else 0f
    Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
        Row(
            verticalAlignment = Alignment.Bottom,
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        ) {
            AppText(
                text = bodega.nombre,
                modifier = Modifier.weight(1f),
                color = cs.onSurface,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = AppTheme.typography.bodyMedium,
            )
            AppText(
                text = "${bodega.cantidad.textoCantidad()}${unidad?.takeIf { it.isNotBlank() }?.let { " $it" }.orEmpty()}",
                color = cs.onSurface,
                fontWeight = FontWeight.Bold,
                style = AppTheme.typography.bodyMedium.merge(TNUM),
            )
            AppText(
                text = "${(fraccion * 100).toInt()}%",
                modifier = Modifier.width(36.dp),
                color = cs.onSurfaceVariant,
                style = AppTheme.typography.labelSmall,
            )
        }
        // The progress lambda reads the same fraction as the percentage text, so the bar and the
        // number always agree.
        AppLinearProgressIndicator(
            progress = { fraccion },
            modifier = Modifier.fillMaxWidth(),
        )
    }
}

/**
 * Una captura dentro de un grupo de producto: hora y fecha del registro, cantidad contada
 * (en presentación y, si aplica, equivalencia en base), bodega donde se contó y quién lo
 * registró.
 *
 * [habilitado] gobierna el botón de eliminar, que solo se muestra si [puedeEliminar].
 */
@Composable
private fun CapturaDelProducto(
    reg: ConteoRegistroResponse,
    unidadBase: String?,
    puedeEliminar: Boolean,
    habilitado: Boolean,
    onEliminar: () -> Unit,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    val base = reg.cantidadBase
    // The base-unit equivalence is shown only when the capture used a presentation and its base
    // quantity is known.
    val enPresentacion = reg.presentacionId != null && base != null
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Hora como dato principal.
        Column(modifier = Modifier.width(84.dp)) {
            AppText(
                text = horaRegistro(reg.fechaRegistro),
                style = ty.labelLarge.merge(TNUM),
                color = cs.onSurface,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
            )
            AppText(
                text = reg.fechaRegistro?.take(10)?.split("-")?.reversed()?.joinToString("/").orEmpty(),
                style = ty.labelSmall.merge(TNUM),
                color = cs.onSurfaceVariant,
                maxLines = 1,
            )
        }

        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
        ) {
            // Cantidad contada en presentación (dato principal) + equivalencia en base.
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
            ) {
                AppText(
                    text = (reg.cantidadPresentacion ?: base)?.textoCantidad() ?: "—",
                    style = ty.titleMedium.merge(TNUM),
                    color = cs.onSurface,
                    fontWeight = FontWeight.Bold,
                )
                AppText(
                    text = reg.presentacionNombre ?: reg.unidadBaseAbreviatura ?: unidadBase.orEmpty(),
                    style = ty.bodySmall,
                    color = cs.onSurface,
                    maxLines = 1,
                )
                // Example: 2 boxes equivalent to 24 base units show "2 box → 24 und", with the
                // arrow and the base figure in the primary colour.
                if (enPresentacion && base != null) {
                    AppIcon(
                        AppIcons.arrowForward,
                        contentDescription = null,
                        modifier = Modifier.size(14.dp),
                        tint = cs.primary,
                    )
                    AppText(
                        text = "${base.textoCantidad()} ${reg.unidadBaseAbreviatura ?: unidadBase.orEmpty()}".trim(),
                        style = ty.labelMedium.merge(TNUM),
                        color = cs.primary,
                        maxLines = 1,
                    )
                }
            }
            // Bodega + registrado por, segunda línea discreta.
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            ) {
                // A null or blank warehouse name shows no tag, and the registrant's name then
                // starts the line on its own.
                reg.bodegaNombre?.takeIf { it.isNotBlank() }?.let { bodega ->
                    SubtleTag(
                        text = bodega,
                        bg = cs.secondaryContainer,
                        fg = cs.onSecondaryContainer,
                    )
                }
                AppText(
                    text = reg.registradoPorNombre.orEmpty(),
                    style = ty.labelSmall,
                    color = cs.onSurfaceVariant,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }

        // Acción por captura: eliminar.
        if (puedeEliminar) {
            // The icon exists only with puedeEliminar; habilitado merely greys it out, so an
            // ongoing confirmation never makes it disappear.
            AppTooltip(
                text = "Eliminar captura",
            ) {
                IconButton(
                    onClick = onEliminar,
                    enabled = habilitado,
                ) {
                    AppIcon(
                        AppIcons.delete,
                        contentDescription = "Eliminar captura",
                        tint = cs.error,
                        modifier = Modifier.size(Dimens.iconSize),
                    )
                }
            }
        }
    }
}

// -----------------------------------------------------------------------------
// Helpers privados
// -----------------------------------------------------------------------------

// --- navegación por teclado ----------------------------------------------------

private fun ProductosRegistradosState.mover(
    scope: CoroutineScope,
    foco: MutableState<Int>,
    listState: LazyListState,
    destino: Int,
) {
    // An empty page leaves the focus as it is, since there is no valid index to clamp to.
    if (filasEnPantalla == 0) return
    // The target is clamped to the rows on screen. With 5 rows, 7 becomes 4 and -1 becomes 0.
    foco.value = destino.coerceIn(0, filasEnPantalla - 1)
    // Scrolling runs in the panel's coroutine scope, so the focused row is brought into view after
    // the index changes.
    scope.launch { listState.mostrarItem(foco.value) }
}

private fun ProductosRegistradosState.abrirEnfocada(
    foco: MutableState<Int>,
    callbacks: ConteoProductosCallbacks,
): Boolean {
    // The index is read from the list of the active view; the records view opens the parent item
    // (itemId), not the record itself.
    val id = if (esVistaRegistros)
        registros.getOrNull(foco.value)?.itemId
    else
        items.getOrNull(foco.value)?.id
    // Returns true only when a row was opened, which lets the Enter handler fall back to scanning
    // the typed text.
    id?.let { callbacks.onAbrirProducto(it) }
    return id != null
}

/** Icono de lupa del campo de búsqueda. */
@Composable
private fun IconoBusqueda(cs: ColorScheme) {
    AppIcon(AppIcons.Search, null, tint = cs.onSurfaceVariant)
}

/** Botón Filtros unificado: abre orden + filtros, con el número de filtros activos como badge. */
@Composable
private fun BotonOrdenYFiltros(
    st: ProductosRegistradosState,
    callbacks: ConteoProductosCallbacks,
) {
    AppToolbarButton(
        onClick = callbacks.onAbrirFiltros,
        description = "Orden y filtros",
        icon = AppIcons.FilterList,
        label = st.filtrosActivos.takeIf { it > 0 }?.toString(),
        selected = st.filtrosActivos > 0,
    )
}

private fun LazyListScope.registrosLazyContent(
    st: ProductosRegistradosState,
    state: ConteosUiState,
    callbacks: ConteoProductosCallbacks,
    focoDelegate: MutableState<Int>,
) {
    // Rows are keyed by record id, so focus and scroll follow the same record when the list
    // changes. A click opens the record's parent item through itemId, the same target as Enter.
    itemsIndexed(
        items = st.registros,
        key = { _, it -> it.id },
    ) { idx, item ->
        FilaRegistroAuditoria(
            registro = item,
            thumb = state.thumbs[item.productoId],
            enfocada = idx == focoDelegate.value,
            onClick = { callbacks.onAbrirProducto(item.itemId) },
        )
    }
}

private fun LazyListScope.itemsLazyContent(
    st: ProductosRegistradosState,
    state: ConteosUiState,
    callbacks: ConteoProductosCallbacks,
    focoDelegate: MutableState<Int>,
) {
    // Rows are keyed by item id, and focus is drawn by comparing each index with the shared focus
    // value, so a new list, which resets it to -1, shows no border.
    itemsIndexed(
        items = st.items,
        key = { _, it -> it.id },
    ) { idx, item ->
        FilaProductoRegistrado(
            item = item,
            thumb = state.thumbs[item.productoId],
            enfocada = idx == focoDelegate.value,
            onClick = { callbacks.onAbrirProducto(item.id) },
        )
    }
}

// Botón para eliminar una captura del producto.
@Composable
private fun capturaDelProductoBoton(onEliminar: () -> Unit, habilitado: Boolean, cs: ColorScheme) {
    AppIconButton(
        onClick = onEliminar,
        enabled = habilitado,
    ) {
        AppIcon(
            icon = AppIcons.deleteOutline,
            contentDescription = "Eliminar captura",
            modifier = Modifier.size(18.dp),
            tint = cs.onSurfaceVariant,
        )
    }
}

// Botón que muestra la cantidad por página y abre el menú para cambiarla.
@Composable
private fun piePaginacionBotonCantidad(
    st: ProductosRegistradosState,
    menuState: MutableState<Boolean>,
) {
    AppToolbarButton(
        { menuState.value = true },
        "Seleccionar cantidad por p\u00e1gina",
        label = st.tamanoPagina.toString(),
        outlined = true,
    )
}
