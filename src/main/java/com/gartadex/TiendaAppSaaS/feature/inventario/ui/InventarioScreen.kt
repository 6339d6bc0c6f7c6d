/*
 * Builds the Compose UI for the inventory screen. InventarioContent wraps everything in a
 * focusable surface that takes focus on first composition and handles F5 and Escape in a preview
 * key handler, then hands the rest to InventarioContentColumn. Header lays out the title, view
 * tabs, search field, export and page-size menus and a reload button. Data comes in only through
 * InventarioUiState, and every user intent goes out through InventarioActions callbacks, while the
 * open/closed flags of the menus live in local remembered state. SelectorBodega and listadoBox
 * draw the warehouse chips and the stock table from that same state.
 */
package com.gartadex.TiendaAppSaaS.feature.inventario.ui

import com.gartadex.TiendaAppSaaS.feature.inventario.data.remote.response.StockBodegaResumenResponse
import androidx.compose.foundation.focusable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.material3.Snackbar
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.preferences.TAMANOS_PAGINA
import com.gartadex.TiendaAppSaaS.feature.bodega.data.remote.response.BodegaResumenResponse
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.ExportFormato
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDropdownMenu
import com.gartadex.TiendaAppSaaS.ui.common.components.AppFilterChip
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMenuOption
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSegmentedTabs
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppToolbarButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip

// ─────────────────────────────────────────────────────────────────────────────
// SCREEN
// ─────────────────────────────────────────────────────────────────────────────

@Composable
fun InventarioContent(
    state: InventarioUiState,
    actions: InventarioActions,
    puedeExportar: Boolean,
    panel: @Composable (FichaInventario, Modifier) -> Unit = { _, _ -> },
) {
    // The FocusRequester is remembered so each recomposition keeps the same instance, and
    // LaunchedEffect(Unit) runs once when the screen enters composition, so keys reach
    // onPreviewKeyEvent without the user clicking first.
    val focus = remember { FocusRequester() }
    LaunchedEffect(Unit) { focus.requestFocus() }

    val ficha = state.ficha
    // With no ficha, all three safe calls yield null and this is false; with a ficha, any one of
    // referencia, consumos or editarVencimiento being non-null counts as an open dialog.
    val hayDialogo = ficha?.referencia != null || ficha?.consumos != null || ficha?.editarVencimiento != null
    // F5 refreshes; Escape goes back from an open ficha unless a dialog is showing
    val onKey = remember(actions, ficha, hayDialogo) {
        { e: KeyEvent ->
            when {
                // The key is consumed on both KeyDown and KeyUp, but refresh runs only on KeyDown,
                // so a single press triggers exactly one reload.
                e.key == Key.F5 -> { if (e.type == KeyEventType.KeyDown) actions.refresh(); true }
                // When there is no ficha or a dialog is open, Escape falls to the else branch and
                // returns false, so the event goes on to the focused children, such as the dialog
                // itself.
                e.key == Key.Escape && ficha != null && !hayDialogo -> { if (e.type == KeyEventType.KeyDown) actions.atras(); true }
                else -> false
            }
        }
    }

    // focusRequester sits before focusable in the chain so the requester is bound to this focus
    // target; otherwise requestFocus above would find nothing to focus.
    AppSurface(
        modifier = Modifier
            .fillMaxSize()
            .onPreviewKeyEvent(onKey)
            .focusRequester(focus)
            .focusable(),
        color = AppTheme.colorScheme.background,
    ) {
        // The ficha read above is passed along. The default panel lambda draws nothing, so callers
        // that omit it get no side panel.
        InventarioContentColumn(state, actions, puedeExportar, ficha, panel)
    }
}

