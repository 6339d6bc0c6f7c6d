/*
 * Builds the expenses screen body in Jetpack Compose from a GastosUiState and a GastosActions
 * callback holder. gastosContentBody is the entry point. It shows a restricted-access view when
 * permission is missing. Otherwise it stacks the Header toolbar, an optional export notice banner
 * and a content row. That row holds a card whose Listado shows tabs, filter chips and then one of
 * several states: error, shimmer, empty, no-match, or the list with a paginator. An optional side
 * panel sits beside the card, sized from the measured width. Data is read from the state object
 * and user events go to actions callbacks; the only local state is menu open flags kept with
 * remember.
 */
package com.gartadex.TiendaAppSaaS.feature.gastos.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.ThemeMode
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import com.gartadex.TiendaAppSaaS.core.preferences.TAMANOS_PAGINA
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.gastos.data.remote.response.GastoResumenResponse
import com.gartadex.TiendaAppSaaS.feature.gastos.model.EstadoGasto
import com.gartadex.TiendaAppSaaS.feature.gastos.model.GastoPanelMode
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.AvisoArchivo
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.ExportFormato
import com.gartadex.TiendaAppSaaS.ui.common.components.AppAvisoBanner
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDropdownMenu
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMenuOption
import com.gartadex.TiendaAppSaaS.ui.common.components.AppPagination
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTabRow
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextVariant
import com.gartadex.TiendaAppSaaS.ui.common.components.AppToolbarButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.EmptyStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorSeccionView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.RecargaListaBox
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.StateViewContent
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.ShimmerTabla
import com.gartadex.TiendaAppSaaS.ui.common.components.textoRango
import java.util.UUID
import kotlinx.datetime.LocalDate

// ---------- Header ----------

@Composable
private fun Header(
    state: GastosUiState,
    actions: GastosActions,
    puedeExportar: Boolean,
    puedeCrear: Boolean,
    conConsumoInterno: Boolean,
) {
    // Header row with title, search, filter, optional export menu, page-size menu, refresh and
    // optional create button. menuExportar and menuPagina are remembered in this composition, so
    // an open menu survives recomposition without being part of GastosUiState.
    val cs = AppTheme.colorScheme
    var menuExportar by remember { mutableStateOf(false) }
    var menuPagina by remember { mutableStateOf(false) }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = Dimens.spaceLarge),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            AppText(
                text = "Gastos",
                style = AppTheme.typography.headlineMedium,
                color = cs.onSurface,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.weight(1f),
            )

            // The search text lives in state.busqueda and every keystroke is forwarded to
            // actions.updateBusqueda. Listado later shows the trimmed text in its no-match
            // message.
            AppTextField(
                value = state.busqueda,
                onValueChange = actions.updateBusqueda,
                label = "Buscar por código, descripción, cuenta o proveedor",
                modifier = Modifier.width(Dimens.ventasSearchWidth),
                leadingIcon = {
                    Icon(AppIcons.search, contentDescription = null, tint = cs.onSurfaceVariant)
                },
            )

            // Drawn as selected while hayFiltroManual() is true, so the toolbar signals that a
            // manual filter is narrowing the list.
            AppToolbarButton(
                onClick = actions.abrirFiltro,
                description = "Filtrar",
                icon = AppIcons.filterList,
                selected = state.hayFiltroManual(),
            )

            if (puedeExportar) {
                Box(contentAlignment = Alignment.TopStart) {
                    // Disabled while isExportando is true, so another export cannot be started
                    // from this menu until the current one ends.
                    AppToolbarButton(
                        onClick = { menuExportar = true },
                        description = "Exportar",
                        icon = AppIcons.fileDownload,
                        enabled = !state.isExportando,
                        trailingChevron = true,
                    )
                    AppDropdownMenu(
                        expanded = menuExportar,
                        onDismiss = { menuExportar = false },
                        options = listOf(
                            AppMenuOption("Excel", onClick = { actions.exportar(ExportFormato.EXCEL) }),
                            AppMenuOption("PDF", onClick = { actions.exportar(ExportFormato.PDF) }),
                        ),
                    )
                }
            }

            Box(contentAlignment = Alignment.TopStart) {
                AppTooltip("Seleccionar cantidad por página") {
                    AppButton(onClick = { menuPagina = true }) {
                        AppText(text = state.pageSize.toString())
                    }
                }
                // One option per entry of TAMANOS_PAGINA, with the current size marked. For
                // example, if pageSize is 20 and 20 is listed, only that option is selected, and
                // picking another size calls cambiarPageSize with it.
                AppDropdownMenu(
                    expanded = menuPagina,
                    onDismiss = { menuPagina = false },
                    options = TAMANOS_PAGINA.map { n ->
                        AppMenuOption(
                            label = n.toString(),
                            onClick = { actions.cambiarPageSize(n) },
                            selected = n == state.pageSize,
                        )
                    },
                )
            }

            // Disabled while isLoading is true, so a refresh cannot be triggered during an ongoing
            // load.
            AppToolbarButton(
                onClick = actions.refresh,
                description = "Recargar",
                icon = AppIcons.refresh,
                enabled = !state.isLoading,
            )

            if (puedeCrear) {
                Box(contentAlignment = Alignment.TopStart) {
                    // menuNuevo is remembered inside the puedeCrear branch, so the flag only
                    // exists while the create button is composed.
                    var menuNuevo by remember { mutableStateOf(false) }
                    // With conConsumoInterno, the click only opens a menu to choose between a
                    // money expense and an internal consumption. Without it, the click calls
                    // nuevoGasto directly. The button is disabled while isSubmitting is true.
                    AppButton(
                        onClick = {
                            if (conConsumoInterno) {
                                menuNuevo = true
                            } else {
                                actions.nuevoGasto()
                            }
                        },
                        enabled = !state.isSubmitting,
                    ) {
                        AppText(text = "Nuevo")
                        // The dropdown arrow is drawn only when a click opens the menu, matching
                        // the branch in onClick above.
                        if (conConsumoInterno) {
                            Icon(AppIcons.arrowDropDown, contentDescription = null)
                        }
                    }
                    AppDropdownMenu(
                        expanded = menuNuevo,
                        onDismiss = { menuNuevo = false },
                        options = listOf(
                            AppMenuOption("Gasto de dinero", onClick = actions.nuevoGasto, icon = AppIcons.payments),
                            AppMenuOption("Consumo interno", onClick = actions.nuevoConsumoInterno, icon = AppIcons.inventory2),
                        ),
                    )
                }
            }
        }
    }
}

