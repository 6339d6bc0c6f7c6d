package com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppToolbarButton

// Header of the cash-register screen: title, search field, refresh button and,
// when allowed, the button to create a new register.
@Composable
private fun Header(
    state: CajasFisicasUiState,
    actions: CajasFisicasActions,
    permisos: PermisosCajas,
) {
    val cs = AppTheme.colorScheme
    Column(
        modifier = Modifier.fillMaxWidth().padding(vertical = Dimens.spaceLarge),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The title takes only the width left after the search field and buttons, and is cut
            // to one line with an ellipsis, so a narrow screen shortens the title instead of
            // pushing the buttons out of the row.
            AppText(
                "Estaciones de cobro",
                modifier = Modifier.weight(1f),
                color = cs.onSurface,
                fontWeight = FontWeight.Bold,
                style = AppTheme.typography.headlineMedium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // Fixed width from Dimens.ventasSearchWidth; the icon has no content description
            // because the placeholder already explains the field.
            AppTextField(
                state.busqueda,
                actions.updateBusqueda,
                modifier = Modifier.width(Dimens.ventasSearchWidth),
                placeholder = "Buscar por nombre, código, estado o modo",
                leadingIcon = {
                    AppIcon(
                        AppIcons.search,
                        contentDescription = null,
                        tint = cs.onSurfaceVariant
                    )
                },
            )
            // Disabled while state.isLoading, so a reload cannot be triggered again until the
            // current one finishes.
            AppToolbarButton(
                onClick = actions.refresh,
                label = "Recargar",
                leadingIcon = AppIcons.refresh,
                enabled = !state.isLoading,
            )
            // Shown only when permisos.crear is true; otherwise the row holds just the title,
            // search field and refresh button.
            if (permisos.crear) {
                AppButton(onClick = actions.nuevaCaja) {
                    AppText("Nueva estación")
                }
            }
        }
    }
}
