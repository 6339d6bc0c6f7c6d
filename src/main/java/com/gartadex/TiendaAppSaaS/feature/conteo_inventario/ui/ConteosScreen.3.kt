package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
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

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.preferences.TAMANOS_PAGINA
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDropdownMenu
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMenuOption
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppToolbarButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip

// Header composable: lays out the title, the search field, the page-size and type dropdowns
// and the toolbar buttons.
@Composable
private fun Header(
    state: ConteosUiState,
    actions: ConteosActions,
    permisos: ConteoPermisos
) {
    val cs = AppTheme.colorScheme
    // Menu open flags live in local composition state, not in ConteosUiState, so they reset to
    // closed whenever Header leaves composition. Each dropdown keeps its own flag so the two menus
    // open independently.
    var menuPagina by remember { mutableStateOf(false) }
    var menuTipos by remember { mutableStateOf(false) }

    Column(modifier = Modifier.fillMaxWidth().padding(vertical = Dimens.spaceLarge), verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium), verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) gives the title only the leftover width, so a long title is cut with an
            // ellipsis instead of squeezing the search field and buttons.
            AppText("Conteo físico", style = AppTheme.typography.headlineMedium, color = cs.onSurface, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f), maxLines = 1, overflow = TextOverflow.Ellipsis)
            AppTextField(value = state.busqueda, onValueChange = actions.updateBusqueda, placeholder = "Buscar por código, bodega o responsable", leadingIcon = { Icon(imageVector = AppIcons.search, contentDescription = null, tint = cs.onSurfaceVariant) }, modifier = Modifier.width(Dimens.ventasSearchWidth))

            // The Box groups the button with its dropdown so the menu is placed relative to that
            // button.
            Box {
                AppTooltip("Seleccionar cantidad por página") {
                    AppToolbarButton(
                        onClick   = { menuPagina = true },
                        label     = "${state.pageSize} por página",
                        icon      = AppIcons.pageSize,
                        iconScale = 0.9f,
                        showChevron = true
                    )
                }
                // An option is marked selected only when it equals state.pageSize, so a page size
                // outside TAMANOS_PAGINA shows no option as selected.
                AppDropdownMenu(
                    expanded  = menuPagina,
                    onDismiss = { menuPagina = false },
                    options   = TAMANOS_PAGINA.map { n -> AppMenuOption(label = "$n", selected = n == state.pageSize, onClick = { actions.cambiarPageSize(n) }) }
                )
            }

            // The filter button shows as active only when extra filters are applied.
            AppToolbarButton(onClick = actions.abrirFiltros, label = "Filtrar", icon = AppIcons.filterList, contentDescription = "Filtro", active = state.hayFiltrosExtra)
            // Reload is disabled while a load is in progress, so repeated taps cannot start
            // overlapping refreshes.
            AppToolbarButton(onClick = actions.refresh, label = "Recargar", icon = AppIcons.refresh, enabled = !state.isLoading)

            // Without create permission the whole "Nuevo conteo" button and its menu are left out.
            // The revision option is further gated by puedeCrearRevision.
            if (permisos.puedeCrear) {
                Box {
                    AppButton(onClick = { menuTipos = true }) { AppText(text = "Nuevo conteo") }
                    AppDropdownMenu(
                        expanded = menuTipos,
                        onDismiss = { menuTipos = false },
                        options = opcionesTipoConteo(
                            puedeCrearRevision = permisos.puedeCrearRevision,
                            onNuevaRevision = actions.nuevaRevision,
                            onNuevoInicial = actions.nuevoInicial
                        )
                    )
                }
            }
        }
    }
}
