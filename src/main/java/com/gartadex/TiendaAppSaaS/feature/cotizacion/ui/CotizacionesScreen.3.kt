package com.gartadex.TiendaAppSaaS.feature.cotizacion.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.preferences.TAMANOS_PAGINA
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.ExportFormato
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButtonVariant
import com.gartadex.TiendaAppSaaS.ui.common.components.AppChip
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMenuOption
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppToolbarButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDropdownMenu

// Header of the cotizaciones list: the title, the search field, the filter, export and
// page-size controls, and the refresh button.
@Composable
private fun Header(
    state: CotizacionesUiState,
    actions: CotizacionesActions,
    puedeExportar: Boolean,
) {
    val cs = AppTheme.colorScheme
    // Open/closed state of both menus is local to this composable. Each menu is closed here only
    // through its onDismissRequest.
    var menuExportar by remember { mutableStateOf(false) }
    var menuPagina by remember { mutableStateOf(false) }
    Column(
        modifier            = Modifier.fillMaxWidth().padding(vertical = Dimens.spaceLarge),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
    ) {
        Row(
            verticalAlignment     = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            modifier              = Modifier.fillMaxWidth(),
        ) {
            // The title takes the remaining width through weight(1f) and ellipsizes on one line,
            // so the controls to its right keep their size.
            AppText("Cotizaciones", style = AppTheme.typography.headlineMedium,
                color = cs.onSurface, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f),
                overflow = TextOverflow.Ellipsis, maxLines = 1)

            // Indicador de que los datos llegan en vivo y la tabla se actualiza sola.
            if (state.enVivo) {
                AppTooltip("Las cotizaciones se actualizan solas") {
                    // El color del texto depende del tema.
                    AppText("● En vivo", style = AppTheme.typography.labelMedium,
                        color = cs.success.takeIf { cs.isLight } ?: cs.onContent,
                        modifier = Modifier
                            .background(cs.success.copy(alpha = 0.15f),
                                RoundedCornerShape(Dimens.radiusSmall))
                            .padding(horizontal = Dimens.spaceSmall, vertical = 4.dp))
                }
            }

            AppTextField(
                value = state.busqueda,
                onValueChange = actions.updateBusqueda,
                modifier      = Modifier.width(Dimens.ventasSearchWidth),
                placeholder   = "Buscar por número, cliente o referencia",
                leadingIcon   = { Icon(AppIcons.search, 
                    null,
                    tint = cs.onSurfaceVariant,
                    modifier = Modifier.padding(start = Dimens.spaceMedium).size(18.dp)) },
                trailingIcon  = if (state.busqueda.isNotEmpty()) ({ IconButton(onClick = actions.limpiarBusqueda) {
                    Icon(AppIcons.close, "Limpiar", tint = cs.onSurfaceVariant, modifier = Modifier.size(18.dp))
                } }) else null,
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                onClear = actions.limpiarBusqueda,
            )
            AppToolbarButton(
                onClick   = actions.abrirFiltro,
                label    = "Filtrar",
                icon      = AppIcons.filterList,
                tip      = "Filtro",
                highlighted = state.hayFiltroManual(),
            )
            // Without export permission the button and its menu are not rendered at all, rather
            // than shown disabled.
            if (puedeExportar) {
                Box {
                    // Disabled while an export is running, so this button cannot start a second
                    // export until the first ends.
                    AppToolbarButton(
                        onClick = { menuExportar = true },
                        label  = "Exportar",
                        icon    = AppIcons.fileDownload,
                        tip    = "Exportar",
                        dropdown = true,
                        enabled = !state.isExportando,
                    )
                    AppDropdownMenu(
                        expanded = menuExportar,
                        onDismissRequest = { menuExportar = false },
                        items = listOf(
                            AppMenuOption("Excel",
                                { actions.exportar(ExportFormato.EXCEL) }),
                            AppMenuOption("PDF",
                                { actions.exportar(ExportFormato.PDF) }),
                        ),
                    )
                }
            }
            // Button and dropdown share a Box so the menu is laid out relative to the button that
            // opens it.
            Box {
                AppTooltip("Seleccionar cantidad por página") {
                    AppButton(onClick = { menuPagina = true }, variant = AppButtonVariant.SECONDARY) {
                        AppText("Nº por pág.: ${state.pageSize}")
                        Icon(AppIcons.expandMore, null, modifier = Modifier.size(14.dp))
                    }
                }
                // Options come from TAMANOS_PAGINA. If state.pageSize is not in that list, no
                // option is marked selected.
                AppDropdownMenu(
                    expanded = menuPagina,
                    onDismissRequest = { menuPagina = false },
                    items = TAMANOS_PAGINA.map { n ->
                        AppMenuOption("$n", { actions.cambiarPageSize(n) },
                            // Marca el tamaño activo.
                            selected = n == state.pageSize)
                    },
                )
            }
            // Refresh is disabled while a load is in progress, so repeated taps do not start
            // overlapping loads.
            AppToolbarButton(
                onClick  = actions.refresh,
                label   = "Recargar",
                icon     = AppIcons.refresh,
                enabled = !state.isLoading,
            )
        }
    }
}

