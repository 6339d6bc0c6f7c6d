package com.gartadex.TiendaAppSaaS.feature.combo.ui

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
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMenuOption
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppToolbarButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDropdownMenu

// Title row with the search field, the page size menu, the refresh button and the create button.
@Composable
private fun Header(
    state: CombosUiState,
    viewModel: CombosViewModel,
    permisos: PermisosCombo
) {
    val cs = AppTheme.colorScheme
    // Open or closed state of the page size menu. It is held with remember, so it survives
    // recomposition but not a configuration change.
    var menuPagina by remember { mutableStateOf(false) }

    Column(
        modifier = Modifier.fillMaxWidth().padding(vertical = Dimens.spaceLarge),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)
    ) {
        Row(Modifier.fillMaxWidth(), Arrangement.spacedBy(Dimens.spaceMedium), Alignment.CenterVertically) {
            // The weight lets the title take the space left over after the fixed-width controls.
            // Long titles are cut with an ellipsis instead of pushing the buttons off the row.
            AppText(
                "Combos",
                color = cs.onSurface,
                fontWeight = FontWeight.Bold,
                style = AppTheme.typography.headlineMedium,
                modifier = Modifier.weight(1f),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            // The text comes from state.busqueda, so every keystroke goes through
            // viewModel.updateBusqueda before it appears.
            AppTextField(
                value = state.busqueda,
                onValueChange = viewModel::updateBusqueda,
                placeholder = "Buscar combo",
                leadingIcon = {
                    Icon(AppIcons.search, contentDescription = null, tint = cs.onSurfaceVariant)
                },
                modifier = Modifier.width(Dimens.ventasSearchWidth)
            )
            Box(contentAlignment = Alignment.TopStart) {
                AppTooltip("Seleccionar cantidad por página") {
                    // The button label shows the current page size, so it changes when a new size
                    // is picked.
                    AppToolbarButton(
                        onClick = { menuPagina = true },
                        icon = AppIcons.page,
                        tooltip = "${state.pageSize}",
                        showDropdownArrow = true
                    )
                }
                // Options come from TAMANOS_PAGINA, and the one equal to state.pageSize is marked
                // as selected. The Box keeps the menu anchored to the page size button.
                AppDropdownMenu(
                    expanded = menuPagina,
                    onDismiss = { menuPagina = false },
                    options = TAMANOS_PAGINA.map { n ->
                        AppMenuOption(
                            label = "$n",
                            onClick = { viewModel.cambiarPageSize(n) },
                            selected = n == state.pageSize
                        )
                    }
                )
            }
            // Disabled while a load is running, so a refresh can't be started during another load.
            AppToolbarButton(
                onClick = viewModel::refresh,
                tooltip = "Recargar",
                icon = AppIcons.refresh,
                enabled = !state.isLoading
            )
            // Without the create permission the button is left out entirely, not shown disabled.
            if (permisos.crear) {
                AppButton(onClick = viewModel::abrirCrear) { AppText("+ Nuevo combo") }
            }
        }
    }
}
