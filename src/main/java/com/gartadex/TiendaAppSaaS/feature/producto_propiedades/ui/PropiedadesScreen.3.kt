package com.gartadex.TiendaAppSaaS.feature.producto_propiedades.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppToolbarButton

// Screen header: title, search field, refresh and create actions, and type filter chips.
@Composable
private fun Header(
    state: PropiedadesUiState,
    actions: PropiedadesActions,
    permisos: PropiedadFilaPermisos,
) {
    val cs = AppTheme.colorScheme
    Column(
        Modifier.fillMaxWidth().padding(vertical = Dimens.spaceLarge),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
    ) {
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives the title whatever width remains after the fixed-width search field
            // and buttons; long titles are cut to one line with an ellipsis.
            AppText(
                "Propiedades de producto",
                modifier = Modifier.weight(1f),
                color = cs.onSurface,
                fontWeight = FontWeight.Bold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = AppTheme.typography.headlineMedium,
            )
            // The field shows state.busqueda, so typed text appears only once updateBusqueda
            // writes it back into state.
            AppTextField(
                value = state.busqueda,
                onValueChange = actions.updateBusqueda,
                placeholder = "Buscar propiedad…",
                leadingIcon = {
                    Icon(AppIcons.search, contentDescription = null, tint = cs.onSurfaceVariant)
                },
                modifier = Modifier.width(Dimens.ventasSearchWidth),
            )
            // Disabled while state.isLoading is true, so a second refresh cannot start before the
            // current load finishes.
            AppToolbarButton(
                icon = AppIcons.refresh,
                contentDescription = "Recargar",
                onClick = actions.refresh,
                enabled = !state.isLoading,
            )
            // The create button is left out entirely, not just disabled, when the gestionar
            // permission is off.
            if (permisos.gestionar) {
                AppButton(
                    onClick = actions.nueva,
                ) {
                    AppText("Nueva propiedad")
                }
            }
        }

        // Filter chips are shown only when state.items has entries; with an empty list the row is
        // not rendered, so there is nothing to filter.
        if (state.items.isNotEmpty()) {
            PropiedadTipoFiltroChips(
                filtro = state.filtroTipo,
                onFiltro = actions.setFiltroTipo,
            )
        }
    }
}
