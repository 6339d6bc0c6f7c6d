package com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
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

// ---------------------------------------------------------------------------
// Header
// ---------------------------------------------------------------------------

// Title row with the search field, the refresh button and the create button.
@Composable
private fun Header(
    state: FuentesUiState,
    actions: FuentesActions,
    permisos: PermisosFuentes
) {
    val cs = AppTheme.colorScheme
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = Dimens.spaceLarge),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Weight 1f gives the title whatever width the fixed-width search field and the
            // buttons leave. One line with an ellipsis keeps the row height steady when that space
            // is narrow.
            AppText(
                text = "Fuentes de dinero",
                modifier = Modifier.weight(1f),
                style = AppTheme.typography.headlineMedium,
                color = cs.onSurface,
                fontWeight = FontWeight.Bold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            // Controlled field: the shown text changes only when state.busqueda changes after
            // updateBusqueda. The search icon has no content description, so the placeholder is
            // its only label.
            AppTextField(
                value = state.busqueda,
                onValueChange = actions.updateBusqueda,
                modifier = Modifier.width(Dimens.ventasSearchWidth),
                placeholder = "Buscar por nombre, código o tipo",
                leadingIcon = {
                    Icon(
                        imageVector = AppIcons.search,
                        contentDescription = null,
                        tint    = cs.onSurfaceVariant,
                        modifier = Modifier.size(Dimens.iconSizeMedium)
                    )
                }
            )
            // Disabled while state.isLoading is true, so refresh cannot be triggered again until
            // loading ends.
            AppToolbarButton(
                icon = AppIcons.refresh,
                label = "Recargar",
                onClick = actions.refresh,
                enabled = !state.isLoading
            )
            // The create button is left out entirely without the permission rather than shown
            // disabled, so the title gains that width.
            if (permisos.crear) {
                AppButton(
                    onClick = actions.nuevaFuente
                ) {
                    AppText(text = "Nueva fuente")
                }
            }
        }
    }
}