@Composable
private fun FilterChips(state: CotizacionesUiState, actions: CotizacionesActions) {
    val cs = AppTheme.colorScheme
    val tieneAlgo = state.hayFiltroManual() || state.busqueda.isNotEmpty()
    // With no manual filter and no search text nothing is emitted, so the chips row takes no
    // space.
    if (!tieneAlgo) return
    // Horizontal scroll lets many chips fit on one line instead of wrapping or being cut off.
    Row(
        modifier              = Modifier.fillMaxWidth()
            .horizontalScroll(rememberScrollState()),
        verticalAlignment     = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
    ) {
        AppText("Filtros:", style = AppTheme.typography.labelMedium, color = cs.onSurfaceVariant)
        if (!state.filtro.estado.isNullOrEmpty()) {
            // Any non-empty estado other than "pendientes" is labelled "Confirmadas", so a new
            // estado value would show under that label too.
            val label = if (state.filtro.estado == "pendientes") "No confirmadas" else "Confirmadas"
            // Compacto, con onDismiss para quitar solo ese filtro sin abrir el sheet.
            AppChip(label, compact = true, onDismiss = {
                actions.aplicarFiltro(state.filtro.copy(estado = null))
            })
        }
        if (state.filtro.usuarioId != null) {
            // Clearing usuarioId also clears usuarioNombre so the filter never keeps a name
            // without its id.
            AppChip("Por vendedor", compact = true, onDismiss = {
                actions.aplicarFiltro(state.filtro.copy(usuarioId = null, usuarioNombre = null))
            })
        }
        if (state.busqueda.isNotEmpty()) {
            // The search chip shows the text in quotes and, when dismissed, clears only the
            // search, leaving filters in place.
            AppChip("\"${state.busqueda}\"", compact = true, onDismiss = actions.limpiarBusqueda)
        }
        AppTextButton(onClick = actions.limpiarFiltros) { AppText("Limpiar todo") }
    }
}

@Composable
private fun EmptyState(state: CotizacionesUiState, actions: CotizacionesActions) {
    val cs = AppTheme.colorScheme
    Column(
        modifier            = Modifier.fillMaxSize().padding(Dimens.spaceXxlarge),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        // An error message takes the place of the empty-list text, and the colour follows the same
        // check.
        Text(state.errorMessage ?: "No hay cotizaciones en esta búsqueda.",
            color = if (state.errorMessage != null) cs.error else cs.onSurfaceVariant,
            textAlign = TextAlign.Center)
        // "Quitar filtros" is offered whenever a filter or search is active, even alongside an
        // error. The sync button appears only with no filter, no search and no error.
        if (state.hayFiltroManual() || state.esBusqueda) {
            AppTextButton(onClick = actions.limpiarFiltros) { AppText("Quitar filtros") }
        } else if (state.errorMessage == null) {
            // Nube vacía: CTA para sincronizar desde la PC.
            Spacer(Modifier.height(Dimens.spaceSmall))
            // With no filter, no search and no error, the empty state offers a refresh labelled as
            // a sync.
            AppTextButton(onClick = actions.refresh) { AppText("Sincronizar con PC") }
        }
    }
}
