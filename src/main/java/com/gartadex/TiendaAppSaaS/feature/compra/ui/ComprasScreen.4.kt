package com.gartadex.TiendaAppSaaS.feature.compra.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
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
import com.gartadex.TiendaAppSaaS.ui.common.components.AccionBloqueadaBoton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppBorderedIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMenuOption
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppToolbarButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDropdownMenu
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip

// Cabecera: título, búsqueda, filtro, exportar, tamaño de página, recargar y "Nueva compra".
@Composable
private fun Header(
    state: CompraUiState,
    actions: ComprasActions,
    puedeExportar: Boolean,
    puedeRegistrar: Boolean,
    habilitado: Boolean = true,
) {
    val colors = AppTheme.colorScheme
    // Menú de exportación del header.
    val (menuExportar, setMenuExportar) = remember { mutableStateOf(false) }
    val (menuPagina, setMenuPagina) = remember { mutableStateOf(false) }
    // The search field and the filter button are both shown only when this flag is true. Export,
    // page size, reload and "Nueva compra" do not depend on it.
    val hayFiltros = state.filtrosAplican
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = Dimens.spaceLarge),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        horizontalAlignment = Alignment.Start,
    ) {
        // Fila de título y acciones; "Nueva compra" es la última, a la derecha.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // `weight(1f)` lets the title take the leftover width and pushes every action to the
            // right. A long title is cut with an ellipsis instead of wrapping.
            AppText(
                text = "Compras",
                modifier = Modifier.weight(1f),
                color = colors.onSurface,
                fontWeight = FontWeight.Bold,
                style = AppTheme.typography.headlineMedium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // Búsqueda (serie o nro documento) → filtro → exportar → página → recargar → "Nueva compra".
            if (hayFiltros) {
                AppTextField(
                    value = state.busqueda,
                    onValueChange = actions.updateBusqueda,
                    modifier = Modifier.width(Dimens.ventasSearchWidth),
                    placeholder = "Buscar por serie o número de documento",
                    leadingIcon = {
                        Icon(
                            imageVector = AppIcons.search,
                            contentDescription = null,
                            tint = colors.onSurfaceVariant,
                        )
                    },
                    trailingIcon = if (habilitado && (state.busqueda.isNotEmpty() || state.busquedaAplicada.isNotEmpty())) {
                        {
                            IconButton(onClick = actions.limpiarBusqueda) {
                                Icon(
                                    imageVector = AppIcons.close,
                                    contentDescription = "Limpiar búsqueda",
                                    tint = colors.onSurfaceVariant,
                                )
                            }
                        }
                    } else null,
                    enabled = habilitado,
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                    keyboardActions = KeyboardActions(onSearch = { actions.aplicarBusqueda() }),
                    onClear = actions.limpiarBusqueda,
                )
            }
            // Filtro avanzado.
            if (hayFiltros) {
                AppToolbarButton(
                    imageVector = AppIcons.filterList,
                    contentDescription = "Filtrar",
                    tooltip = "Filtro",
                    onClick = actions.abrirFiltro,
                    isPartialControlActive = hayFiltroAvanzado(state),
                    enabled = habilitado,
                )
            }
            // Exportar: menú con los formatos Excel y PDF.
            if (puedeExportar) {
                // The `Box` anchors the dropdown to the button it opens from. The page-size menu
                // uses the same pattern.
                Box(contentAlignment = Alignment.TopStart) {
                    // Disabled while an export is running, so a second export cannot start until
                    // `isExportando` is false again.
                    AppToolbarButton(
                        imageVector = AppIcons.fileDownload,
                        contentDescription = "Exportar",
                        tooltip = "Exportar",
                        onClick = remember { { setMenuExportar(true) } },
                        hasPartialControl = true,
                        enabled = habilitado && !state.isExportando,
                    )
                    AppDropdownMenu(
                        expanded = menuExportar,
                        onDismissRequest = remember { { setMenuExportar(false) } },
                        options = listOf(
                            AppMenuOption(
                                "Excel",
                                remember(actions) { { actions.exportar(ExportFormato.EXCEL) } }),
                            AppMenuOption(
                                "PDF",
                                remember(actions) { { actions.exportar(ExportFormato.PDF) } }),
                        ),
                    )
                }
            }
            // Cantidad por página: menú desplegable con tooltip.
            Box(contentAlignment = Alignment.TopStart) {
                AppTooltip(tooltip = "Seleccionar cantidad por página") {
                    AppBorderedIconButton(
                        onClick = remember { { setMenuPagina(true) } },
                        modifier = Modifier.padding(vertical = Dimens.spaceTiny),
                        enabled = habilitado,
                    ) {
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
                        ) {
                            // Shows the current page size as the button label instead of a fixed
                            // icon.
                            AppText(
                                text = state.pageSize.toString(),
                                color = AppTheme.colorScheme.onSurface,
                                style = AppTheme.typography.bodyMedium,
                            )
                            Icon(
                                imageVector = AppIcons.expandMore,
                                contentDescription = null,
                                tint = AppTheme.colorScheme.onSurface,
                            )
                        }
                    }
                }
                // `remember` runs once per entry, matched by position. The `n` key makes a closure
                // rebuild if the size at that position changes.
                AppDropdownMenu(
                    expanded = menuPagina,
                    onDismissRequest = remember { { setMenuPagina(false) } },
                    options = TAMANOS_PAGINA.map { n ->
                        AppMenuOption(
                            label = n.toString(),
                            onClick = remember(actions, n) { { actions.cambiarPageSize(n) } },
                            isSelected = state.pageSize == n,
                        )
                    },
                )
            }
            AppToolbarButton(
                imageVector = AppIcons.refresh,
                contentDescription = "Recargar",
                onClick = actions.refresh,
                enabled = habilitado && !state.isLoading,
            )
            // Without permission, a blocked button with the same text, icon and click action is
            // shown in its place, so the action stays visible. The `habilitado` flag does not
            // apply to it.
            if (puedeRegistrar) {
                AppButton(
                    onClick = actions.nuevaCompra,
                    enabled = habilitado,
                ) {
                    Icon(imageVector = AppIcons.add, contentDescription = null)
                    AppText(text = "Nueva compra")
                }
            } else AccionBloqueadaBoton(
                text = "Nueva compra",
                icon = AppIcons.add,
                onClick = actions.nuevaCompra,
            )
        }
    }
}