// Header of the inventory screen: title row, segmented tabs, search field, export menu and page-size menu.
@Composable
internal fun Header(
    state: InventarioUiState,
    actions: InventarioActions,
    puedeExportar: Boolean,
) {
    val cs = AppTheme.colorScheme
    // Both menu flags are local to this composable, so they reset to closed whenever Header leaves
    // composition.
    var menuExportar by remember { mutableStateOf(false) }
    var menuPagina   by remember { mutableStateOf(false) }

    Column(
        modifier = Modifier.fillMaxWidth().padding(vertical = Dimens.spaceLarge),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        ) {
            // weight(1f) gives the title all the width the other controls leave over and pushes
            // them to the right edge, and a long title is cut with an ellipsis.
            AppText(
                text = "Inventario",
                style = AppTheme.typography.headlineMedium,
                color = cs.onSurface,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.weight(1f),
            )

            // The tabs list every VistaInventario entry in declaration order and use the label()
            // extension below for their text.
            AppSegmentedTabs(
                options = VistaInventario.entries,
                selected = state.vista,
                label = { it.label() },
                onSelect = actions.cambiarVista,
            )

            // The search field exists only in the EXISTENCIAS view, so the Vencimientos view has
            // no search input.
            if (state.vista == VistaInventario.EXISTENCIAS) {
                AppTextField(
                    value = state.busqueda,
                    onValueChange = actions.updateBusqueda,
                    modifier = Modifier.width(Dimens.ventasSearchWidth),
                    placeholder = "Buscar producto",
                    leadingIcon = {
                        Icon(
                            AppIcons.search,
                            null,
                            tint = cs.onSurfaceVariant,
                            modifier = Modifier.size(16.dp),
                        )
                    },
                )
            }

            if (puedeExportar) {
                Box {
                    // Export stays disabled while an export is running or while no warehouse is
                    // selected, because bodegaId is null.
                    AppToolbarButton(
                        onClick = { menuExportar = true },
                        label = "Exportar",
                        enabled = !state.isExportando && state.bodegaId != null,
                        icon = AppIcons.fileDownload,
                        description = "Exportar",
                        trailingChevron = true,
                    )
                    // Each option calls exportar with its format, and dismissing the menu only
                    // clears the local flag.
                    AppDropdownMenu(
                        expanded = menuExportar,
                        onDismiss = { menuExportar = false },
                        options = listOf(
                            AppMenuOption("Excel", onClick = { actions.exportar(ExportFormato.EXCEL) }),
                            AppMenuOption("PDF",   onClick = { actions.exportar(ExportFormato.PDF) }),
                        ),
                    )
                }
            }

            Box {
                AppTooltip("Seleccionar cantidad por página") {
                    AppToolbarButton(
                        onClick = { menuPagina = true },
                        label = "${state.pageSize}",
                        icon = AppIcons.list,
                    )
                }
                // The page sizes come from TAMANOS_PAGINA, and the option equal to state.pageSize
                // is marked as selected; if the current size is not in that list, no option is
                // marked.
                AppDropdownMenu(
                    expanded = menuPagina,
                    onDismiss = { menuPagina = false },
                    options = TAMANOS_PAGINA.map { n ->
                        AppMenuOption(n.toString(), onClick = { actions.cambiarPageSize(n) }, selected = n == state.pageSize)
                    },
                )
            }
            // Recargar
            AppToolbarButton(
                onClick = actions.refresh,
                label = "Recargar",
                enabled = !state.isLoading && !state.bodegasLoading,
                icon = AppIcons.refresh,
            )
        }

    }
}

/**
 * The when expression over the enum must be exhaustive, so a new VistaInventario entry stops
 * compilation here until it gets a label.
 */
private fun VistaInventario.label(): String = when (this) {
    VistaInventario.EXISTENCIAS   -> "Existencias"
    VistaInventario.VENCIMIENTOS  -> "Vencimientos"
}

// Horizontally scrolling row of warehouse filter chips; draws nothing when there are no warehouses.
@Composable
internal fun SelectorBodega(state: InventarioUiState, actions: InventarioActions) {
    // With no warehouses the row is skipped completely rather than drawn empty.
    if (state.bodegas.isEmpty()) return

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState())
            .padding(bottom = Dimens.SpaceMedium),
        horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceMedium),
        verticalAlignment = Alignment.Top
    ) {
        // A chip is selected when its id equals bodegaId, so a null bodegaId leaves every chip
        // unselected.
        state.bodegas.forEach { bodega ->
            val selected = state.bodegaId == bodega.id
            // Click handler remembered per actions and warehouse
            val onClick = remember(actions, bodega) { { actions.cambiarBodega(bodega.id) } }
            AppFilterChip(
                selected = selected,
                onClick = onClick,
                label = { Text(bodega.nombre) }
            )
        }
    }
}

private fun etiquetaVista(v: VistaInventario): String = v.label

/**
 * The search icon gets a null content description, so accessibility services treat it as
 * decorative.
 */
@Composable
private fun iconoBuscar(cs: ColorScheme) {
    AppIcon(
        icon = AppIcons.search,
        tint = cs.onSurfaceVariant,
        contentDescription = null
    )
}

/**
 * The flag is a MutableState owned by the caller, so setting it here opens a menu that the caller
 * draws and controls.
 */
@Composable
private fun botonPagina(state: InventarioUiState, menuPagina: MutableState<Boolean>) {
    AppToolbarButton(
        label = state.pageSize.toString(),
        onClick = {
            // Abre el menú de cantidad por página
            menuPagina.value = true
        },
        description = "Seleccionar cantidad por página",
        trailingChevron = true
    )
}

/**
 * The star appears only for the main warehouse, and "Principal" is spoken for it because the icon
 * carries meaning.
 */
@Composable
private fun etiquetaBodega(bodega: BodegaResumenResponse) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceSmall),
    ) {

        if (bodega.esPrincipal) {
            AppIcon(
                icon = AppIcons.star,
                contentDescription = "Principal",
                modifier = Modifier.size(14.dp)
            )
        }

        // maxLines = 1 keeps each warehouse label on a single line within the chip.
        AppText(
            text = bodega.nombre,
            style = AppTheme.typography.labelMedium,
            maxLines = 1
        )
    }
}

/**
 * The BoxScope receiver means this can only be called inside a Box, where the table fills all of
 * the available space.
 */
@Composable
internal fun BoxScope.listadoBox(
    visibles: List<StockBodegaResumenResponse>,
    state: InventarioUiState,
    compacta: Boolean,
    actions: InventarioActions
) {
    // The table highlights the product whose ficha is open, and selectedProductoId is null when no
    // ficha is showing; a row click goes straight to abrirProducto.
    InventarioTabla(
        items = visibles,
        thumbs = state.thumbs,
        selectedProductoId = state.ficha?.productoId,
        compacta = compacta,
        onItemClick = actions.abrirProducto,
        modifier = Modifier.fillMaxSize()
    )
}
