package com.gartadex.TiendaAppSaaS.feature.cliente.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.preferences.TAMANOS_PAGINA
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.ExportFormato
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMenuOption
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppToolbarButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDropdownMenu
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip

/**
 * Toolbar row for the client list. Typing only calls updateBusqueda; buscar runs only on the
 * keyboard Search action.
 */
@Composable
private fun Header(
    state: ClienteUiState,
    acc: ClientesActions,
    permisos: PermisosClientes,
) {
    val cs = AppTheme.colorScheme
    // Menu open flags live only in this composition, not in ClienteUiState, so they reset whenever
    // Header leaves composition.
    var menuExportar by remember { mutableStateOf(false) }
    var menuPagina by remember { mutableStateOf(false) }

    Column(
        modifier = Modifier.fillMaxWidth().padding(vertical = Dimens.spaceLarge),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
    ){
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives the title whatever width the fixed-size controls leave, and it
            // ellipsizes instead of pushing them off the row.
            AppText(
                "Clientes",
                modifier = Modifier.weight(1f),
                style = AppTheme.typography.headlineMedium,
                color = cs.onSurface,
                fontWeight = FontWeight.Bold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
            // Búsqueda (Enter aplica los términos)
            AppTextField(
                value = state.busqueda,
                onValueChange = acc.updateBusqueda,
                placeholder = "Buscar por nombre, negocio o teléfono",
                modifier = Modifier.width(Dimens.ventasSearchWidth),
                leadingIcon = {
                    Icon(
                        imageVector = AppIcons.search,
                        contentDescription = null,
                        modifier = Modifier.size(Dimens.iconSizeSmall),
                        tint = cs.onSurfaceVariant,
                    )
                },
                trailingIcon = if (state.busqueda.isEmpty() && state.busquedaAplicada.isEmpty()) {
                    // The clear button stays visible while either the typed text or the applied
                    // search is non-empty, so an applied search can still be cleared after the
                    // field has been emptied by hand.
                    null
                } else {
                    {
                        AppTooltip(
                            text = "Limpiar la búsqueda",
                            content = {
                                AppIconButton(
                                    onClick = acc.limpiarBusqueda,
                                    icon = AppIcons.close,
                                    contentDescription = null ,
                                    size = Dimens.iconSizeSmall,
                                    tint = cs.onSurfaceVariant,
                                )
                            },
                        )
                    }
                },
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                keyboardActions = androidx.compose.foundation.text.KeyboardActions(
                    onSearch = { acc.buscar() },
                ),
                onClear = acc.limpiarBusqueda,
            )
            // Filtro manual
            AppToolbarButton(
                onClick = acc.abrirFiltro,
                icon = AppIcons.filterList,
                contentDescription = "Filtro",
                label = "Filtrar",
                filled = hayFiltroManual(state),
            )
            // Without the export permission the control is left out entirely rather than shown
            // disabled.
            if (permisos.exportar) {
                // The Box anchors the dropdown to the button so the menu opens at it.
                Box {
                    // Disabling only blocks opening the menu again while an export runs. A menu
                    // that is already open still offers both formats.
                    AppToolbarButton(
                        onClick = { menuExportar = true },
                        icon = AppIcons.fileDownload,
                        contentDescription = "Exportar",
                        label = "Exportar",
                        hasDropdown = true,
                        enabled = !state.isExportando,
                    )
                    AppDropdownMenu(
                        expanded = menuExportar,
                        onDismiss = { menuExportar = false },
                        options = listOf(
                            AppMenuOption("Excel", onClick = { acc.exportar(
                                ExportFormato.EXCEL
                            ) }),
                            AppMenuOption("PDF", onClick = { acc.exportar(ExportFormato.PDF) }),
                        ),
                    )
                }
            }
            // Cantidad de elementos por página
            Box {
                AppTooltip(
                    text = "Seleccionar cantidad por página",
                    content = {
                        AppToolbarButton(
                            onClick = { menuPagina = true },
                            icon = AppIcons.elementos,
                            contentDescription = "Seleccionar cantidad de elementos por página",
                            label = state.pageSize.toString(),
                        )
                    }
                )
                // Options come from TAMANOS_PAGINA. If state.pageSize is not in that list, no
                // option is marked selected, but the button label still shows the current value.
                AppDropdownMenu(
                    expanded = menuPagina,
                    onDismiss = { menuPagina = false },
                    options = TAMANOS_PAGINA.map { n ->
                        AppMenuOption(
                            text = n.toString(),
                            onClick = { acc.cambiarPageSize(n) },
                            selected = n == state.pageSize,
                        )
                    },
                )
            }

            // Recargar
            AppToolbarButton(
                onClick = acc.refresh,
                enabled = !state.isLoading,
                icon = AppIcons.refresh,
                contentDescription = null,
                label = "Recargar",
            )
            // Nuevo cliente
            if (permisos.crear) {
                // Creating a client requires the crear permission. Without it the button is not
                // composed at all.
                AppButton(
                    onClick = acc.nuevoCliente,
                ) {
                    AppText("Nuevo cliente")
                }
            }
        }
    }
}
