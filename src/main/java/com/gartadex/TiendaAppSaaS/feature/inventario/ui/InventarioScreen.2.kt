package com.gartadex.TiendaAppSaaS.feature.inventario.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.preferences.TAMANOS_PAGINA
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.ExportFormato
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDropdownMenu
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMenuOption
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSegmentedTabs
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppToolbarButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip

// Header of the inventory screen: title row, segmented tabs, search field, export menu and page-size menu.
@Composable
private fun Header(
    state: InventarioUiState,
    actions: InventarioActions,
    puedeExportar: Boolean,
) {
    val cs = AppTheme.colorScheme
    // Which menu is open is kept in local remembered state, not in InventarioUiState, so it is
    // lost when the header leaves composition.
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
            // weight(1f) lets the title take the leftover width and shorten with an ellipsis, so
            // the controls keep their full size.
            AppText(
                text = "Inventario",
                style = AppTheme.typography.headlineMedium,
                color = cs.onSurface,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.weight(1f),
            )

            // The tab order follows the declaration order of VistaInventario.entries. A new entry
            // also needs a branch in label(), because that when is exhaustive and won't compile
            // without it.
            AppSegmentedTabs(
                options = VistaInventario.entries,
                selected = state.vista,
                label = { it.label() },
                onSelect = actions.cambiarVista,
            )

            // Only the EXISTENCIAS view shows the search field. Switching views hides it but
            // leaves state.busqueda as it was.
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

            // Without export permission the button is not rendered at all, rather than shown
            // disabled.
            if (puedeExportar) {
                // The Box groups the button with its menu so the menu is placed relative to that
                // button.
                Box {
                    // Export is blocked while an export is in progress, so a second one can't be
                    // started, and while no bodegaId is set, since there is no store to export
                    // from.
                    AppToolbarButton(
                        onClick = { menuExportar = true },
                        text = "Exportar",
                        enabled = !state.isExportando && state.bodegaId != null,
                        icon = AppIcons.fileDownload,
                        contentDesc = "Exportar",
                        dropdown = true,
                    )
                    AppDropdownMenu(
                        expanded = menuExportar,
                        onDismiss = { menuExportar = false },
                        items = listOf(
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
                        text = "${state.pageSize}",
                        icon = AppIcons.list,
                    )
                }
                // isSelected marks the current size. If state.pageSize is not in TAMANOS_PAGINA,
                // no option is marked, but the button still shows the value.
                AppDropdownMenu(
                    expanded = menuPagina,
                    onDismiss = { menuPagina = false },
                    items = TAMANOS_PAGINA.map { n ->
                        AppMenuOption(n.toString(), onClick = { actions.cambiarPageSize(n) }, isSelected = n == state.pageSize)
                    },
                )
            }
            // Recargar
            AppToolbarButton(
                onClick = actions.refresh,
                text = "Recargar",
                enabled = !state.isLoading && !state.bodegasLoading,
                icon = AppIcons.refresh,
            )
        }

    }
}

private fun VistaInventario.label(): String = when (this) {
    VistaInventario.EXISTENCIAS   -> "Existencias"
    VistaInventario.GESTION_STOCK -> "Gestión de stock"
    VistaInventario.LOTES         -> "Lotes"
}
