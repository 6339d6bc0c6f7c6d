package com.gartadex.TiendaAppSaaS.feature.prestamos.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.preferences.TAMANOS_PAGINA
import com.gartadex.TiendaAppSaaS.feature.prestamos.model.VistaRapidaPrestamo
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.ExportFormato
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDropdownMenu
import com.gartadex.TiendaAppSaaS.ui.common.components.AppFilterChip
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMenuOption
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppToolbarButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip

// ─── Pantalla: lista de préstamos + vista rápida ────

@Composable
private fun Header(
    state: PrestamosUiState,
    actions: PrestamosActions,
    puedeExportar: Boolean,
    puedeCrear: Boolean
) {
    val cs = AppTheme.colorScheme
    // Open flags for the two dropdowns are local UI state, kept across recompositions, and start
    // closed each time the header enters composition.
    var menuExportar by remember { mutableStateOf(false) }
    var menuPagina by remember { mutableStateOf(false) }

    Column(
        modifier = Modifier.fillMaxWidth().padding(vertical = Dimens.spaceLarge),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)
        ) {
            // The weight makes the title take whatever width the toolbar leaves, so a narrow
            // screen truncates the title with an ellipsis instead of squeezing the controls.
            AppText(
                text = "Préstamos",
                style = AppTheme.typography.headlineMedium,
                fontWeight = FontWeight.Bold,
                color = cs.onSurface,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.weight(1f)
            )

            // Búsqueda por contraparte o número de préstamo.
            AppTextField(
                value = state.busqueda,
                onValueChange = actions.updateBusqueda,
                modifier = Modifier.width(Dimens.ventasSearchWidth),
                placeholder = "Buscar por contraparte o número",
                leadingIcon = {
                    Icon(Icons.Filled.Search, contentDescription = null, tint = cs.onSurfaceVariant)
                }
            )

            // The filter button is drawn as active whenever any filter is applied, so hidden
            // filters stay visible to the user.
            AppToolbarButton(text = "Filtrar", icon = AppIcons.FilterList, onClick = actions.abrirFiltro, contentDescription = "Filtro", isActive = state.hayFiltrosAplicados)

            // Exportar: menú Excel/PDF.
            if (puedeExportar) {
                // The Box anchors the dropdown to the export button so the menu opens beneath it.
                Box {
                    // Disabled while an export is running, so a second export cannot be started on
                    // top of it.
                    AppToolbarButton(
                        text = "Exportar",
                        icon = AppIcons.FileDownload,
                        onClick = { menuExportar = true },
                        contentDescription = "Exportar",
                        showDropdownIndicator = true,
                        enabled = !state.isExportando
                    )
                    AppDropdownMenu(
                        expandido = menuExportar,
                        onDismiss = { menuExportar = false },
                        opciones = listOf(
                            AppMenuOption("Excel", onClick = {
                                actions.exportar(ExportFormato.EXCEL)
                            }),
                            AppMenuOption("PDF", onClick = {
                                actions.exportar(ExportFormato.PDF)
                            })
                        )
                    )
                }
            }

            // Selector de cantidad de elementos por página.
            Box {
                AppTooltip("Seleccionar cantidad por página") {
                    TextButton(onClick = { menuPagina = true }) {
                        // The button label is the current page size, e.g. "25" when pageSize is
                        // 25.
                        Text(state.pageSize.toString())
                    }
                }
                // One option per entry in TAMANOS_PAGINA, in that order. An option is marked only
                // when it equals pageSize, so a size outside the list leaves none marked.
                AppDropdownMenu(
                    expandido = menuPagina,
                    onDismiss = { menuPagina = false },
                    opciones = TAMANOS_PAGINA.map { size ->
                        AppMenuOption(
                            size.toString(),
                            onClick = { actions.cambiarPageSize(size) },
                            selected = size == state.pageSize
                        )
                    }
                )
            }

            // Disabled while loading, so reloads do not overlap.
            AppToolbarButton(
                text = "Recargar",
                icon = AppIcons.Refresh,
                onClick = actions.refresh,
                enabled = !state.isLoading
            )

            // Shown only when the caller grants create permission, and disabled during a submit.
            if (puedeCrear) {
                AppButton(
                    onClick = actions.nuevoPrestamo,
                    enabled = !state.isSubmitting
                ) {
                    AppText(text = "Nuevo")
                }
            }
        }

        // Chips de vistas rápidas.
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)
        ) {
            // One chip per VistaRapidaPrestamo entry, in declaration order. A chip is selected
            // only when it equals vistaRapidaActiva.
            VistaRapidaPrestamo.entries.forEach { vista ->
                AppFilterChip(
                    selected = state.vistaRapidaActiva == vista,
                    onClick = { actions.aplicarVistaRapida(vista) },
                    label = { AppText(text = vista.label) }
                )
            }
        }
    }
}
