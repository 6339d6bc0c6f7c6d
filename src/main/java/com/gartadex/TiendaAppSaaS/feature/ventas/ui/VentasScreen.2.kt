package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Icon
import androidx.compose.material3.TextButton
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
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.preferences.TAMANOS_PAGINA
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMenuOption
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppToolbarButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDropdownMenu

// Header of the ventas screen: the title row with search field,
// filter, export and page-size menus, and refresh.
@Composable
private fun Header(
    state: VentasUiState,
    actions: VentasActions,
    puedeExportar: Boolean,
    titulo: String
) {
    val cs = AppTheme.colorScheme
    // Menu open flags are local UI state and reset when the header leaves composition; they close
    // through onDismissRequest.
    var menuExportar by remember { mutableStateOf(false) }

    var menuPagina by remember { mutableStateOf(false) }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = Dimens.spaceLarge),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives the title whatever width is left and truncates it to one line,
            // keeping the controls at the end of the row.
            AppText(
                text = titulo,
                modifier = Modifier.weight(1f),
                color = cs.onSurface,
                fontWeight = FontWeight.Bold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = AppTheme.typography.headlineMedium,
            )

            // Scan mode repurposes the same field: value, onValueChange, trailing icon, onSearch
            // and onClear all switch between the scan reference and the search text on this flag.
            val escaneo = state.escaneoActivo
            // Buscador oculto cuando el grid ya esta filtrado por un cliente concreto.
            if (state.clienteId == null) {
            // The trailing icon also appears when only busquedaAplicada is non-empty, so an
            // applied search can still be cleared after its text was deleted.
            AppTextField(
                value = if (escaneo) state.escaneoReferencia else state.busqueda,
                onValueChange = if (escaneo) actions.editarDesdeEscaneo else actions.updateBusqueda,
                modifier = Modifier.width(Dimens.ventasSearchWidth),
                placeholder = "Buscar por cliente, tienda o referencia",
                leadingIcon = {
                    Icon(
                        imageVector = AppIcons.search,
                        contentDescription = null,
                        tint = cs.onSurfaceVariant
                    )
                },
                trailingIcon = if (escaneo || state.busqueda.isNotEmpty() || state.busquedaAplicada.isNotEmpty()) {
                    {
                        // Both modes show the same close icon; only the description and the click
                        // action differ.
                        val (icono, desc) = if (escaneo) {
                            AppIcons.close to "Cerrar codigo"
                        } else {
                            AppIcons.close to "Limpiar busqueda"
                        }
                        Icon(
                            imageVector = icono,
                            contentDescription = desc,
                            tint = cs.onSurfaceVariant,
                            modifier = Modifier
                                .size(18.dp)
                                .clickable(
                                    onClick = if (escaneo) actions.cerrarEscaneo else actions.limpiarBusqueda
                                )
                        )
                    }
                } else null,
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                keyboardActions = KeyboardActions(
                    onSearch = remember(escaneo, actions) {
                        {
                            // Keyed on escaneo and actions so the IME Search handler is rebuilt
                            // when the mode flips; a stale lambda would keep running the previous
                            // mode. The edit flag is read when Search is pressed, not when the
                            // lambda is built.
                            if (escaneo) actions.efectuarEscaneo(actions.ventaAEditar != null)
                            else actions.aplicarBusqueda()
                        }
                    }
                ),
                onClear = if (escaneo) actions.cerrarEscaneo else actions.limpiarBusqueda,
            )
            }

            // Shown as selected only when hayFiltroManual reports a filter set by hand.
            AppToolbarButton(
                onClick = actions.abrirFiltro,
                tooltip = "Filtrar",
                painter = AppIcons.filterList,
                contentDescription = "Filtro",
                selected = hayFiltroManual(state)
            )

            if (puedeExportar) {
                // The Box anchors the dropdown to the export button's position.
                Box(contentAlignment = Alignment.TopStart) {
                    // Disabled while an export is running, so a second export cannot start on top
                    // of it.
                    AppToolbarButton(
                        onClick = { menuExportar = true },
                        tooltip = "Exportar",
                        painter = AppIcons.fileDownload,
                        contentDescription = "Exportar",
                        autoHideActionDuringLoading = true,
                        enabled = !state.isExportando
                    )
                    // remember(actions) keeps the option lambdas stable across recompositions
                    // until actions changes.
                    AppDropdownMenu(
                        expanded = menuExportar,
                        onDismissRequest = { menuExportar = false },
                        entries = listOf(
                            AppMenuOption("Excel", remember(actions) { { actions.exportar(ExportFormato.EXCEL) } }),
                            AppMenuOption("PDF", remember(actions) { { actions.exportar(ExportFormato.PDF) } })
                        )
                    )
                }
            }

            Box(contentAlignment = Alignment.TopStart) {
                AppTooltip(text = "Seleccionar cantidad por página") {
                    Box {
                        // The fixed 26 dp height keeps the page-size button compact beside the
                        // toolbar icons.
                        TextButton(
                            onClick = { menuPagina = true },
                            contentPadding = PaddingValues(
                                horizontal = Dimens.spaceSmall,
                                vertical = 2.dp
                            ),
                            modifier = Modifier.height(26.dp)
                        ) {
                            AppText(
                                text = "${state.pageSize}",
                                style = AppTheme.typography.labelSmall
                            )
                            Icon(
                                imageVector = AppIcons.expandMore,
                                contentDescription = null,
                                modifier = Modifier.size(18.dp)
                            )
                        }
                    }
                }
                // remember inside map is positional, so these entries stay matched only while
                // TAMANOS_PAGINA keeps the same entries and order between compositions. If
                // pageSize is not in the list, no entry is checked.
                AppDropdownMenu(
                    expanded = menuPagina,
                    onDismissRequest = { menuPagina = false },
                    entries = TAMANOS_PAGINA.map { n ->
                        AppMenuOption(
                            label = n.toString(),
                            onClick = remember(actions, n) { { actions.cambiarPageSize(n) } },
                            checked = state.pageSize == n
                        )
                    }
                )
            }

            // Disabled while loading so reloads do not overlap.
            AppToolbarButton(
                onClick = actions.refresh,
                tooltip = "Recargar",
                painter = AppIcons.refresh,
                enabled = !state.isLoading
            )
        }
    }
}