/**
 * Renders one removable chip per active filter from chipsFiltrosActivos(); each entry pairs a
 * filter field with its label. Nothing is composed when that list is empty, so no empty padded row
 * appears.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun FiltrosActivos(state: GastosUiState, actions: GastosActions) {
    val chips = state.chipsFiltrosActivos()
    if (chips.isEmpty()) return
    val cs = AppTheme.colorScheme
    FlowRow(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = Dimens.spaceLarge, vertical = Dimens.spaceMedium),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
        itemVerticalAlignment = Alignment.CenterVertically,
    ) {
        chips.forEach { (campo, chip) ->
            Row(
                Modifier
                    .background(cs.primary.copy(alpha = 0.10f), RoundedCornerShape(6.dp))
                    .padding(top = 4.dp, end = 2.dp, bottom = 4.dp, start = Dimens.spaceSmall),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Tapping the chip text calls abrirFiltro, the same action as the toolbar filter
                // button, instead of removing the filter.
                Box(
                    modifier = Modifier.clickable { actions.abrirFiltro() },
                ) {
                    AppText(chip, variant = AppTextVariant.Caption, color = cs.primary, maxLines = 1)
                }
                Spacer(Modifier.width(Dimens.spaceXSmall))
                // A 16dp circular tap target with a 10dp close icon. It passes this chip's field
                // to quitarFiltro, so only that one filter is removed. The click label names the
                // chip because the icon itself has no content description.
                Box(
                    modifier = Modifier
                        .size(16.dp)
                        .clip(CircleShape)
                        .clickable(
                            role = Role.Button,
                            onClickLabel = "Quitar filtro $chip",
                            onClick = { actions.quitarFiltro(campo) },
                        ),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        AppIcons.Close,
                        contentDescription = null,
                        tint = cs.primary,
                        modifier = Modifier.size(10.dp),
                    )
                }
            }
        }
    }
}

@Composable
private fun ColumnScope.Listado(
    state: GastosUiState,
    actions: GastosActions,
    puedeCrear: Boolean,
) {
    // The list uses compact columns whenever the panel mode is anything other than NONE.
    val compacta = state.panelMode != GastoPanelMode.NONE

    val contentPad = PaddingValues(horizontal = Dimens.spaceMedium)
    // Tabs come from every GastoFiltroTab entry; selecting one forwards it to cambiarTab.
    AppTabRow(
        opciones = GastoFiltroTab.entries,
        seleccionada = state.filtroTab,
        label = { it.label },
        onSelect = actions.cambiarTab,
        paddingPestanas = contentPad,
    )

    FiltrosActivos(state, actions)

    // With data already loaded, an error is shown above the list instead of replacing it.
    state.error?.takeIf { state.cargado }?.let { mensaje ->
        val modifier = Modifier.padding(horizontal = Dimens.spaceMedium)
        // reintentando follows isLoading, so the retry control shows when a reload is already
        // running.
        ErrorSeccionView(mensaje = mensaje, onReintentar = actions.refresh, reintentando = state.isLoading, modifier = modifier)
    }

    val visibles = state.itemsVisibles
    // The checks below run in order and each one returns early. Before the first load, an error
    // gives a full-screen error and no error gives the shimmer. A loaded page with no rows gives
    // the empty state. Rows that exist but none visible give the no-match state. Otherwise the
    // list is shown. Because the page check comes first, "Sin resultados" only appears when the
    // loaded page actually had rows.
    if (!state.cargado && state.error != null) {
        ErrorStateView(title = state.error, onRefresh = actions.refresh, modifier = Modifier.fillMaxSize())
        return
    }
    if (!state.cargado) {
        // Placeholder sized to the current page size, so a pageSize of 20 draws up to 20 skeleton
        // rows. Its columns follow the compact or full layout.
        ShimmerTabla(
            filasMaximas = state.pageSize,
            columnas = columnasShimmerGasto(compacta),
            modifier = Modifier.fillMaxSize(),
        )
        return
    }
    if (state.page.content.isEmpty()) {
        // An active manual filter takes priority: the button clears filters even when the user
        // could create. Only with no filter does puedeCrear offer "Registrar gasto", and with
        // neither there is no button and no click handler.
        EmptyStateView(
            icon = AppIcons.ReceiptLong,
            title = state.emptyTitle(),
            description = state.emptyDescription(),
            primaryButtonText = when {
                state.hayFiltroManual() -> "Quitar filtros"
                puedeCrear -> "Registrar gasto"
                else -> null
            },
            onPrimaryClick = when {
                state.hayFiltroManual() -> actions.limpiarFiltros
                puedeCrear -> actions.nuevoGasto
                else -> null
            },
            modifier = Modifier.fillMaxSize(),
        )
        return
    }
    // The page has rows here, so an empty itemsVisibles means the visible subset is empty. For
    // example, a page with 10 rows where none of them is visible ends up in this branch.
    if (visibles.isEmpty()) {
        EmptyStateView(
            icon = AppIcons.ReceiptLong,
            title = "Sin resultados",
            description = "No hay gastos que coincidan con \"${state.busqueda.trim()}\".",
            modifier = Modifier.fillMaxSize(),
        )
        return
    }

    // The list stays composed while isLoading is true, with the flag passed to RecargaListaBox.
    // weight(1f) gives it the remaining height, so the paginator row stays below it.
    RecargaListaBox(
        recargando = state.isLoading,
        modifier = Modifier.weight(1f)
    ) {
        ListadoRecarga(visibles, state, compacta, actions)
    }
    // Paginador.
    Row(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = Dimens.spaceLarge, vertical = Dimens.spaceSmall),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AppText(
            state.page.textoRango("gastos"),
            color = AppTheme.colorScheme.onSurfaceVariant,
            maxLines = 1,
            style = AppTheme.typography.labelMedium,
        )
        // Current page and page count come from the PageResponse, and page changes go to
        // cargarPagina. The cargando flag tells the control when a load is running.
        AppPagination(
            paginaActual = state.page.number,
            totalPaginas = state.page.totalPages,
            cargando = state.isLoading,
            onPageChange = actions.cargarPagina,
            modifier = Modifier.weight(1f),
        )
    }
}

@Composable
private fun ColumnScope.GastosContentCard(state: GastosUiState, actions: GastosActions, puedeCrear: Boolean) {
    // Listado is a ColumnScope extension because it uses weight(1f). This Column supplies that
    // scope and fills the card.
    Column(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Listado(state, actions, puedeCrear)
    }
}

@Composable
private fun BoxWithConstraintsScope.GastosContentPanel(
    abierto: Boolean,
    panel: @Composable (Modifier) -> Unit,
    state: GastosUiState,
    actions: GastosActions,
    puedeCrear: Boolean,
) {
    // Side panel takes 45% of the available width, clamped to the detail panel limits.
    val anchoPanel = (maxWidth * 0.45f).coerceIn(Dimens.ventasDetalleMinWidth, Dimens.ventasDetalleMaxWidth)
    // The card takes the leftover width and the panel, when abierto, gets the fixed anchoPanel
    // width. For example, a maxWidth of 1000.dp gives 450.dp, used unchanged when it lies between
    // the min and max detail widths.
    Row(
        modifier = Modifier.fillMaxSize(),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
        verticalAlignment = Alignment.Top,
    ) {
        AppElevatedCard(
            modifier = Modifier.weight(1f).fillMaxHeight(),
            content = { GastosContentCard(state, actions, puedeCrear) },
        )
        if (abierto) {
            // The panel composable receives its size modifier from here, so it controls its
            // content but not its width or height.
            panel(Modifier.width(anchoPanel).fillMaxHeight())
        }
    }
}

@Composable
internal fun gastosContentBody(state: GastosUiState, actions: GastosActions, puedeExportar: Boolean, puedeCrear: Boolean, conConsumoInterno: Boolean, abierto: Boolean, panel: @Composable (Modifier) -> Unit) {
    // The permission check comes first, so without access nothing else is composed, not even the
    // header.
    if (state.sinPermiso) {
        StateViewContent(icon = AppIcons.lock, iconTint = AppTheme.colorScheme.error, title = "Acceso restringido", description = "No tienes el permiso necesario para ver los gastos.", modifier = Modifier.fillMaxSize())
        return
    }
    Column(modifier = Modifier
        .fillMaxSize()
        .padding(
            start = Dimens.spaceExtraLarge,
            end = Dimens.spaceExtraLarge,
            bottom = Dimens.spaceExtraLarge
        ), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Header(state, actions, puedeExportar, puedeCrear, conConsumoInterno)
        // Export result notice: an error banner with the message, or a success banner titled
        // "Archivo listo" with the file name. Both are closed through cerrarAvisoExportacion, and
        // the spacer is added only when a notice exists.
        state.aviso?.let { aviso ->
            when (aviso) {
                is AvisoArchivo.Error -> AppAvisoBanner(false, aviso.mensaje, actions.cerrarAvisoExportacion)
                is AvisoArchivo.Listo -> AppAvisoBanner(true, aviso.nombre, actions.cerrarAvisoExportacion, titulo = "Archivo listo")
            }
            Spacer(Modifier.height(Dimens.spaceMedium))
        }
        // BoxWithConstraints provides the maxWidth that GastosContentPanel uses to size the side
        // panel. weight(1f) gives this box all the height below the header and notice.
        BoxWithConstraints(modifier = Modifier
            .weight(1f)
            .fillMaxWidth()) {
            GastosContentPanel(abierto, panel, state, actions, puedeCrear)
        }
    }
}

@Composable
private fun headerSearchIcon(cs: ColorScheme) {
    // Search icon tinted onSurfaceVariant, the same look as the icon inlined in Header's search
    // field.
    AppIcon(icon = AppIcons.search, contentDescription = null, tint = cs.onSurfaceVariant)
}

@Composable
private fun headerPageSizeButton(state: GastosUiState, menuPagina: MutableState<Boolean>) {
    // Toolbar-style page-size button labelled with the current size. It only sets the caller's
    // menuPagina flag and leaves showing the menu to the caller.
    AppToolbarButton({ menuPagina.value = true }, description = "Seleccionar cantidad por página", label = state.pageSize.toString(), trailingChevron = true)
}

private fun headerNuevoClick(conConsumoInterno: Boolean, actions: GastosActions, menuNuevo: MutableState<Boolean>) {
    // Same branching as Header's Nuevo button, but it writes to a MutableState owned by the caller
    // instead of a local remembered variable.
    if (conConsumoInterno) menuNuevo.value = true else actions.nuevoGasto()
}

@Composable
private fun RowScope.headerNuevoContent(conConsumoInterno: Boolean) {
    // Content for a "Nuevo gasto" button: an add icon, spacing, the label, and an expand arrow
    // only when a click will open a menu. As a RowScope extension it can be placed directly inside
    // a button's row content.
    AppIcon(icon = AppIcons.add, contentDescription = null, modifier = Modifier.size(Dimens.smallIconSize))
    Spacer(Modifier.width(Dimens.spaceSmall))
    AppText("Nuevo gasto")
    if (conConsumoInterno) AppIcon(icon = AppIcons.expandMore, contentDescription = null, modifier = Modifier.size(Dimens.smallIconSize))
}
